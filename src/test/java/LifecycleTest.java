import org.junit.Test;

public class LifecycleTest {

    @Test
    public void keyOnTitleOpensMainMenu() throws Exception {
        Phone.boot();
        Phone.press(Phone.SELECT);
        // The cursor on 新游戏: 继续游戏 is not offered without a game in progress.
        Phone.waitFor("the main menu on 新游戏", () -> Phone.game.screenState == 1
                && Phone.game.menuPage == 0 && Phone.game.cursor == 1);
    }
}
