/*
 * Runs the start-up sequence and then hosts the game screen: a two-second carrier image, a
 * frame-table logo animation, a title screen that waits for a key, and finally drawing and input
 * handed to a GameScreen controller. A thread started by the constructor drives timing by updating
 * the controller and forcing repaints. Meanwhile paint advances the stage field and keyPressed
 * moves it from title to game, so the three cooperate through shared fields rather than direct
 * calls. Stage -3 becomes -2 once run sets introDone, -2 becomes -1 when the frame table ends, and
 * -1 becomes 0 on any key. After stage 0 releases the intro images, keys become
 * controller.inputAction codes, and soft-key presses switch menu pages or ask the platform to open
 * url and exit.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Assumes a 240x320 screen: fills, centring coordinates and the pause overlay use those sizes
 * directly, while getWidth and getHeight are used only to size the off-screen buffer.
 */
public final class SplashCanvas extends Canvas implements Runnable {

    /**
     * 舞台数
     */
    private int stage = -3;

    /**
     * cmcc图
     */
    private Image cmccImage;

    /**
     * 背景图
     */
    private Image backgroundImage;

    /**
     * 文字1图
     */
    private Image logo51Image;

    /**
     * 文字2图
     */
    private Image logo52Image;

    /**
     * 字母组图
     */
    private Image[] logoImages;

    /**
     * 标题图
     */
    private Image titleImage;

    /**
     * 动画相关
     */
    private static boolean animating = true;
    // 为 false 时显示暂停画面
    private boolean running = true;
    /**
     * Index of the current animationFrames row; static, like animating, so its value is shared by
     * every instance and is not reset when a new canvas is created.
     */
    private static int frameIndex = 0;
    /**
     * Time the last paced frame ended; 0 means no frame yet, which skips the first pacing sleep.
     */
    private long lastFrameTime = 0;
    /**
     * Minimum spacing in ms between paced frames and the delay of most animation rows; at 40 ms
     * the stage 0 loop repaints at most about 25 times a second.
     */
    private static int frameDelay = 40;

    /**
     * Passed to platformRequest from menu pages 4 and 7 just before the application exits.
     */
    private String url = "http://portal.example/gamecms/go/jpgd";

    /**
     * Horizontal centres of the three animation columns on a 240-pixel-wide screen.
     */
    private int[] xPositions = new int[]{50, 120, 190};
    private int[] initialOffsets = new int[]{16, 12, 2, -8, -12};
    /**
     * Added to 150 to give an ordinary sprite's centre y, so yOffsets[0] = 16 puts it at y 166 and
     * yOffsets[6] = 2 at y 152. These arrays must stay declared above animationFrames, whose
     * initializer reads them; declared below it, they would still be null and construction would
     * throw NullPointerException.
     */
    private int[] yOffsets = new int[]{16, 14, 5, 1, -3, -2, 2};
    /**
     * Markers read only by type-5 cells in paint, where each value selects which image, if any, is
     * drawn.
     */
    private int[] logoTypes = new int[]{18, 15, -2, 0};

