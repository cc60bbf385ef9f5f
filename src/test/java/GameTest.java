/*
 * Plays the game end to end on the single MIDlet that start boots once, pressing keys through its
 * canvas and reading its private fields by reflection. Every test begins on the main menu, because
 * home pauses any running game before it. The helpers board, tiles, route and slide mirror the
 * board's rules: slide walks one direction until it meets a tile or leaves the 8x8 board, so tests
 * can predict where the cat stops and find a wall to run into. State carries over from test to
 * test, so several tests set autoDemo or hasSave first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The game's jobs, played on one running MIDlet through its canvas, and the rules they rest on. */
public class GameTest {
    /** The key for each direction in moveQueue: 1 left, 2 right, 3 up, 4 down. */
    private static final int[] KEYS = {0, Phone.LEFT, Phone.RIGHT, Phone.UP, Phone.DOWN};
    /**
     * Column and row change per step for each direction index, in the same order as KEYS; index 0
     * is unused. Up (3) moves y by -1.
     */
    private static final int[][] STEPS = {{0, 0}, {-1, 0}, {1, 0}, {0, -1}, {0, 1}};

    /**
     * Shared by every test and set only in start, so a test sees whatever state the previous one
     * left.
     */
    private static GameScreen game;

    @BeforeClass
    public static void start() throws Exception {
        Phone.boot();
        game = Phone.game;
        // A key on the title opens the main menu; with no game yet, the cursor starts on row 1.
        Phone.canvas.keyPressed(Phone.SELECT);
        Phone.waitFor("the main menu", () -> game.screenState == 1 && game.cursor == 1);
    }

    /** Back to the main menu, as the phone's pauseApp takes a game there. */
    @Before
    public void home() throws Exception {
        // Waits until a frame has finished, so the fields changed below are not overwritten
        // halfway through an update.
        Phone.betweenFrames();
        if (game.screenState == 2)
            Startup.instance.pauseApp();
        // Page 0 is the main menu; drawMenu puts the cursor on its first row, which is 0 once a
        // game exists.
        game.menuPage = 0;
        game.drawMenu();
    }

    /**
     * Copies each column so the result is a snapshot that later play cannot change, which the
     * array comparisons need; it is indexed [x][y].
     */
    private static byte[][] board() throws Exception {
        byte[][] grid = (byte[][]) Phone.get(game, "boardGrid");
        byte[][] board = new byte[8][];
        for (int x = 0; x < 8; x++)
            board[x] = grid[x].clone();
        return board;
    }

    /**
     * Counts the cells that are not 0, which is the number of tiles left to clear.
     */
    private static int tiles() throws Exception {
        int count = 0;
        for (byte[] column : board())
            for (byte tile : column)
                if (tile != 0)
                    count++;
        return count;
    }

    /** The route that startStage records: the directions that clear the board in turn. */
    private static byte[] route() throws Exception {
        return (byte[]) Phone.get(game, "moveQueue");
    }

    /**
     * Drops the 16 low bits of the position to get the cell: 3 << 16 = 196608 gives 3.
     */
    private static int cell(String axis) throws Exception {
        return Phone.num(axis) >> 16;
    }

    /** Where a slide from (x, y) stops: the tile's x * 8 + y, or -1 at the wall. */
    private static int slide(byte[][] board, int x, int y, int direction) {
        while (true) {
            x += STEPS[direction][0];
            y += STEPS[direction][1];
            if (x < 0 || x > 7 || y < 0 || y > 7)
                return -1;
            if (board[x][y] != 0)
                return x * 8 + y;
        }
    }

    /**
     * Row 1 is 新游戏; the wait accepts only a fresh game on stage 0 with three lives and the cat at
     * rest.
     */
    private static void newGame() throws Exception {
        Phone.choose(1);
        Phone.waitFor("stage 1", () -> game.screenState == 2 && Phone.num("stage") == 0
                && Phone.num("lives") == 3 && Phone.num("moveState") == 0);
        Phone.betweenFrames();
    }

