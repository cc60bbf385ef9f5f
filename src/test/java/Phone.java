import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Runs the MIDlet in MicroEmulator's headless mode, once per test JVM, and plays it through its
 * canvas with the key codes that SplashCanvas.keyPressed maps.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7;

    static SplashCanvas canvas;
    static GameScreen game;

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet as the phone does and waits for the title. */
    static synchronized void boot() throws Exception {
        if (canvas != null)
            return;
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "Startup"});
        waitFor("the MIDlet", () -> Startup.instance != null);
        canvas = (SplashCanvas) get(Startup.instance, "canvas");
        game = canvas.controller;
        waitFor("the title", () -> num(canvas, "stage") == -1);
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(2);
        }
    }

    /** Waits until the frame that runs now has ended, so that the next key reaches a new frame. */
    static void nextFrame() throws Exception {
        long frame = (Long) get(canvas, "lastFrameTime");
        waitFor("the next frame", () -> (Long) get(canvas, "lastFrameTime") != frame);
    }

    static void press(int key) {
        canvas.keyPressed(key);
    }

    static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static int num(Object owner, String name) throws Exception {
        return ((Number) get(owner, name)).intValue();
    }

    static int num(String name) throws Exception {
        return num(game, name);
    }
}
