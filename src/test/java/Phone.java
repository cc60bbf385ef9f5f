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
    /** The thread that runs SplashCanvas.run, a frame each turn. */
    private static Thread frames;

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet as the phone does and waits for the title. */
    static synchronized void boot() throws Exception {
        // Later calls return at once, so every test class in one JVM shares one MIDlet.
        if (canvas != null)
            return;
        // The system class loader makes Startup the same class the tests see, so Startup.instance
        // and the other statics are shared.
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "Startup"});
        waitFor("the MIDlet", () -> Startup.instance != null);
        canvas = (SplashCanvas) get(Startup.instance, "canvas");
        game = canvas.controller;
        // The canvas stage -1 marks the title.
        waitFor("the title", () -> num(canvas, "stage") == -1);
        // betweenFrames watches the frame thread. The only way to find that thread is by
        // SplashCanvas.run in its stack.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (frameOf(thread.getStackTrace()) >= 0)
                frames = thread;
    }

    /** Where SplashCanvas.run stands in a thread's stack, or -1. */
    private static int frameOf(StackTraceElement[] stack) {
        for (int i = 0; i < stack.length; i++)
            if (stack[i].getClassName().equals("SplashCanvas") && stack[i].getMethodName().equals("run"))
                return i;
        return -1;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // Polls every 2 ms for up to 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(2);
        }
    }

    /**
     * Waits until the frame loop sleeps between two frames, so that what the last frame did is
     * done and a key now reaches the next frame's update.
     */
    static void betweenFrames() throws Exception {
        waitFor("a pause between frames", () -> {
            StackTraceElement[] stack = frames.getStackTrace();
            int run = frameOf(stack);
            // run > 0 keeps stack[run - 1] in range. sleep directly above run means no frame is
            // being drawn or updated.
            return run > 0 && stack[run - 1].getMethodName().equals("sleep");
        });
    }

    /** Presses a key between two frames, as a player's key comes in. */
    static void press(int key) throws Exception {
        betweenFrames();
        // keyPressed runs on the test thread. It does not wait for a frame.
        canvas.keyPressed(key);
    }

    /** Moves the menu cursor down to a row and selects it. */
    static void choose(int row) throws Exception {
        // Moves only down, so rows above the cursor are reached by wrapping. Each press waits for
        // the cursor to move, so keys never pile up.
        while (game.cursor != row) {
            int cursor = game.cursor;
            press(DOWN);
            waitFor("the cursor to move", () -> game.cursor != cursor);
        }
        press(SELECT);
    }

    static Object get(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared in the owner's own class, not in its
        // superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    static int num(Object owner, String name) throws Exception {
        // Works for any numeric field, widened or cut to an int.
        return ((Number) get(owner, name)).intValue();
    }

    static int num(String name) throws Exception {
        return num(game, name);
    }

    static Object call(Object owner, String name, Class<?>[] types, Object... args) throws Exception {
        Method method = owner.getClass().getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(owner, args);
    }
}
