import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The game's jobs, played on one running MIDlet through its canvas. */
public class GameTest {
    /** The key for each direction in moveQueue: 1 left, 2 right, 3 up, 4 down. */
    private static final int[] KEYS = {0, Phone.LEFT, Phone.RIGHT, Phone.UP, Phone.DOWN};

    private static GameScreen game;

    @BeforeClass
    public static void start() throws Exception {
        Phone.boot();
        Phone.press(Phone.SELECT);
        game = Phone.game;
        Phone.waitFor("the main menu", () -> game.screenState == 1 && game.cursor == 1);
    }

    /** Back to the main menu, as the phone's pauseApp takes a game there. */
    @Before
    public void home() throws Exception {
        if (game.screenState == 2)
            Startup.instance.pauseApp();
        game.menuPage = 0;
        game.drawMenu();
        Phone.waitFor("the main menu", () -> game.screenState == 1 && GameScreen.inputAction == 0);
    }

    private static int tiles() throws Exception {
        byte[][] board = (byte[][]) Phone.get(game, "boardGrid");
        int count = 0;
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++)
                if (board[x][y] != 0)
                    count++;
        return count;
    }

    private static void newGame() throws Exception {
        while (game.cursor != 1) {
            int cursor = game.cursor;
            Phone.press(Phone.DOWN);
            Phone.waitFor("the cursor to move", () -> game.cursor != cursor);
        }
        Phone.press(Phone.SELECT);
        Phone.waitFor("stage 1", () -> game.screenState == 2 && Phone.num("stage") == 0);
        Phone.nextFrame();
    }

    /** Presses a direction once the cat stands still, and waits until it stops on a tile or a wall. */
    private static void move(int direction) throws Exception {
        int before = tiles();
        Phone.press(KEYS[direction]);
        Phone.waitFor("the cat to stop", () -> tiles() < before || Phone.num("moveState") == 2);
        Phone.nextFrame();
    }

    @Test
    public void clearingStageOnePaysTheTimeBonusAndStartsStageTwo() throws Exception {
        newGame();
        int tiles = tiles();
        byte[] route = (byte[]) Phone.get(game, "moveQueue");
        for (int i = 0; Phone.num("moveState") == 0; i++)
            move(route[i]);
        assertEquals("cleared", 3, Phone.num("moveState"));
        assertTrue("time bonus paid", Phone.num("score") > 10 * tiles);
        Phone.waitFor("stage 2", () -> Phone.num("stage") == 1 && Phone.num("animTimer") == 0);
        assertEquals(0, Phone.num("moveState"));
    }
}