    /** Presses a direction once the cat stands still, and waits until it stops on a tile or a wall. */
    private static void move(int direction) throws Exception {
        // Counted before the key, so a drop in tiles means the cat landed and cleared one;
        // moveState 2 means it ran into a wall instead.
        int before = tiles();
        Phone.press(KEYS[direction]);
        Phone.waitFor("the cat to stop", () -> tiles() < before || Phone.num("moveState") == 2);
        Phone.betweenFrames();
    }

    /** Follows the route until some direction has no tile before the wall, then runs into it. */
    private static void hitWall() throws Exception {
        // Before each step of the route, all four directions are tried for an open line to the
        // wall. Only if none has one does it take the next route move, which clears a tile and
        // changes the board.
        byte[] route = route();
        for (int i = 0; ; i++) {
            for (int direction = 1; direction <= 4; direction++) {
                if (slide(board(), cell("playerX"), cell("playerY"), direction) < 0) {
                    move(direction);
                    return;
                }
            }
            move(route[i]);
        }
    }

    private static void autoDemo(int on) throws Exception {
        // The field is a byte, so the value is boxed as one for reflection.
        Phone.set(game, "autoDemo", (byte) on);
    }

    @Test
    public void mainMenuCursorWrapsAndReachesContinueOnlyWithAGame() throws Exception {
        // With hasSave 0 the menu starts on row 1; UP wraps from 1 to 6 and DOWN wraps back to 1.
        Phone.set(game, "hasSave", 0);
        game.drawMenu();
        Phone.press(Phone.UP);
        Phone.waitFor("退出游戏", () -> game.cursor == 6);
        Phone.press(Phone.DOWN);
        Phone.waitFor("新游戏", () -> game.cursor == 1);

        // Once a game has been played and paused, 继续游戏 on row 0 is offered and the wrap lands on
        // it.
        newGame();
        home();
        assertEquals("继续游戏", 0, game.cursor);
        Phone.press(Phone.UP);
        Phone.waitFor("退出游戏", () -> game.cursor == 6);
        Phone.press(Phone.DOWN);
        Phone.waitFor("继续游戏", () -> game.cursor == 0);
    }

    @Test
    public void newGameMovesClearTilesAndWallsCostLives() throws Exception {
        newGame();
        // Stage 1 holds five tiles, and the cat starts on the stage's start tile with no score.
        assertEquals(5, tiles());
        assertEquals(Phone.num("startTileX"), cell("playerX"));
        assertEquals(Phone.num("startTileY"), cell("playerY"));
        assertEquals(0, Phone.num("score"));

        // The stop is predicted from the board before the key. The tile there must be cleared, and
        // it scores 10.
        int target = slide(board(), cell("playerX"), cell("playerY"), route()[0]);
        move(route()[0]);
        assertEquals(target, cell("playerX") * 8 + cell("playerY"));
        assertEquals(0, board()[target / 8][target % 8]);
        assertEquals(4, tiles());
        assertEquals(10, Phone.num("score"));

        // A run into the wall costs one of the three lives.
        hitWall();
        assertEquals(2, Phone.num("lives"));
    }

    @Test
    public void clearingStageOnePaysTheTimeBonusAndStartsStageTwo() throws Exception {
        newGame();
        int tiles = tiles();
        byte[] route = route();
        // moveState stays 0 while the stage is in play; the route is followed until it changes,
        // and 3 means cleared.
        for (int i = 0; Phone.num("moveState") == 0; i++)
            move(route[i]);
        assertEquals("cleared", 3, Phone.num("moveState"));
        // Ten points a tile alone would be exactly 10 * tiles, so anything more is the time bonus.
        assertTrue("time bonus paid", Phone.num("score") > 10 * tiles);
        Phone.waitFor("stage 2", () -> Phone.num("stage") == 1 && Phone.num("animTimer") == 0
                && Phone.num("moveState") == 0);
    }