    /**
     * 动画帧
     */
    private int[][] animationFrames = new int[][]{
            {2, yOffsets[6], 0, yOffsets[6], 1, yOffsets[6], 500},
            {2, yOffsets[2], 0, yOffsets[2], 1, yOffsets[2], frameDelay},
            {2, yOffsets[1], 0, yOffsets[1], 1, yOffsets[1], frameDelay},
            {2, yOffsets[0], 0, yOffsets[0], 1, yOffsets[0], frameDelay, 2},

            {-1, logoTypes[0], -1, logoTypes[0], -1, logoTypes[0], frameDelay},
            {-1, logoTypes[0], 5, logoTypes[0], -1, logoTypes[0], frameDelay},
            {-1, logoTypes[0], 5, logoTypes[1], -1, logoTypes[0], frameDelay},
            {-1, logoTypes[0], 5, logoTypes[2], -1, logoTypes[0], frameDelay},
            {-1, logoTypes[0], 5, logoTypes[3], -1, logoTypes[0], frameDelay},
            {-1, logoTypes[0], 5, logoTypes[0], -1, logoTypes[0], frameDelay},
            {-1, logoTypes[0], 5, logoTypes[1], 5, logoTypes[0], frameDelay, 1},
            {-1, logoTypes[0], 5, logoTypes[2], 5, logoTypes[1], frameDelay},

            {5, logoTypes[0], 5, logoTypes[3], 5, logoTypes[2], frameDelay},
            {5, logoTypes[1], 5, logoTypes[0], 5, logoTypes[3], frameDelay},
            {5, logoTypes[2], 5, logoTypes[1], 5, logoTypes[0], frameDelay},
            {5, logoTypes[3], 5, logoTypes[2], 5, logoTypes[1], frameDelay},
            {5, logoTypes[0], 5, logoTypes[3], 5, logoTypes[2], frameDelay},
            {5, logoTypes[1], 5, logoTypes[0], 5, logoTypes[3], frameDelay},
            {5, logoTypes[2], 2, yOffsets[0], 5, logoTypes[0], frameDelay},
            {5, logoTypes[3], 2, yOffsets[1], 5, logoTypes[1], frameDelay},
            {5, logoTypes[0], 2, yOffsets[2], 5, logoTypes[2], frameDelay},
            {5, logoTypes[1], 2, yOffsets[3], 5, logoTypes[3], frameDelay},
            {5, logoTypes[2], 2, yOffsets[4], 5, logoTypes[0], frameDelay},
            {5, logoTypes[3], 2, yOffsets[5], 5, logoTypes[1], frameDelay},

            {3, yOffsets[0], 2, yOffsets[6], 5, logoTypes[2], frameDelay},
            {3, yOffsets[1], 2, yOffsets[6], 5, logoTypes[3], frameDelay},
            {3, yOffsets[2], 2, yOffsets[6], 5, logoTypes[0], frameDelay},
            {3, yOffsets[3], 2, yOffsets[6], 5, logoTypes[1], frameDelay},
            {3, yOffsets[4], 2, yOffsets[6], 5, logoTypes[2], frameDelay},
            {3, yOffsets[5], 2, yOffsets[6], 5, logoTypes[3], frameDelay},

            {4, yOffsets[0], 2, yOffsets[6], 3, yOffsets[6], frameDelay},
            {4, yOffsets[1], 2, yOffsets[6], 3, yOffsets[6], frameDelay},
            {4, yOffsets[2], 2, yOffsets[6], 3, yOffsets[6], frameDelay},
            {4, yOffsets[6], 2, yOffsets[6], 3, yOffsets[6], 1000},
    };

    /**
     * 是否正在播放开场画面
     */
    private boolean introActive = true;

    private Font titleFont;
    /**
     * Set by run after the two-second sleep; paint reads it to leave stage -3.
     */
    private boolean introDone;
    private final Startup midlet;
    /**
     * Off-screen buffer, created only when the platform does not double-buffer; paint draws the
     * controller into it and copies it to the screen in one call.
     */
    private Image bufferImage;
    private Graphics bufferGraphics;
    /**
     * Game logic and drawing after the intro; Startup also uses it to save records and to return
     * to the menu on pause.
     */
    public GameScreen controller;

    /**
     * The controller must exist before the thread starts, because run calls controller.update on
     * its first pass. The buffer is sized after setFullScreenMode so it covers the full-screen
     * area. The logo images are loaded synchronously before the thread starts.
     */
    public SplashCanvas(Startup midlet) {
        controller = new GameScreen();
        titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        setFullScreenMode(true);
        this.midlet = midlet;
        if (!isDoubleBuffered()) {
            bufferImage = Image.createImage(getWidth(), getHeight());
            bufferGraphics = bufferImage.getGraphics();
        }

        loadImages();
        thread = new Thread(this);
        thread.start();
    }

