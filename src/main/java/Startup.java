/*
 * Builds and shows the canvas at construction and exposes a static instance so the canvas can open
 * URLs and exit; pausing returns a screenState 2 game to menu page 0, and destroying saves records
 * first.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Startup extends MIDlet {

    private Display display = Display.getDisplay(this);

    private SplashCanvas canvas;

    public Startup() {
        instance = this;

        canvas = new SplashCanvas(this);
        display.setCurrent(canvas);
    }

    protected void startApp() {
    }

    protected void pauseApp() {
        if (canvas.controller.screenState == 2) {
            canvas.controller.screenState = 1;
            canvas.controller.menuPage = 0;
            canvas.controller.drawMenu();
        }
    }

    protected void destroyApp(boolean unconditional) {
        canvas.controller.saveRecord();
        SplashCanvas.clearDisplay();
        notifyDestroyed();
    }

    /**
     * Calls destroyApp(true) and notifyDestroyed, then clears instance, so later reads of
     * Startup.instance get null.
     */
    public static void exit() {
        try {
            instance.destroyApp(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        instance.notifyDestroyed();
        instance = null;
    }

    static Startup instance;

}