    @Test
    public void losingTheLastLifeEndsTheGameWithoutDemoWhenItIsOff() throws Exception {
        autoDemo(0);
        newGame();
        // Two losses leave two and then one life, and each time play starts stage 1 again with no
        // demo; the third loss ends the game.
        for (int lives = 2; lives > 0; lives--) {
            hitWall();
            int left = lives;
            Phone.waitFor("play again", () -> Phone.num("lives") == left
                    && Phone.num("animTimer") == 0 && Phone.num("moveState") == 0);
            assertEquals("no demo", 0, Phone.num("demoMode"));
            assertEquals(0, Phone.num("stage"));
        }
        hitWall();
        Phone.waitFor("game over", () -> Phone.num("lives") == 0 && Phone.num("animTimer") == 0);
        // After game over, a key returns to the menu on 新游戏 with no saved game to continue.
        Phone.press(Phone.SELECT);
        Phone.waitFor("the main menu on 新游戏", () -> game.screenState == 1
                && game.menuPage == 0 && game.cursor == 1);
        assertEquals(0, Phone.num("hasSave"));
    }

    @Test
    public void demoReplaysALostStageAndAKeyEndsIt() throws Exception {
        autoDemo(1);
        newGame();
        // Snapshot of the stage and its start, which the demo must replay unchanged.
        byte[][] board = board();
        int startX = cell("playerX"), startY = cell("playerY");
        hitWall();
        Phone.waitFor("the demo", () -> Phone.num("demoMode") == 1 && Phone.num("animTimer") == 0);
        Phone.betweenFrames(); // its first frame, too short for a move to clear a tile
        assertArrayEquals(board, board());
        assertEquals(startX, Phone.num("startTileX"));
        assertEquals(startY, Phone.num("startTileY"));

        // A key ends the demo and play starts stage 1 again, with the life the wall cost still
        // gone.
        Phone.press(Phone.SELECT);
        Phone.waitFor("play again", () -> Phone.num("demoMode") == 0
                && Phone.num("animTimer") == 0 && Phone.num("moveState") == 0);
        assertEquals(0, Phone.num("stage"));
        assertEquals(2, Phone.num("lives"));
        assertEquals(2, game.screenState);
    }

    @Test
    public void optionsToggleTheDemoAndReturnToTheMenu() throws Exception {
        autoDemo(1);
        // Row 2 opens the options page on row 2. SELECT flips autoDemo from 1 to 0, and row 3 goes
        // back to the menu on 选项.
        Phone.choose(2);
        Phone.waitFor("选项 on 伶俐虫", () -> game.menuPage == 1 && game.cursor == 2);
        Phone.press(Phone.SELECT);
        Phone.waitFor("伶俐虫 off", () -> Phone.num("autoDemo") == 0);
        Phone.press(Phone.DOWN);
        Phone.waitFor("返回上一层", () -> game.cursor == 3);
        Phone.press(Phone.SELECT);
        Phone.waitFor("the main menu on 选项", () -> game.menuPage == 0 && game.cursor == 2);
    }

    @Test
    public void helpAndAboutReturnToTheirRows() throws Exception {
        // Rows 3 and 4 open pages 2 and 3, and RIGHT_SOFT returns to the row that opened each. The
        // copies are needed because lambdas take only effectively final variables.
        for (int row = 3, page = 2; row <= 4; row++, page++) {
            int shown = page, back = row;
            Phone.choose(row);
            Phone.waitFor("page " + shown, () -> game.menuPage == shown);
            Phone.press(Phone.RIGHT_SOFT);
            Phone.waitFor("the main menu on row " + back, () -> game.menuPage == 0 && game.cursor == back);
        }
    }

    @Test
    public void returnDialogResumesOrLeavesForTheMenuWhereContinueResumes() throws Exception {
        newGame();
        byte[][] board = board();
        // LEFT_SOFT during play opens page 6. There RIGHT_SOFT resumes and LEFT_SOFT leaves, and
        // the board must come back the same either way.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("是否返回主菜单", () -> game.screenState == 1 && game.menuPage == 6);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("play", () -> game.screenState == 2);
        assertArrayEquals(board, board());

        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("是否返回主菜单", () -> game.menuPage == 6);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the main menu on 继续游戏", () -> game.menuPage == 0 && game.cursor == 0);
        Phone.press(Phone.SELECT);
        Phone.waitFor("play", () -> game.screenState == 2);
        assertArrayEquals(board, board());
    }