    /**
     * 加载图片，失败时返回 2x2 空白图
     */
    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
            return Image.createImage(2, 2);
        }
    }

    /**
     * Loads the background and logo images in order; the first failure abandons the rest, leaving
     * every field after the failing one null, and only a one-line message is printed.
     */
    private void loadImages() {
        try {
            //bg
            backgroundImage = Image.createImage("/logo/bg.png");

            //logos
            logoImages = new Image[6];
            for (int i = 0; i < 6; i++) {
                logoImages[i] = Image.createImage("/logo/logo" + i + ".png");
            }

            //extra logos
            logo51Image = Image.createImage("/logo/logo51.png");
            logo52Image = Image.createImage("/logo/logo52.png");

        } catch (Exception e) {
            System.out.println("there is a error when init");
        }
    }

    /**
     * Never returns; each pass updates the controller and repaints, then does the extra work of
     * the current stage. Stage -1 has no branch, so while the title is shown the loop repeats
     * without sleeping.
     */
    public final void run() {
        for (; ; ) {
            controller.update();
            repaint();
            serviceRepaints();
            // Shows the carrier image for two seconds, then sets introDone; paint, not this loop,
            // moves stage to -2 on the next repaint.
            if (stage == -3) {
                repaint();
                serviceRepaints();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                introDone = true;
            }
            if (stage == -2) {
                // Shows each row for its own delay from index 6, then also waits until at least
                // frameDelay ms have passed since the previous frame. Once the last row has been
                // shown, animating turns false and the loop exits; paint then advances stage to
                // -1.
                while (animating) {
                    try {
                        repaint();
                        serviceRepaints();
                        Thread.sleep(animationFrames[frameIndex][6]);
                        // Stops on the last row (index 33) instead of moving past it, so paint's
                        // row lookup stays in bounds.
                        if (frameIndex + 1 < animationFrames.length) {
                            frameIndex++;
                        } else {
                            animating = false;
                        }
                        long elapsed;
                        // If the previous frame ended less than frameDelay ms ago, sleeps the
                        // remainder; for example, 15 ms elapsed sleeps 25 ms more.
                        if (lastFrameTime != 0L && (elapsed = System.currentTimeMillis() - lastFrameTime) < frameDelay) {
                            Thread.sleep(frameDelay - elapsed);
                        }
                        lastFrameTime = System.currentTimeMillis();
                    } catch (Exception e) {
                    } finally {
                        // Runs after every frame, not only at the end; it only clears the thread
                        // field, so this loop and the outer loop keep going.
                        stopThread();
                    }
                }
            }
            // After the intro, repaints at most once per frameDelay using the same pacing as the
            // animation.
            if (stage == 0) {
                repaint();
                serviceRepaints();
                long elapsed;
                if (lastFrameTime != 0L && (elapsed = System.currentTimeMillis() - lastFrameTime) < frameDelay) {
                    try {
                        Thread.sleep(frameDelay - elapsed);
                    } catch (InterruptedException e) {
                    }
                }
                lastFrameTime = System.currentTimeMillis();
            }
        }


    }

    /**
     * Volatile because it is written both by the constructor and by stopThread on the animation
     * thread.
     */
    private volatile Thread thread;

    /**
     * Draws according to stage while introActive is set, otherwise delegates to the controller;
     * stage changes made here take effect on the following repaint.
     */
    protected final void paint(Graphics g) {
        if (introActive) {
            // Fills a black 240x320 area and centres the carrier image at (120,160); the image is
            // loaded on the first paint and kept until stage 0.
            if (stage == -3) {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                try {
                    if (cmccImage == null) {
                        cmccImage = loadImage("/cmcc.png");
                    }
                } catch (Exception e) {
                }
                g.drawImage(cmccImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                if (introDone) {
                    stage = -2;
                }
            } else if (stage == -2) {
                if (animating) {
                    // Clears to white from the origin over the current clip's width and height,
                    // then centres the background.
                    g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
                    g.drawImage(backgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);

                    // Each row holds three (type, value) pairs for columns 0 to 2, then its delay
                    // in ms at index 6. Type -1 leaves a column empty, 3 and 4 draw at the first
                    // and third column's x, and 5 picks a special image by value. For example, row
                    // {2,2,0,2,1,2,500} draws logoImages[2] at (50,152), logoImages[0] at
                    // (120,152) and logoImages[1] at (190,152); run then waits 500 ms.
                    for (int i = 0; i < 3; i++) {
                        // skip when empty ( -1 )
                        if (animationFrames[frameIndex][i * 2] == -1) {
                            continue;
                        }

                        int x = xPositions[i];

                        if (animationFrames[frameIndex][i * 2] == 3) {
                            x = xPositions[0];
                        } else if (animationFrames[frameIndex][i * 2] == 4) {
                            x = xPositions[2];
                        }

                        // Type 5 uses the value as a selector, not a y offset: 18 draws logo51
                        // with its top at y 123, 15 draws logoImages[5] centred at y 150, -2 draws
                        // logo52 with its top at y 122, and 0 draws nothing.
                        if (animationFrames[frameIndex][i * 2] == 5) {
                            int[] xShift;
                            // Per-column x correction for logo51 and logo52: column 0 is
                            // unchanged, columns 1 and 2 move one pixel left.
                            xShift = new int[]{0, -1, -1};
                            int y = 123;

                            if (animationFrames[frameIndex][i * 2 + 1] == logoTypes[0]) {
                                g.drawImage(logo51Image, x + xShift[i], y, Graphics.TOP | Graphics.HCENTER);
                            } else if (animationFrames[frameIndex][i * 2 + 1] == logoTypes[1]) {
                                g.drawImage(logoImages[animationFrames[frameIndex][i * 2]], x, 150, Graphics.HCENTER | Graphics.VCENTER);
                            } else if (animationFrames[frameIndex][i * 2 + 1] == logoTypes[2]) {
                                g.drawImage(logo52Image, x + xShift[i], 122, Graphics.TOP | Graphics.HCENTER);
                            }
                        } else {
                            // Ordinary sprite: the type is the logoImages index, and the value
                            // plus 150 gives the centre y.
                            g.drawImage(logoImages[animationFrames[frameIndex][i * 2]], x, animationFrames[frameIndex][i * 2 + 1] + 150, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                    // Returning here leaves the pause overlay out of animation frames.
                    return;
                } else if (!animating) {
                    // Reached on the first paint after the frame table ends; the title is drawn
                    // from the next paint.
                    stage++;
                }
            } else if (stage == -1) {
                // Title screen, which stays at stage -1 until keyPressed moves it on.
                try {
                    if (titleImage == null) {
                        titleImage = Image.createImage("/title.png");
                    }
                } catch (Exception e) {
                }
                g.fillRect(0, 0, 240, 320);
                g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setColor(255, 0, 0);
                g.setFont(titleFont);
                // The prompt's bottom edge sits at y 310, just above the bottom of a 320-pixel
                // screen.
                g.drawString("按任意键开始", 120, 155 * 2, Graphics.BOTTOM | Graphics.HCENTER);
            } else if (stage == 0) {
                // One-time hand-off: intro images are released so they can be garbage-collected,
                // and introActive turns false so later paints take the controller branch. The
                // controller is then put on menu page 0 with no pending input.
                animating = false;
                introActive = false;
                cmccImage = null;
                if (logoImages != null) {
                    for (int i = 0; i < logoImages.length; i++) {
                        logoImages[i] = null;
                    }
                    logoImages = null;
                }
                backgroundImage = null;
                logoImages = null;
                logo51Image = null;
                logo52Image = null;

                controller.screenState = 1;
                controller.inputAction = 0;
                controller.menuPage = 0;
                controller.drawMenu();
            }
        } else if (!introActive) {
            // Clears the screen to white before the controller draws; in the buffered case this
            // clears the screen, not the buffer.
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 240, 320);
            Graphics gOrig = g;
            // Without platform double buffering, the controller draws into bufferImage and the
            // result is copied to the screen in one call. g is then pointed back at the screen so
            // the pause overlay below lands there too.
            if (!isDoubleBuffered()) {
                g = bufferGraphics;
            }
            controller.paint(g);
            if (!isDoubleBuffered()) {
                gOrig.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g = gOrig;
            }
        }

        // Pause overlay, drawn when hideNotify has cleared running; the fill is 340 pixels wide
        // (240 * 1.42, truncated), but the 240x320 clip limits it to the screen.
        if (!running) {
            g.setColor(0);
            g.setClip(0, 0, 240, 320);
            g.fillRect(0, 0, (int) (240 * 1.42F), 320);
            g.setColor(0xFFFFFF);
            g.setFont(controller.font);
            g.drawString("游戏暂停", 120, 138, Graphics.TOP | Graphics.HCENTER);
            g.drawString("按任意键返回", 120, 160, Graphics.TOP | Graphics.HCENTER);
        }


    }

    /**
     * Any key on the title screen moves to stage 0 and is replaced by 9999, a code no branch below
     * matches, so that press only leaves the title. While paused, a key only sets running back to
     * true.
     */
    protected final void keyPressed(int key) {
        if (stage == -1) {
            stage++;
            key = 9999;
            if (titleImage != null) {
                titleImage = null;
            }
        }
        if (running) {
            // -99 appears in both this group and the -6 group below, so it runs both.
            if (key == -7
                    || key == -99) {
                // On pages 2, 3, 4, 6 and 7 the press becomes inputAction 7; below screenState 2,
                // handling ends there.
                if (controller.menuPage == 3
                        || controller.menuPage == 2
                        || controller.menuPage == 6
                        || controller.menuPage == 7
                        || controller.menuPage == 4) {
                    controller.inputAction = 7;
                    if (controller.screenState < 2) {
                        return;
                    }
                }
                // Page 5 switches to page 7, and key becomes 9999 so the second group does not
                // also act on it.
                if (controller.menuPage == 5) {
                    controller.menuPage = 7;
                    controller.drawMenu();
                    key = 9999;
                }
            }
            int realKey = 0;
            if (key == -6 || key == -99) {
                // Pages 4 and 7 ask the platform to open url and then exit through Startup.exit.
                if (controller.menuPage == 4) {
                    try {
                        Startup.instance.platformRequest(url);
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                    Startup.exit();
                }
                if (controller.menuPage == 7) {
                    try {
                        Startup.instance.platformRequest(url);
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                    Startup.exit();
                }
                // With screenState 2 the press goes to menu page 6 with cursor 7 and stops here.
                if (controller.screenState == 2) {
                    controller.inputAction = 6;
                    controller.screenState = 1;
                    controller.menuPage = 6;
                    controller.cursor = 7;
                    controller.drawMenu();
                    return;
                }
                // Holds for every page except 6, since page 5 already passes the first test.
                if (controller.menuPage != 6
                        || controller.menuPage == 5) {
                    controller.inputAction = 6;
                    if (controller.screenState < 2) {
                        return;
                    }
                    // screenState 2 already returned above, so this runs only for values above 2:
                    // it redraws page 0 and then clears the pending action.
                    controller.screenState = 1;
                    controller.menuPage = 0;
                    controller.drawMenu();

                    controller.inputAction = 0;
                }
                // Page 6 returns to page 0 with cursor 0.
                if (controller.menuPage == 6) {
                    controller.menuPage = 0;
                    controller.cursor = 0;
                    controller.drawMenu();
                    return;
                }
            } else {
                // Pairs each raw code with a number key and maps both to 101 to 105: -1/KEY_NUM2
                // to 101, -2/KEY_NUM8 to 102, -3/KEY_NUM4 to 103, -4/KEY_NUM6 to 104, -5/KEY_NUM5
                // to 105. Other keys leave realKey 0.
                switch (key) {
                    case -5:
                    case KEY_NUM5:
                        realKey = 105;
                        break;
                    case -4:
                    case KEY_NUM6:
                        realKey = 104;
                        break;
                    case -3:
                    case KEY_NUM4:
                        realKey = 103;
                        break;
                    case -2:
                    case KEY_NUM8:
                        realKey = 102;
                        break;
                    case -1:
                    case KEY_NUM2:
                        realKey = 101;
                }
                // Turns the internal code into controller.inputAction; for example, KEY_NUM4 gives
                // 103 and then inputAction 1. realKey 0 matches no case, so inputAction keeps its
                // value.
                switch (realKey) {
                    case -7:
                        controller.inputAction = 7;
                        break;
                    case -6:
                        controller.inputAction = 6;
                        return;
                    case 101:
                        controller.inputAction = 3;
                        break;
                    case 102:
                        controller.inputAction = 4;
                        break;
                    case 103:
                        controller.inputAction = 1;
                        break;
                    case 104:
                        controller.inputAction = 2;
                        break;
                    case 105:
                        controller.inputAction = 5;
                }
            }
        } else {
            running = true;
        }
    }

    protected final void keyReleased(int key) {

    }

    protected final void showNotify() {
    }

    /**
     * Hiding the canvas while screenState is 2 clears running, so paint draws the pause overlay
     * and the next key press resumes.
     */
    protected final void hideNotify() {
        if (controller.screenState == 2) {
            running = false;
        }
    }

    /**
     * Clears the thread reference under the canvas lock; it does not interrupt or stop the running
     * thread.
     */
    private synchronized void stopThread() {
        if (thread != null) {
            thread = null;
        }
    }

    /**
     * Called from Startup.destroyApp during shutdown.
     */
    public static final void clearDisplay() {
        Display.getDisplay(Startup.instance).setCurrent(null);
    }

}
