/*
 * Runs a sliding-tile puzzle on a 240x320 MIDP screen: a cat slides across an 8x8 board in
 * half-cell steps until it stops on a tile, which it clears, or runs off the edge and loses a
 * life. update advances one tick of game or menu logic from the static inputAction code, which is
 * set from outside this class. In update, codes 1-4 mean left, right, up and down, and codes 5, 6
 * and 7 act according to screenState and menuPage. paint draws each frame from the offscreen
 * buffer images[9], which drawMenu and redrawTiles repaint. startStage builds each board from a
 * stored seed and records the solving moves in moveQueue for the demo to replay. The high score
 * and the autoDemo toggle live in a one-record RecordStore that the constructor reads and
 * saveRecord writes.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

//游戏屏幕类
public final class GameScreen {
    /**
     * Backdrop image for the dialog pages, loaded once in the constructor; drawMenu draws it at
     * the origin.
     */
    private Image endImage;

    // 操作控制
    public static byte inputAction = 0;

    // 游戏状态参数
    // 游戏当前所处的阶段
    private int stage = 0;
    // 游戏分数
    private int score = 0;
    // 玩家剩余的生命个数
    private int lives = 3;
    // 记录的最高分
    private int highScore = 0;

    // 猫咪当前屏幕上的X坐标
    private int playerX = 0x40000;
    // 猫咪当前屏幕上的Y坐标
    private int playerY = 0x40000;
    // 猫咪当前的移动X向量
    private int moveDx;
    // 猫咪当前的移动Y向量
    private int moveDy;
    // 0 - 静止, 1 - 行动, 2 - 失败, 3- 通过
    private int moveState;
    // 当前关卡还有多少方块
    private int tilesLeft = 0;

    // 粒子特效相关
    private int[][] particles = new int[32][6];
    /**
     * Next slot to try in the particles ring. Each spawn attempt advances it by one and wraps it
     * with & 0x1f, so a busy slot (life [4] > 0) is skipped rather than overwritten. A row holds x
     * and y in the same 16.16 cell units as playerX, then x and y velocity per tick, then
     * remaining life in ticks, then a kind: 1 is a one-pixel dot, 2 an explosion sprite, 3 a
     * sphere sprite.
     */
    private int particleIndex = 0;


    /**
     * update and paint act only on the values 1 and 2; the menu is further split by menuPage.
     */
    int screenState = 0; // 游戏处于什么状态（0-游戏启动，1 -主菜单, 2 - 游戏进行中）
    /**
     * Countdown in update ticks that holds the board after an event: 50 after a crash, 60 after a
     * cleared board, and 1 when a key interrupts the demo. When it reaches 0, update starts the
     * next board or, with no lives left, leaves the game-over screen up.
     */
    private int animTimer = 0;
    /**
     * Scratch reference to the particles row being filled; it has meaning only inside one spawn
     * loop.
     */
    private int[] currentParticle;
    /**
     * Shared loop counter used by update, paint, startStage and drawMenu; each sets it before use,
     * so none depends on its earlier value.
     */
    private int loopIndex;

    //定义图像文件的最大个数
    private static Image images[] = new Image[11];//编号 “最高编号+1”

    //定义当前场景的地图，存储牌路摆放的具体情况，地图最大为11*14，实际游戏为8*8
    private byte[][] boardGrid = new byte[11][14];// 地图定义 x,y ,是一个二维数组

    //定义正弦余弦值数组
    private static byte[] sinTable = new byte[72];

    //定义一个随机数对象
    private Random random;
    //游戏两种状态，0-玩，1-演示
    private int demoMode = 0;
    //演示模式下的移动序列
    private byte[] moveQueue = new byte[32];
    /**
     * Start cell of the current board, kept so a demo replay can put the cat back where the
     * generated path began.
     */
    private int startTileX;
    private int startTileY;
    /**
     * Seed drawn for the current board in play mode. startStage reseeds random with it, so reusing
     * it in the demo regenerates the identical board and moveQueue.
     */
    private int seed;
    /**
     * Next moveQueue entry the demo will feed in; startStage resets it to 0.
     */
    private int moveQueueIndex;
    /**
     * Sub-screen shown while screenState is 1: 0 is the main list, 1 options, 2 and 3 help and
     * about, and 4 to 7 dialog pages. update decides which codes each page accepts, and drawMenu
     * paints it.
     */
    int menuPage;
    /**
     * Highlighted menu row. paint places the cursor sprite at y = 73 + cursor * 22, 4 pixels above
     * the label drawMenu writes at 77 + cursor * 22; for example, cursor 1 puts the sprite at 95
     * and the label at 99.
     */
    int cursor = 0;

    // 游戏中有无存档, 1 - 有
    private int hasSave = 0;

    // 指示鼠标的移动范围。
    // 目前主要用在主菜单画面中，将两个菜单模式分开。
    private int cursorMin = 0;
    /**
     * Inclusive bounds for cursor wrap-around in update. drawMenu sets them per page: 0 or 1 up to
     * 6 on the main list, 2 to 3 in options.
     */
    private int cursorMax = 0;

    // 字符串标题或状态，预留
    public int spare = 0;

    // 存档中保存的设置（autoDemo 控制是否自动演示）
    private byte levelSetting = 1;
    /**
     * The 伶俐虫 toggle shown in options: autoDemo == 1 makes a failed stage replay itself as a
     * demo.
     */
    private byte autoDemo = 1;

    // 保存分数及设置的记录文件
    private RecordStore recordStore;

    // 计时的数值
    private int timeLeft;
    /**
     * Tiles per stage, indexed by stage 0-23; startStage also adds 12 time units per tile to
     * timeLeft.
     */
    private byte[] stageTileCounts;

    // 字体
    public Font font;

    /**
     * About-page text and its wrapped lines, rebuilt each time drawMenu paints that page.
     */
    private String[] aboutText;
    private String[] wrappedLines;

    /**
     * Loads an image into a slot of the shared images table. On failure the trace is printed and
     * the slot keeps whatever it held before, which may be null.
     */
    private static void loadImage(int index, String path) {
        try {
            images[index] = Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //初始化数据
    public GameScreen() {
        stageTileCounts = new byte[] { 5, 6, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11,
                11, 12, 13, 13, 14, 15, 15, 16, 17, 18, 18 };

        // 默认的字体
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);

        score = 0;

        //随机数产生
        random = new Random(System.currentTimeMillis());

        //初始化正弦余弦值表
        try {
            // The table is filled with a single read into the 72-byte array. Every lookup masks
            // its index with & 0x3f, so only 64 entries are used, and the +16 offset reads a
            // quarter of those entries further on to get the other axis of the ring.
            InputStream inputStream = getClass()
                    .getResourceAsStream("/cos.tab");
            inputStream.read(sinTable);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();

        }

        //加载图片
        loadImage(1, "/misc16.png");
        // Slot use: 1 holds HUD digits and life icons, 2 and 3 the cat sprites for play and demo,
        // 4 spheres, 7 menu decoration and 8 the HUD strip. Slots 5 and 6 get the per-stage tile
        // and explosion sheets in startStage.
        loadImage(2, "/cat22.png");
        loadImage(3, "/mcat22.png");
        loadImage(4, "/sphere16.png");
        loadImage(7, "/menu16.png");
        loadImage(8, "/sky22.png");
        // A mutable 240x320 offscreen buffer; drawMenu and redrawTiles paint into it, and paint
        // copies it to the display each frame.
        images[9] = Image.createImage(240, 320);

        try {
            // The store keeps one 4-byte record. If the store is empty or any step throws, the
            // defaults stay: high score 0 and autoDemo on.
            recordStore = RecordStore.openRecordStore("nekodat0", true);
            RecordEnumeration records;
            if ((records = recordStore.enumerateRecords(null, null,
                    false)).hasNextElement()) {
                byte[] record = records.nextRecord();
                // Record layout is 4 bytes: high score big-endian in bytes 0-1, then levelSetting,
                // then autoDemo. saveRecord writes the same layout.
                highScore = ((record[0] & 0xff) << 8) + (record[1] & 0xff);
                levelSetting = record[2];
                autoDemo = record[3];
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }

        try {
            if (endImage == null)
                endImage = Image.createImage("/last.png");
        } catch (Exception e) {
        }
    }

    /**
     * One logic tick. In play it may cancel the demo, counts down animTimer and restarts the
     * board, then reads a move or advances a slide, and finally ages the particles. Afterwards
     * code 7 closes the options, help and about pages, and on the menu codes 3 and 4 move the
     * cursor while 5, 6 or 7 act on the selection. Each consumed code is reset to 0, so a press
     * acts once.
     */
    public final void update() {
        if (score > highScore) {
            highScore = score;
        }

        // 2:游戏进行中
        if (screenState == 2) {
            // Any code 1-5 during the demo cancels it by faking a finished win. animTimer 1
            // expires a few lines below in this same call. Because demoMode is already 0 there,
            // the stage lowered here is raised back, and startStage builds a fresh random board at
            // the same stage.
            if (inputAction > 0 && inputAction <= 5 && demoMode == 1) {
                animTimer = 1;
                demoMode = 0;
                moveState = 3;
                inputAction = 0;
                stage--;
            }
            if (animTimer > 0) {
                animTimer--;
                // The timer runs out here. A win advances the stage, and passing stage 23 ends the
                // game by zeroing lives. A loss with autoDemo == 1 switches to demo, which replays
                // the same board.
                if (animTimer == 0) {
                    if (moveState == 3) {
                        if (demoMode == 0)
                            stage++;
                        demoMode = 0;
                        // Clearing stage 23 takes stage to 24. Zeroing lives ends the run, so
                        // startStage is skipped and the game-over text shows.
                        if (stage == 24)
                            lives = 0;
                    } else if (autoDemo == 1)
                        demoMode = 1;
                    if (lives > 0 || demoMode == 1) {
                        startStage();
                    }
                }
                // On the tick the win timer reaches 40, the nine-sphere ring that paint drew
                // during ticks 60-41 becomes particles at the same spots. ringStep is 25 here. The
                // pixel offset (sin * ringStep * 3) >> 8 is turned into cell units by << 8 / 22,
                // and each sphere then drifts with its own velocity.
                if (moveState == 3 && animTimer == 40) {
                    int ringStep = 60 - animTimer;
                    ringStep += 5;
                    loopIndex = 0;
                    while (loopIndex < 9) {
                        currentParticle = particles[particleIndex];
                        if (currentParticle[4] == 0) {
                            // Life is 12-19 ticks and kind is 3, so paint shows sphere frames 3-5
                            // as the sphere fades.
                            currentParticle[4] = 12 + (particleIndex * 151 & 7);
                            currentParticle[5] = 3;
                            currentParticle[0] = playerX + ((sinTable[ringStep
                                    + loopIndex * 7 & 0x3f]
                                    * ringStep * 3) << 8)
                                    / 22;
                            currentParticle[1] = playerY + ((sinTable[ringStep + 16
                                    + loopIndex * 7 & 0x3f]
                                    * ringStep * 3) << 8)
                                    / 22;
                            // Velocities come from multiplying the slot number by fixed constants
                            // and masking, which spreads them over -1024..1023 per tick. For slot
                            // 3: 3 * 0xd44f = 163053, & 0x7ff gives 1261, so vx = 237.
                            currentParticle[2] = (particleIndex * 0xd44f & 0x7ff) - 1024;
                            currentParticle[3] = (particleIndex * 0x862f & 0x7ff) - 1024;
                        }
                        particleIndex = particleIndex + 1 & 0x1f;
                        loopIndex++;
                    }

                }
            }
            //输入6时返回主菜单
            if (inputAction == 6) {
                // Code 6 during play leaves the board and hasSave as they are, so the main menu
                // offers continue. Because drawMenu overwrites the shared buffer, continue must
                // redraw every tile.
                screenState = 1;
                menuPage = 0;
                drawMenu();
                inputAction = 0;
            }

            //动画结束且生命为0时游戏结束
            if (animTimer == 0 && lives == 0) {
                // At game over the save flag drops, so the menu stops offering continue. Any code
                // 5 or above becomes 6, and the check above acts on it in the next update call,
                // since nothing in between clears it.
                hasSave = 0;
                if (inputAction >= 5) {
                    inputAction = 6;
                }
            }
            // 逻辑处理中的移动静止
            if (moveState == 0) {
                // The time-bonus countdown runs only while the cat is idle, so it pauses during
                // slides and stays frozen through the win animation.
                if (timeLeft > 0)
                    timeLeft--;

                //演示模式下从移动序列中取方向
                if (demoMode == 1) {
                    // In the demo, direction codes are discarded. On roughly one tick in sixteen
                    // (low four random bits all zero) the next recorded move is fed in as if
                    // pressed, which paces the replay.
                    if (inputAction <= 4)
                        inputAction = 0;
                    if ((random.nextInt() & 0xf) == 0) {
                        inputAction = moveQueue[moveQueueIndex];
                        moveQueueIndex++;
                    }
                }

                // A step is half a cell (0x8000 in 16.16 units) per tick, so a slide crosses one
                // cell every two ticks. moveDx and moveDy are both 0 whenever the cat is idle, so
                // at most one becomes nonzero here, and their sum tells whether a move began.
                if (inputAction == 1)
                    moveDx = -32768;
                else if (inputAction == 2)
                    moveDx = 32768;
                else if (inputAction == 3)
                    moveDy = -32768;
                else if (inputAction == 4)
                    moveDy = 32768;
                //移动逻辑设置为1，行走状态
                if ((moveDx + moveDy) != 0) {
                    moveState = 1;
                }
                inputAction = 0;
            }
            //逻辑处理中的行动状态
            if (moveState == 1) {
                // 32768 and 491520 are the centres of cells 0 and 7. A step beyond either edge is
                // refused and becomes a crash, leaving the cat on the edge cell.
                if (playerX == 32768 && moveDx < 0) { // min = 32768
                    moveState = 2;
                } else if (playerX == 491520 && moveDx > 0) { // max = 491520
                    moveState = 2;
                } else if (playerY == 32768 && moveDy < 0) {
                    moveState = 2;
                } else if (playerY == 491520 && moveDy > 0) {
                    moveState = 2;
                } else {
                    playerX += moveDx;
                    playerY += moveDy;
                }
                //撞墙后失去一条命
                if (moveState == 2) {
                    // Crashes in the demo cost no life. In both modes animTimer 50 holds the board
                    // before the timer branch handles the loss.
                    if (demoMode == 0)
                        lives--;
                    animTimer = 50;
                }
                //停在有方块的格子上时，消除该方块
                if ((playerX & 0xffff) == 32768
                        && (playerY & 0xffff) == 32768
                        && (boardGrid[playerX >> 16][playerY >> 16] & 0xff) != 0) {
                    // The cat stops only on a cell centre that holds a tile; empty cells are
                    // crossed without stopping. Clearing the cell and then redrawing just that
                    // cell keeps the buffer in step with boardGrid.
                    moveState = 0;
                    moveDy = 0;
                    moveDx = 0;
                    boardGrid[playerX >> 16][playerY >> 16] = 0;
                    tilesLeft--;
                    redrawTiles(playerX >> 16, playerY >> 16, playerX >> 16,
                            playerY >> 16);
                    if (demoMode == 0)
                        score += 10;

                    //假定所有方块都已消除
                    int allCleared = 1;

                    //获取当完成地图上点的状态，进行统计当前是否完成行程
                    for (int y = 0; y < 8; y++) {
                        // Completion is judged by scanning the 8x8 grid itself, not by tilesLeft.
                        for (int x = 0; x < 8; x++)
                            if ((boardGrid[x][y] & 0xff) != 0)
                                allCleared = 0;
                    }

                    //做图案完成动作，设置动作状态为3
                    if (allCleared == 1) {
                        // Starts 60 ticks of win animation. paint draws the expanding ring while
                        // animTimer is above 40, update turns the ring into particles at 40, and
                        // at 0 the next stage starts.
                        animTimer = 60;
                        moveState = 3;
                        //加时间奖励分
                        if (demoMode == 0) {
                            // The bonus added here matches what paint shows afterwards, because
                            // timeLeft stops decreasing once moveState is 3. On the last stage
                            // each remaining life adds 200; for example, 3 lives with a full bonus
                            // give 50 + 600.
                            score += getTimeBonus();
                            if (stage == 23)
                                score += lives * 200;
                        }
                    }

                    //生成消除方块的爆炸粒子
                    for (int i = 0; i < 5; i++) {
                        currentParticle = particles[particleIndex];
                        if (currentParticle[4] == 0) {
                            // Five explosion particles, kind 2, each living 24-31 ticks. With
                            // velocities up to ±4096 (1/16 cell per tick) they spread farther than
                            // the trail dots.
                            currentParticle[4] = 24 + (particleIndex * 0xd44f & 7);
                            currentParticle[5] = 2;
                            currentParticle[0] = playerX;
                            currentParticle[1] = playerY;
                            currentParticle[2] = (particleIndex * 0xd44f & 0x1fff) - 4096;
                            currentParticle[3] = (particleIndex * 0x862f & 0x1fff) - 4096;
                        }
                        particleIndex = particleIndex + 1 & 0x1f;
                    }

                }
                // Any code pressed while sliding is thrown away, so a slide cannot be redirected
                // once it has begun.
                inputAction = 0;
                //生成移动轨迹粒子
                currentParticle = particles[particleIndex];
                if (currentParticle[4] == 0) {
                    // Adds one trail dot per moving tick, kind 1 with a life of 10 ticks, but only
                    // if the current slot is free.
                    currentParticle[4] = 10;
                    currentParticle[5] = 1;
                    currentParticle[0] = playerX;
                    currentParticle[1] = playerY;
                    currentParticle[2] = (particleIndex * 0xd44f & 0xfff) - 2048;
                    currentParticle[3] = (particleIndex * 0x862f & 0xfff) - 2048;
                }
                particleIndex = particleIndex + 1 & 0x1f;
                //撞墙时生成一圈粒子
                if (moveState == 2) {
                    // A crash fills every free slot at once, making even slots dots (kind 1) and
                    // odd slots spheres (kind 3), and does not move particleIndex.
                    for (loopIndex = 0; loopIndex < 32; loopIndex++) {
                        currentParticle = particles[loopIndex];
                        if (currentParticle[4] == 0) {
                            currentParticle[4] = 20 + (loopIndex * 0xd44f & 7);
                            currentParticle[5] = 1 + ((loopIndex & 1) << 1);
                            currentParticle[0] = playerX;
                            currentParticle[1] = playerY;
                            currentParticle[2] = (loopIndex * 0xd44f & 0x1fff) - 4096;
                            currentParticle[3] = (loopIndex * 0x862f & 0x1fff) - 4096;
                        }
                    }

                }
            }
            //更新所有粒子的位置和寿命
            for (int i = 0; i < 32; i++) {
                // Each live particle moves by its velocity and ages one tick; a life of 0 marks a
                // free slot that spawns may reuse.
                if (particles[i][4] > 0) {
                    particles[i][0] += particles[i][2];
                    particles[i][1] += particles[i][3];
                    particles[i][4]--;
                }
            }

        }
        //重新渲染主菜单
        if (inputAction == 7 && menuPage == 1) {
            // Code 7 on the options, help or about page returns to the main list with the cursor
            // on the entry that opened it (2, 3 or 4). cursor is set after drawMenu because
            // drawMenu resets it to cursorMin.
            screenState = 1;
            menuPage = 0;
            drawMenu();
            inputAction = 0;
            cursor = 2;
        }
        //重新渲染主菜单
        if (inputAction == 7 && menuPage == 2) {
            screenState = 1;
            menuPage = 0;
            drawMenu();
            inputAction = 0;
            cursor = 3;
        }
        //重新渲染主菜单
        if (inputAction == 7 && menuPage == 3) {
            screenState = 1;
            menuPage = 0;
            drawMenu();
            inputAction = 0;
            cursor = 4;
        }


        //1-主菜单
        if (screenState == 1) {
            //光标上移
            if (inputAction == 3) {
                // Up and down wrap between cursorMin and cursorMax; for example, up from row 1
                // with no save jumps to row 6.
                cursor--;
                if (cursor < cursorMin)
                    cursor = cursorMax;
                inputAction = 0;
            }
            //光标下移
            if (inputAction == 4) {
                cursor++;
                if (cursor > cursorMax)
                    cursor = cursorMin;
                inputAction = 0;
            }

            // On the main list, any of codes 5, 6 or 7 selects the highlighted entry; the other
            // pages accept only the codes tested in their own branch.
            if (inputAction == 6 || inputAction == 5 || inputAction == 7) {
                if (menuPage == 0) {
                    if (cursor == 0) { //继续游戏
                        screenState = 2;
                        // The menu painted over the shared buffer, so continuing first redraws the
                        // full 11x14 tile area.
                        redrawTiles(0, 0, 10, 13);//重绘方块层
                    }
                    //新游戏，重置各项状态
                    if (cursor == 1) {
                        screenState = 2;
                        hasSave = 1;
                        lives = 3;
                        // 0x48000 is the centre of cell 4, but startStage picks a new random start
                        // cell in play mode anyway.
                        playerY = 0x48000;
                        playerX = 0x48000;
                        score = 0;
                        demoMode = 0;
                        stage = 0;
                        moveState = 0;
                        animTimer = 0;
                        startStage();
                    }
                    if (cursor == 2) {
                        menuPage = 1;
                        drawMenu();
                    }
                    if (cursor == 3) {
                        menuPage = 2;
                        drawMenu();
                    }
                    if (cursor == 4) {
                        menuPage = 3;
                        drawMenu();
                    }
                    if (cursor == 5) {
                        menuPage = 4;
                        drawMenu();
                    }
                    if (cursor == 6) {
                        menuPage = 5;
                        drawMenu();
                    }
                    if (cursor == 7) {
                        menuPage = 6;
                        drawMenu();
                    }
                    if (cursor == 8) {
                        menuPage = 7;
                        drawMenu();
                    }
                } else if (menuPage == 1) {
                    if (inputAction == 5 || inputAction == 6) {
                        if (cursor == 2) {
                            // The toggle redraws the options page but leaves the highlight on the
                            // toggle row, because drawMenu does not reset cursor on page 1.
                            autoDemo = (byte) (autoDemo ^ 1);
                            drawMenu();
                        }
                        if (cursor == 3) {
                            menuPage = 0;
                            drawMenu();
                            cursor = 2;
                        }
                    }
                } else if (menuPage == 2) {
                    if (inputAction == 5 || inputAction == 7) {
                        menuPage = 0;
                        drawMenu();
                        cursor = 3;
                    }
                } else if (menuPage == 3) {
                    if (inputAction == 7 || inputAction == 5) {
                        menuPage = 0;
                        drawMenu();
                        cursor = 4;
                    }
                } else if (menuPage == 4) {
                    if (inputAction == 7) {
                        menuPage = 0;
                        drawMenu();
                        cursor = 5;
                    }
                } else if (menuPage == 5) {
                    if (inputAction == 6) {
                        menuPage = 0;
                        drawMenu();
                        cursor = 6;
                    }
                } else if (menuPage == 6) {
                    if (inputAction == 7) {
                        // On page 6, code 7 resumes play with a full tile redraw, and code 5
                        // returns to the main list at row 0.
                        screenState = 2;
                        redrawTiles(0, 0, 10, 13);
                    }
                    if (inputAction == 5) {
                        menuPage = 0;
                        drawMenu();
                        cursor = 0;
                    }
                } else if (menuPage == 7) {
                    if (inputAction == 7) {
                        Startup.exit();
                    }
                }
                // Every code that reached this block is consumed, including codes the current page
                // ignores.
                inputAction = 0;
            }
        }
    }

    private int getTimeBonus() {
        // Turns remaining time into a bonus of 0-50 in steps of 10: timeLeft / 36, clamped to
        // 0..5, times 10. A 5-tile stage starts at 192 + 60 = 252, which gives 7, clamped to 5, so
        // the bonus is 50; it drops to 40 once timeLeft falls below 180.
        int i = timeLeft / 36;
        if (i < 0)
            i = 0;
        if (i > 5)
            i = 5;
        return i * 10;
    }

    /**
     * Redraws tiles (left..right, top..bottom) inclusive into the offscreen buffer. Each cell is
     * 22x22 pixels, starting 32 pixels down below the HUD.
     */
    private void redrawTiles(int left, int top, int right, int bottom) {
        // Draws into the offscreen buffer, not the display. Called with 0..10 and 0..13, it covers
        // the whole buffer: 11 * 22 = 242 wide and 14 * 22 + 32 = 340 tall.
        Graphics graphics = images[9].getGraphics();
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                int px = x * 22;
                int py = y * 22;
                py += 32;
                graphics.setClip(px, py, 22, 22);
                // The tile sheet images[5] is a 2x4 grid of 22-pixel cells. Rows 0-1 are used for
                // empty cells and rows 2-3 for cells holding a tile, and odd x or odd y picks the
                // second column or row of each pair. For cell (3,2) with a tile, px = 66 - 22 = 44
                // and py = 76 - 44 = 32, so sheet cell (1,2) shows through the clip.
                if ((boardGrid[x][y] & 0xff) != 0)
                    py -= 44;
                if (x % 2 == 1)
                    px -= 22;
                if (y % 2 == 1)
                    py -= 22;
                graphics.drawImage(images[5], px, py, Graphics.TOP | Graphics.LEFT);
            }

        }

    }

    //绘制屏幕
    public final void paint(Graphics graphics) {
        // Copies the buffer, then overlays the parts that change each frame. On menu pages 0 and 1
        // the top-left 22x22 frame of images[2] is drawn at x 57 as the cursor.
        if (screenState == 1) {
            graphics.drawImage(images[9], 0, 0, Graphics.TOP | Graphics.LEFT);
            if (menuPage == 2 || menuPage == 3 || menuPage == 4
                    || menuPage == 5 || menuPage == 6) {
            } else if(menuPage ==7){

            }
            else
                drawRegion(2, graphics, 0, 0, 57, 73 + cursor * 22, 22, 22);
        }

        if (screenState == 2) {//在游戏中的时候
            graphics.drawImage(images[9], 0, 0, Graphics.TOP | Graphics.LEFT);

            int hudFrame;

            // The HUD strip images[8] holds six 32-pixel-high frames, and the frame index rises as
            // the time bonus falls: bonus 50 shows frame 0, bonus 0 shows frame 5.
            hudFrame = 5 - getTimeBonus() / 10;
            if (hudFrame < 0)
                hudFrame = 0;
            if (hudFrame > 5)
                hudFrame = 5;

            drawRegion(8, graphics, 0, hudFrame << 5, 0, 0, 240, 32);
            int spriteRow = 0;
            // spriteRow picks the cat's sprite row from its direction. Row 0 is standing still.
            if (moveDx < 0)
                spriteRow = 2;
            if (moveDx > 0)
                spriteRow = 3;
            if (moveDy < 0)
                spriteRow = 4;
            if (moveDy > 0)
                spriteRow = 5;

            if (moveState < 2) {
                // Converts 16.16 cell units to pixels (× 22 >> 16) and subtracts half a sprite to
                // centre it; playerX 0x48000 gives pixel 99, so the sprite starts at 88. demoMode
                // picks images[2] or images[3], spriteRow picks a 22-pixel row, and the cat is
                // hidden after a crash or a win.
                int spriteX = (playerX * 22 >> 16) - 11;
                int spriteY = (playerY * 22 >> 16) - 11 + 32;
                graphics.setClip(spriteX, spriteY, 22, 22);
                graphics.drawImage(images[2 + demoMode], spriteX, spriteY - spriteRow * 22,
                        Graphics.TOP | Graphics.LEFT);
            }
            graphics.setColor(0xa0d0ff);
            for (loopIndex = 0; loopIndex < 32; loopIndex++) {
                if (particles[loopIndex][4] > 0) {
                    int px = particles[loopIndex][0] * 22 >> 16;
                    int py = (particles[loopIndex][1] * 22 >> 16) + 32;
                    // Kind 1 draws a single pixel in the colour set above, with the clip opened to
                    // the whole screen.
                    if (particles[loopIndex][5] == 1) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.fillRect(px, py, 1, 1);
                    } else if (particles[loopIndex][5] == 2) {
                        // Kind 2 picks an 8x8 frame of images[6] from the remaining life. Life 24
                        // or more shows frame 0, 16-23 frame 1, 8-15 frame 2 and below 8 frame 3,
                        // so the burst plays forward as it ages.
                        int lifeStep = particles[loopIndex][4] / 8;
                        if (lifeStep > 3)
                            lifeStep = 3;
                        int frame = 3 - lifeStep;
                        px -= 4;
                        py -= 4;
                        graphics.setClip(px, py, 8, 8);
                        graphics.drawImage(images[6], px, py - (frame << 3),
                                Graphics.TOP | Graphics.LEFT);
                    } else if (particles[loopIndex][5] == 3) {
                        // Kind 3 uses sphere frames 3-5 of images[4]: life 8 or more shows frame
                        // 3, 4-7 frame 4, and 0-3 frame 5.
                        int lifeStep = particles[loopIndex][4] / 4;
                        if (lifeStep > 2)
                            lifeStep = 2;
                        int frame = 2 - lifeStep;
                        frame += 3;
                        px -= 4;
                        py -= 4;
                        graphics.setClip(px, py, 8, 8);
                        graphics.drawImage(images[4], px, py - (frame << 3),
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            if (moveState == 3 && animTimer > 40) {
                // For the first 20 win ticks (animTimer 60 down to 41), nine spheres circle out
                // from the cat. ringStep runs from 5 to 24 and scales the radius, sphere k sits 7
                // table steps after sphere k-1, and its frame cycles 0-2 by k % 3.
                int ringStep = 60 - animTimer;
                ringStep += 5;
                loopIndex = 0;
                while (loopIndex < 9) {
                    int px = playerX * 22 >> 16;
                    int py = playerY * 22 >> 16;
                    px -= 4;
                    py -= 4;
                    px += (sinTable[ringStep + loopIndex * 7 & 0x3f] * ringStep * 3) >> 8;
                    py += (sinTable[ringStep + 16 + loopIndex * 7 & 0x3f] * ringStep * 3) >> 8;
                    py += 32;
                    graphics.setClip(px, py, 8, 8);
                    int imageY = py - ((loopIndex % 3) << 3);
                    graphics.drawImage(images[4], px, imageY, Graphics.TOP | Graphics.LEFT);
                    loopIndex++;
                }

            }

            int rest = score;
            // Digits are drawn right to left, 7 pixels apart. The offset == 2 test makes a score of
            // 0 still show one digit.
            for (int offset = 2; rest > 0 || offset == 2;) {
                // Each digit is a 5x9 cell of images[1] at source x = digit * 5. For a score of
                // 120, the digits 0, 2 and 1 land at x 232, 225 and 218.
                drawRegion(1, graphics, (rest % 10) * 5, 0, 240 - offset - 6, 2, 5,
                        9);
                offset += 7;
                rest /= 10;
            }

            // Earlier sprite draws left a small clip, and drawRegion restores only that size at
            // the origin, so the full screen is reopened here.
            graphics.setClip(0, 0, 240, 320);
            for (int i = 0; i < lives; i++) {
                // Draws one 10x7 life icon per remaining life, 10 pixels apart starting at x 2.
                drawRegion(1, graphics, 25, 9, 2 + i * 10, 5, 10, 7);
            }

            if (demoMode == 1) {
                graphics.setColor(255, 255, 255);
                graphics.setFont(font);
                graphics.drawString("伶俐虫方案", 46, 98, Graphics.TOP | Graphics.LEFT);
            } else if (lives == 0 && animTimer == 0) {
                graphics.setColor(0xffffff);
                graphics.setFont(font);
                graphics.drawString("游戏结束", 120, 138, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("按中间键", 120, 160, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("或数字5返回菜单", 120, 182, Graphics.TOP | Graphics.HCENTER);
            }

            // The win banner shows only for a real win with lives left: it is skipped in the demo,
            // and after the final win it gives way to the game-over text once lives is zeroed. The
            // bonus shown includes the last-stage lives bonus, but the zero-bonus test looks only
            // at the time bonus.
            if (moveState == 3 && demoMode == 0 && lives > 0) {
                int bonus = getTimeBonus();
                if (stage == 23) {
                    graphics.setColor(0xffffff);
                    graphics.setFont(font);
                    graphics.drawString("超级虫宝贝", 47, 78, Graphics.TOP | Graphics.LEFT);
                    bonus += lives * 200;
                } else {
                    graphics.setColor(0xffffff);
                    graphics.setFont(font);
                    graphics.drawString("    过关", 48, 76, Graphics.TOP | Graphics.LEFT);
                }

                if (getTimeBonus() == 0) {
                    graphics.setColor(0xffffff);
                    graphics.setFont(font);
                    graphics.drawString("    无奖励", 48, 96, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.setFont(font);
                    graphics.drawString("    奖励", 48, 96, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(String.valueOf(bonus), 128, 98,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    private void startStage() {
        // Builds the board for the current stage. stage is capped at 23 and the art set changes
        // every four stages (imageSet = stage >> 2, so 0-5). Particles are cleared, and timeLeft
        // becomes 192 plus 12 per tile, for example 408 for the 18 tiles of stage 23.
        animTimer = 0;
        timeLeft = 192;
        if (stage > 23)
            stage = 23;
        int imageSet = stage >> 2;
        for (loopIndex = 0; loopIndex < 32; loopIndex++)
            particles[loopIndex][4] = 0;

        tilesLeft = stageTileCounts[stage];
        timeLeft += tilesLeft * 12;
        // A demo restarts from the saved start cell with the saved seed, so it replays the board
        // just lost. Play draws a fresh seed and a random start cell 0-7 on each axis, centred by
        // adding 32768.
        if (demoMode == 1) {
            playerX = 65536 * startTileX;
            playerX += 32768;
            playerY = 65536 * startTileY;
            playerY += 32768;
            moveQueueIndex = 0;
        } else {
            seed = random.nextInt();
            playerX = random.nextInt() & 7; // x 落点的点位
            playerY = random.nextInt() & 7; // y 落点的点位
            playerX <<= 16;
            playerX += 32768;
            playerY <<= 16;
            playerY += 32768;
        }

        int x = playerX >> 16;
        int y = playerY >> 16;
        // 设置临时数组
        byte visits[][] = new byte[8][8];
        // Reseeding here makes everything below depend only on seed and the start cell, which is
        // what lets the demo rebuild the same layout.
        random.setSeed(seed);
        startTileX = x;
        startTileY = y;
        // 清空
        for (int cell = 0; cell < 0x40; cell++) {
            visits[cell & 7][cell >> 3] = 0;
            boardGrid[cell & 7][cell >> 3] = 0;
        }

        // visits marks cells that can no longer be a slide target; the start cell and four cells
        // of the top row are pre-marked, so no tile is ever placed there.
        visits[x][y] = 1;
        visits[0][0] = 1;
        visits[1][0] = 1;
        visits[6][0] = 1;
        visits[7][0] = 1;
        int direction = -1;
        int attempts = 0;
        // Each step picks a straight slide from the current cell to a new tile and records it in
        // moveQueue, using the same codes as inputAction. A target must lie on the board, be
        // unvisited and hold no tile, and the direction must differ from the previous step's.
        // Every crossed cell is counted in visits, so no later tile lands on it, and replaying
        // moveQueue from the start cell stops on each tile in turn, the earlier tiles having been
        // cleared.
        for (int step = 0; step < tilesLeft && attempts < 2048; step++) {
            int dy = 0;
            int dx = 0;
            int lastDirection = direction;
            while ((dx + dy == 0 || x + dx < 0 || x + dx >= 8 || y + dy < 0
                    || y + dy >= 8 || visits[x + dx][y + dy] > 0
                    || (boardGrid[x + dx][y + dy] & 0xff) != 0 || direction == lastDirection)
                    && attempts < 2048) {
                attempts++;
                // nextInt may be negative, so direction falls in -3..3. Values 0 and 1 give a
                // horizontal slide (right, left); every other value gives a vertical one, downward
                // unless it is 3. The distance is 0-7 cells, and the dx + dy == 0 test rejects 0.
                direction = random.nextInt() % 113 % 4;
                if (direction >> 1 == 0) {
                    dy = 0;
                    dx = random.nextInt() & 7;
                    if (direction == 1)
                        dx = -dx;
                } else {
                    dx = 0;
                    dy = random.nextInt() & 7;
                    if (direction == 3)
                        dy = -dy;
                }
            }
            if (dx < 0)
                moveQueue[step] = 1;
            if (dx > 0)
                moveQueue[step] = 2;
            if (dy < 0)
                moveQueue[step] = 3;
            if (dy > 0)
                moveQueue[step] = 4;
            // Once 2048 draws have been spent in total, no more tiles are placed, so a crowded
            // board can end with fewer tiles than tilesLeft; update's grid scan still detects
            // completion.
            if (attempts < 2048) {
                int targetX = dx + x;
                int targetY = dy + y;
                // Walks one cell at a time to the target, counting each crossed cell in visits,
                // and puts a tile only on the target. For example, dx = -3 from (3,5) marks (2,5),
                // (1,5) and (0,5) and places the tile at (0,5).
                while (x != targetX || y != targetY) {
                    if (x < targetX)
                        x++;
                    else if (x > targetX)
                        x--;
                    if (y < targetY)
                        y++;
                    else if (y > targetY)
                        y--;
                    visits[x][y]++;
                    if (x == targetX && y == targetY) {
                        boardGrid[x][y] += visits[x][y];
                    }
                }
            }
        }
        inputAction = 0;
        moveState = 0;
        moveDy = 0;
        moveDx = 0;
        // Loads the tile and explosion sheets for this image set before the full redraw that uses
        // them; if a load fails, the previous sheet stays in its slot.
        loadImage(5, "/tiles" + imageSet + "22.png");
        loadImage(6, "/explo" + imageSet + "16.png");
        redrawTiles(0, 0, 10, 13);
        System.gc();
    }

    /**
     * Draws the region of images[index] at source (srcX,srcY), size width×height, placed at (x,y).
     * The clip is restored to origin (0,0) with the old width and height.
     */
    private static void drawRegion(int index, Graphics graphics, int srcX, int srcY, int x,
                                   int y, int width, int height) {
        // Shifting the image by (-srcX, -srcY) puts source pixel (srcX, srcY) at (x, y), and the
        // clip limits the draw to width × height. Only the old clip size is kept, so afterwards
        // the clip sits at the origin.
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(x, y, width, height);
        graphics.drawImage(images[index], x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, clipWidth, clipHeight);
    }

    //绘制主菜单
    public final void drawMenu() {
        // Repaints the whole offscreen buffer for the current menuPage: background, five
        // decorative strips above and below the list, then the page's labels. It also sets
        // cursorMin and cursorMax, and some branches read cursor, so callers set menuPage first
        // and change cursor only after the call.
        Graphics graphics = images[9].getGraphics();
        graphics.setColor(0xaa5555);
        graphics.fillRect(0, 0, 240, 320);
        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
            drawRegion(7, graphics, 56, 6, 54 + (loopIndex << 5) - 20, 67, 32,
                    12);
            drawRegion(7, graphics, 56, 6, 54 + (loopIndex << 5) - 20, 229, 32,
                    12);
        }

        cursorMin = 0;
        if (menuPage == 0) {  //主菜单界面
            cursorMax = 6;
            // Continue is offered only while hasSave is set; without it the list starts at row 1,
            // so the cursor cannot reach the blank row.
            if (hasSave != 0) {// 如果有进行中的游戏
                graphics.setColor(0xffffff);
                graphics.setFont(font);
                graphics.drawString("继续游戏", 79, 77, Graphics.TOP | Graphics.LEFT);
                cursor = 0;
            } else
                cursorMin = 1;
            graphics.setColor(0xffffff);
            graphics.setFont(font);
            graphics.drawString("新游戏", 79, 99, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("选项", 79, 121, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("帮助", 79, 143, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("关于", 79, 165, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("退出游戏", 79, 209, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("最高分:" + highScore, 54, 285, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(255, 128, 0);
            graphics.drawString("更多游戏", 79, 187, Graphics.TOP | Graphics.LEFT);
        }
        if (menuPage == 1) {  //选项菜单
            graphics.setColor(0xffffff);
            graphics.setFont(font);
            graphics.drawString("选项", 120, 43, Graphics.TOP | Graphics.HCENTER);
            graphics.drawString("伶俐虫", 79, 121, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("返回上一层", 79, 143, Graphics.TOP | Graphics.LEFT);
            if (autoDemo == 1)
                graphics.drawString("   开", 144, 121, Graphics.TOP | Graphics.LEFT);
            else
                graphics.drawString("   关", 144, 121, Graphics.TOP | Graphics.LEFT);
            // Options rows 2 and 3 line up with the main list's label rows (y 121 and 143), so the
            // shared cursor sprite lands on the toggle and the back entry.
            cursorMin = 2;
            cursorMax = 3;
            graphics.drawString("选择", 2, 320, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (menuPage == 2 || menuPage == 3) { //帮助菜单
            graphics.setColor(0xffffff);
            graphics.setFont(font);
            // Help and about share this branch and are told apart by cursor, which still holds the
            // main-menu row (3 or 4) that opened the page.
            if (cursor == 3) {
                graphics.drawString("帮助", 120, 43, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("左软键回主菜单", 44, 79, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("右软键取消/返回", 44, 99, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("上(2)下(8)左(4)", 44, 121, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("右(6)键控制方向,", 44, 143, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("碰到墙上,就会丢", 44, 165, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("失生命,快速过关", 44, 187, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("有分数奖励", 44, 209, Graphics.TOP | Graphics.LEFT);
            } else if (cursor == 4) {
                graphics.drawString("关于", 120, 43, Graphics.TOP | Graphics.HCENTER);
                aboutText = new String[]{
                        "发行商:\n示例游戏工作室\n演示出品\n客服电话及邮箱:\n000-00000000\nservice@publisher.example\n"
                };
                // Wraps to the screen width less the title's width, and clips the text to a box
                // starting at (34, 87), so extra lines are cut off instead of reaching the footer.
                wrappedLines = wrapText(aboutText[0], 240 - font.stringWidth("关于"));
                graphics.setClip(34, 87, 240, font.getHeight() + 135);
                graphics.setFont(font);
                for (int i = 0; i < wrappedLines.length; i++) {
                    graphics.drawString(wrappedLines[i], 34, i
                            * font.getHeight() + 87, 0);
                }
                graphics.setClip(0, 0, 240, 320);
                graphics.drawString("返回", 238, 320, Graphics.BOTTOM | Graphics.RIGHT);
            }
            graphics.drawString("返回", 238, 320, Graphics.BOTTOM | Graphics.RIGHT);

        }
        // Keyed on cursor rather than menuPage; opening the entry at row 5 calls drawMenu while
        // cursor is still 5.
        if (cursor == 5) {  //退出游戏对话框
            graphics.setColor(255, 255, 255);
            graphics.drawImage(endImage, 0, 0, 0);
            graphics.setFont(font);
            graphics.drawString("访问游戏频道", 120, 138, Graphics.TOP | Graphics.HCENTER);
            graphics.drawString("并退出游戏？", 120, 160, Graphics.TOP | Graphics.HCENTER);
            graphics.drawString("确定", 2, 320, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString("返回", 238, 320, Graphics.BOTTOM | Graphics.RIGHT);
        }

        // Pages 5 and 6 share this branch and are told apart by the cursor row that opened them (6
        // or 7).
        if (menuPage == 5 || menuPage == 6) {  //退出游戏对话框
            graphics.setColor(255, 255, 255);

            graphics.setFont(font);
            if (cursor == 6) {
                graphics.drawImage(endImage, 0, 0, 0);
                graphics.drawString("是否退出游戏?", 120, 160, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("否", 2, 320, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("是", 238, 320, Graphics.BOTTOM | Graphics.RIGHT);
            } else if (cursor == 7) {
                graphics.drawString("是否返回", 120, 138, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("主菜单？", 120, 160, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("确定", 2, 320, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("返回", 238, 320, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }

        if (menuPage == 7) {   //更多游戏
            graphics.setColor(0xffffff);

            graphics.setFont(font);
            graphics.drawImage(endImage, 0, 0, 0);
            graphics.drawString("更多精彩游戏", 120, 138, Graphics.TOP | Graphics.HCENTER);
            graphics.drawString("尽在游戏频道", 120, 160, Graphics.TOP | Graphics.HCENTER);
            graphics.drawString("wap.publisher.example", 120, 182, Graphics.TOP | Graphics.HCENTER);
            graphics.drawString("确定", 2, 320, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString("退出", 238, 320, Graphics.BOTTOM | Graphics.RIGHT);
        }

        // Every page except options ends with cursor at cursorMin; options keeps it so that
        // toggling leaves the highlight on the toggle row.
        if (menuPage != 1)
            cursor = cursorMin;
    }

    final void saveRecord() {
        try {
            // Writes the 4-byte layout the constructor reads. The high score is capped at 65535 to
            // fit two bytes; for example, 1234 is stored as 4 and 210, and the constructor reads
            // it back with & 0xff.
            byte record[] = new byte[4];
            if (highScore > 65535)
                highScore = 65535;
            record[0] = (byte) (highScore / 256);
            record[1] = (byte) highScore;
            record[2] = levelSetting;
            record[3] = autoDemo;
            recordStore = RecordStore.openRecordStore("nekodat0", true);
            // Deletes the record whose ID is just below getNextRecordID(), the last one added,
            // before adding the new one. Exceptions are swallowed, so a failed save leaves the
            // store as it was at the point of failure.
            if (recordStore.getNumRecords() > 0)
                recordStore
                        .deleteRecord(recordStore.getNextRecordID() - 1);
            recordStore.addRecord(record, 0, 4);
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    private String[] wrapText(String str, int width) {
        String line = "";
        // Appends a newline so the last line is flushed. A line ends when the summed character
        // width reaches width, or at '&' or '\n'. An empty string gives one empty line, and a
        // trailing newline in str gives an extra empty last line.
        String txt = str + '\n';
        int lastFill = 0;
        int pixelCount = 0;
        Vector wordWrapLineStrings = new Vector();
        for (int i = 0; i < txt.length(); i++) {
            pixelCount = pixelCount + font.charWidth(txt.charAt(i));

            if ((pixelCount >= width) || (txt.charAt(i) == '&')
                    || (txt.charAt(i) == '\n')) {
                line = txt.substring(lastFill, i);
                wordWrapLineStrings.addElement(line);
                lastFill = i;
                pixelCount = 0;

                // Separators are skipped so they are not copied into the next line; for example,
                // "ab\ncd" gives "ab" and "cd". A character that overflowed the width starts the
                // next line instead, though its width is not counted there.
                if (txt.charAt(i) == '\n')
                    lastFill++;
                if (txt.charAt(i) == '&')
                    lastFill++;
            }
        }
        String[] ret = new String[wordWrapLineStrings.size()];
        for (int i = 0; i < wordWrapLineStrings.size(); i++)
            ret[i] = (String) wordWrapLineStrings.elementAt(i);
        return ret;
    }
}
