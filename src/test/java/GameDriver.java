import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator in-process, as the phone does, and drives it with device key
 * codes sent through the display. One game per JVM: surefire gives each test class its own.
 */
class GameDriver {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static GameScreen game;

    static GameScreen start() {
        Headless.main(new String[]{"--appclassloader", "system",
                "--device", "org/microemu/device/large/device.xml", "GameMIDlet"});
        game = GameMIDlet.instance.gameCanvas;
        return game;
    }

    /** Starts the game and waits for the main menu, with play running faster than on a phone. */
    static GameScreen startAtMenu() {
        start();
        game.frameDelay = 10;
        await("main menu", () -> state() == 102);
        return game;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key until done holds; the game drops keys while it cannot take them. */
    static void press(int key, BooleanSupplier done) {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            display().keyPressed(key);
            waitFor(done, 200);
            display().keyReleased(key);
        }
        assertTrue("key " + key + " had no effect", done.getAsBoolean());
    }

    /** Sends one key press and release. */
    static void tap(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
    }

    static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return true;
    }

    static void await(String what, BooleanSupplier condition) {
        assertTrue("waited in vain for " + what, waitFor(condition, 20000));
    }

    /** Every call of nextInt() returns value: 4 starts a random battle on the next step, 0 never does. */
    static void rolls(final int value) {
        game.random = new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    static Object field(String name) {
        try {
            Field f = GameScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(game);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static int state() {
        return (Integer) field("state");
    }

    static boolean dialogMode() {
        return (Boolean) field("dialogMode");
    }
}