    @Test
    public void savedRecordIsWhatTheNextGameScreenReads() throws Exception {
        newGame();
        move(route()[0]);
        // The save must run only after the high score has caught up with the score, or the check
        // below could read an older value.
        Phone.waitFor("the high score", () -> Phone.num("highScore") >= Phone.num("score"));
        autoDemo(0);
        game.saveRecord();
        // A new GameScreen loads the saved record, so its fields show what was written.
        GameScreen next = new GameScreen();
        assertEquals(Phone.num("highScore"), Phone.num(next, "highScore"));
        assertEquals(0, Phone.num(next, "autoDemo"));

        // Two bytes hold the high score: a higher one is kept at 65535.
        Phone.set(game, "highScore", 70000);
        // 70000 does not fit in two bytes and is expected back as 65535.
        game.saveRecord();
        assertEquals(65535, Phone.num(new GameScreen(), "highScore"));
    }

    @Test
    public void pauseOverlayGoesOnAKeyAndPauseAppReturnsToTheMenu() throws Exception {
        newGame();
        // hideNotify stops the frame loop; any key restarts it.
        Phone.canvas.hideNotify();
        assertEquals(false, Phone.get(Phone.canvas, "running"));
        Phone.press(Phone.LEFT);
        Phone.waitFor("the overlay to go", () -> (Boolean) Phone.get(Phone.canvas, "running"));
        // pauseApp during play returns to the main menu.
        Startup.instance.pauseApp();
        assertEquals(1, game.screenState);
        assertEquals(0, game.menuPage);
    }

    @Test
    public void wrapTextBreaksAtAmpersandNewlineAndWidthLosingNoCharacter() throws Exception {
        // The width fits four M's, so the ten M's must break over several lines. The check on the
        // joined text shows that only the & and the newline are lost.
        int width = game.font.stringWidth("MMMM");
        String text = "ab&cd\nMMMMMMMMMM";
        String[] lines = (String[]) Phone.call(game, "wrapText",
                new Class<?>[] {String.class, int.class}, text, width);
        assertEquals("ab", lines[0]);
        assertEquals("cd", lines[1]);
        StringBuilder joined = new StringBuilder();
        for (String line : lines) {
            assertTrue(line, game.font.stringWidth(line) <= width);
            joined.append(line);
        }
        assertEquals("abcdMMMMMMMMMM", joined.toString());
    }

    @Test
    public void timeBonusIsTimeLeftOver36ClampedToFifty() throws Exception {
        // The test expects 20 for 100 and 50 for 252.
        Phone.set(game, "timeLeft", 100);
        assertEquals(20, Phone.call(game, "getTimeBonus", new Class<?>[0]));
        Phone.set(game, "timeLeft", 252);
        assertEquals(50, Phone.call(game, "getTimeBonus", new Class<?>[0]));
    }

    @Test
    public void everyStageKeepsStartAndTopCornersFreeAndItsRouteClearsIt() throws Exception {
        // The stage's most tiles, an upper bound for the board startStage lays.
        byte[] counts = (byte[]) Phone.get(game, "stageTileCounts");
        Phone.set(game, "demoMode", 0);
        for (int stage = 0; stage < 24; stage++) {
            Phone.set(game, "stage", stage);
            Phone.call(game, "startStage", new Class<?>[0]);
            byte[][] board = board();
            int x = cell("playerX"), y = cell("playerY");
            int tiles = tiles();
            assertTrue(tiles > 0 && tiles <= counts[stage]);
            // The OR is 0 only if the start cell and the four top-corner cells are all empty.
            assertEquals(0, board[x][y] | board[0][0] | board[1][0] | board[6][0] | board[7][0]);
            byte[] route = route();
            // Replays the route on the copy: each move must stop on a tile, which is then cleared,
            // once per tile.
            for (int i = 0; i < tiles; i++) {
                int stop = slide(board, x, y, route[i]);
                assertTrue("stage " + (stage + 1) + " move " + i + " stops on a tile", stop >= 0);
                x = stop / 8;
                y = stop % 8;
                board[x][y] = 0;
            }
        }
    }
}
