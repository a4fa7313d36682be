/*
 * Every test drives the game through these helpers, and all of them read the static game that
 * start sets, so start or startAtMenu must come first. Keys go to the emulated display through
 * MIDletBridge, and private fields of GameScreen are read by reflection. press, hold and await
 * poll a condition instead of sleeping a fixed time, and each fails the test after its own limit.
 * rolls replaces the game's Random, so whether a step starts a battle is fixed.
 */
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
    /**
     * Number keys are sent as their characters, such as '5', which are MIDP's KEY_NUM codes.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    /**
     * Shared by every helper; set once per JVM by start.
     */
    static GameScreen game;

    static GameScreen start() {
        // Runs MicroEmulator in this thread; with the system class loader the MIDlet's classes are
        // the same ones the test reads, so GameMIDlet.instance is visible here.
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

    /** From the main menu: a new game, its opening dialogue read to the end, then play. */
    static GameScreen newGame() {
        // FIRE acts on the item under the cursor, so this needs the main menu cursor on item 0,
        // new game.
        press(FIRE, () -> state() == 103 && dialogMode());
        readDialogue();
        return game;
    }

    /** Reads the dialogue shown, one key an entry, or a page of a long one, until it closes. */
    static void readDialogue() {
        while (dialogMode()) {
            // Captured as finals for the lambda; the loop ends when dialogMode turns false after
            // the last entry.
            final int entry = game.dialogIndex, scroll = game.dialogScroll;
            press(FIRE, () -> game.dialogIndex != entry || game.dialogScroll != scroll);
        }
    }

    /** Holds a key down, repeating as the device does, until done holds or millis pass. */
    static boolean hold(int key, BooleanSupplier done, long millis) {
        // The key is pressed once, sent again as a repeat about every 5 ms, and released at the
        // end, so the game sees one continuous hold.
        display().keyPressed(key);
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            display().keyRepeated(key);
            waitFor(done, 5);
        }
        display().keyReleased(key);
        // Callers that only want to hold for the whole time pass a condition that is never true
        // and ignore this result.
        return done.getAsBoolean();
    }

    /** One step of the hero: the key is held until the hero or the map has moved. */
    static void step(int key) {
        // The map offsets count too, because while the map scrolls the hero's screen position
        // stays put.
        final int x = game.heroX, y = game.heroY, ox = game.map.offsetX, oy = game.map.offsetY;
        press(key, () -> game.heroX != x || game.heroY != y || game.map.offsetX != ox || game.map.offsetY != oy);
    }

    /** Steps the hero in one direction until there, failing if a step is refused. */
    static void walk(int key, BooleanSupplier there) {
        // At most 60 steps, then the assertion reports a refused step or a target never reached.
        for (int i = 0; i < 60 && !there.getAsBoolean(); i++) {
            step(key);
        }
        assertTrue("hero did not get there", there.getAsBoolean());
    }

    /** Waits for a battle's intro to end, when the grid takes keys. */
    static void awaitFight() {
        await("battle intro", () -> game.inBattle && game.frame >= 42);
    }

    /** In play: one step up meets enemy 8, with enemies in the top and bottom rows; past the intro. */
    static void battle() {
        // 64 both starts a battle and makes the enemy 8, as RandomBattleTest asserts.
        rolls(64);
        press(UP, () -> game.inBattle);
        awaitFight();
    }

    /** Moves the cursor of the main menu to an item. */
    static void menuItem(final int item) {
        // Moves down one item at a time; the menu wraps over its five items, so any item is
        // reached within four moves.
        while ((Byte) field("mainMenuCursor") != item) {
            final byte from = (Byte) field("mainMenuCursor");
            press(DOWN, () -> (Byte) field("mainMenuCursor") != from);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key until done holds; the game drops keys while it cannot take them. */
    static void press(int key, BooleanSupplier done) {
        // Up to 50 tries of 200 ms, about 10 s, before failing; the key stays down until the
        // condition holds or the wait ends, then is released.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            display().keyPressed(key);
            waitFor(done, 200);
            display().keyReleased(key);
        }
        assertTrue("key " + key + " had no effect", done.getAsBoolean());
    }

    /** Sends one key press and release. */
    static void tap(int key) {
        // No wait and no check: used where a key must have no effect, or where the result is
        // awaited separately.
        display().keyPressed(key);
        display().keyReleased(key);
    }

    static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is tested before the clock, so one met at the deadline still counts; it is
        // polled every 2 ms.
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
        // 20 s is the limit for any awaited event.
        assertTrue("waited in vain for " + what, waitFor(condition, 20000));
    }

    /** Every call of nextInt() returns value: 4 starts a random battle on the next step, 0 never does. */
    static void rolls(final int value) {
        // Only the no-argument nextInt() is fixed; nextInt(int) and the other methods of Random
        // still draw random numbers.
        game.random = new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    static Object field(String name) {
        try {
            // getDeclaredField reaches private members of GameScreen only, not inherited ones; a
            // missing name becomes a RuntimeException.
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
