/*
 * Runs in a JVM of its own, so Phone.boot starts a fresh MIDlet and the exit at the end stops
 * nothing else. Sorting by name runs a_ first to open the menu, and b_ then walks the prompts and
 * exits.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The MIDlet's start and end, in that order, in a JVM of its own. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest {

    @Test
    public void a_keyOnTitleOpensMainMenu() throws Exception {
        Phone.boot();
        Phone.canvas.keyPressed(Phone.SELECT);
        // The cursor on 新游戏: 继续游戏 is not offered without a game in progress.
        Phone.waitFor("the main menu on 新游戏", () -> Phone.game.screenState == 1
                && Phone.game.menuPage == 0 && Phone.game.cursor == 1);
    }

    @Test
    public void b_moreGamesAndExitComeBackOrEndTheMidletSavingTheRecord() throws Exception {
        GameScreen game = Phone.game;
        // Row 5 opens the 更多游戏 prompt on page 4, and RIGHT_SOFT goes back.
        Phone.choose(5);
        Phone.waitFor("the 更多游戏 prompt", () -> game.menuPage == 4);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu on 更多游戏", () -> game.menuPage == 0 && game.cursor == 5);

        Phone.choose(6);
        Phone.waitFor("是否退出游戏", () -> game.menuPage == 5);
        // LEFT_SOFT on the exit prompt cancels; RIGHT_SOFT goes on to page 7 and then ends the
        // MIDlet.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the main menu on 退出游戏", () -> game.menuPage == 0 && game.cursor == 6);

        // Turned off so the saved byte differs from the on value set before.
        Phone.set(game, "autoDemo", (byte) 0);
        Phone.choose(6);
        Phone.waitFor("是否退出游戏", () -> game.menuPage == 5);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("更多精彩游戏", () -> game.menuPage == 7);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the MIDlet to end", () -> Startup.instance == null);
        // Opened with false, so the store must already exist; byte 3 of the first record read back
        // holds the autoDemo setting.
        RecordStore store = RecordStore.openRecordStore("nekodat0", false);
        assertEquals("伶俐虫 off saved", 0, store.enumerateRecords(null, null, false).nextRecord()[3]);
    }
}
