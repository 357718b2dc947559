package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import unnamed.GameCanvas;

/**
 * Runs the real MIDlet in the headless emulator, once per test JVM, and plays it: frames are
 * drawn by the test, keys go in through the canvas.
 */
public final class Game {

    /**
     * Raw key codes handed straight to keyPressed. Digits go in as their characters through type.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7;

    public static GameCanvas canvas;

    private static Graphics graphics;

    private Game() {
    }

    /** Starts the MIDlet with the given JAD (if not yet started) and returns its canvas. */
    public static synchronized GameCanvas start(final String jad) throws InterruptedException {
        // Only the first call starts the emulator. Later calls, whatever their JAD, return the
        // same canvas.
        if (canvas == null) {
            Thread host = new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--propertiesjad", jad,
                            "game.Pinball"});
                }
            });
            // A daemon thread, so the emulator does not keep the JVM alive after the tests.
            host.setDaemon(true);
            host.start();
            // Waits with no time limit until the MIDlet has built its canvas.
            while (Pinball.instance == null || Pinball.instance.gameCanvas == null) {
                Thread.sleep(20);
            }
            canvas = Pinball.instance.gameCanvas;
            // An off-screen 240 by 320 image that the test draws its frames into.
            graphics = Image.createImage(240, 320).getGraphics();
        }
        return canvas;
    }

    public static GameCanvas start() throws InterruptedException {
        return start("Pinball.jad");
    }

    public static void frames(final int n) {
        for (int i = 0; i < n; i++) {
            // the loading screen is drawn by the game's own repaint thread
            if (canvas.screenState != 4) {
                canvas.paint(graphics);
            }
        }
    }

    public static void press(final int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    public static void type(final String digits) {
        for (int i = 0; i < digits.length(); i++) {
            // A digit character is its own key code, as with Canvas.KEY_NUM0 to KEY_NUM9.
            press(digits.charAt(i));
        }
    }

    public interface Condition {
        boolean holds();
    }

    /** Draws frames until the condition holds; false if it never does within max frames. */
    public static boolean until(final Condition condition, final int max) throws InterruptedException {
        for (int i = 0; i < max; i++) {
            if (condition.holds()) {
                return true;
            }
            frames(1);
            // lets the game's own threads (loading, ball drag) run
            Thread.sleep(2);
        }
        // Checks once more after the last frame.
        return condition.holds();
    }

    /** From a fresh start to the main menu, answering the sound question. */
    public static GameCanvas toMainMenu(final boolean sound) throws InterruptedException {
        start();
        if (!until(() -> canvas.screenState == 9, 2000)) {
            throw new IllegalStateException("no sound question, screen " + canvas.screenState);
        }
        // SOFT_LEFT answers yes to sound, SOFT_RIGHT no.
        press(sound ? SOFT_LEFT : SOFT_RIGHT);
        press(FIRE);
        frames(1);
        return canvas;
    }

    /** Moves the main menu's cursor to an entry and selects it. */
    public static void select(final int entry) {
        // Loops for ever if the entry never gets the cursor.
        while (canvas.menuEntry != entry) {
            press(RIGHT);
        }
        press(FIRE);
        frames(1);
    }

    /** From the main menu to the table in attract mode. */
    public static void newGame() throws InterruptedException {
        select(0);
        if (!until(() -> canvas.screenState == 0 && canvas.playState == 9, 2000)) {
            throw new IllegalStateException("no table, screen " + canvas.screenState);
        }
    }

    /** From a fresh start to a ball in play that has passed the lane to the first city. */
    public static void play() throws InterruptedException {
        toMainMenu(false);
        newGame();
        launch();
        if (!until(() -> canvas.cityIndex == 0, 40)) {
            throw new IllegalStateException("the first city was not reached");
        }
    }

    /** From attract mode: ready, the launcher rises, then the ball is launched. */
    public static void launch() throws InterruptedException {
        press(FIRE);
        // The result of the wait is not checked. The second FIRE is pressed either way.
        until(() -> canvas.launcherReady, 200);
        press(FIRE);
        frames(1);
    }
}
