/*
 * Covers the in-game pause flow: the right soft key toggles a pause overlay, and the left soft key
 * opens the pause menu, state 104. Its four items are continue, help, main menu and quit. Each
 * item is chosen from a cursor read by reflection, and quitting is proven by MicroEmulator
 * reporting a different current MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {

    @Test
    public void rightSoftKeyPausesAndLeftSoftKeyOpensThePauseMenu() {
        final GameScreen game = GameDriver.startAtMenu();
        final MIDlet midlet = GameMIDlet.instance;
        GameDriver.newGame();
        GameDriver.press(GameDriver.SOFT_RIGHT, () -> game.pauseRequested);
        // The overlay shows for two paints before the same key takes it away.
        GameDriver.press(GameDriver.SOFT_RIGHT, () -> !game.pauseRequested);

        // Continue.
        GameDriver.press(GameDriver.SOFT_LEFT, () -> GameDriver.state() == 104);
        // inGame is false while the pause menu shows; continue sets it back.
        assertFalse(game.inGame);
        GameDriver.press(GameDriver.FIRE, () -> GameDriver.state() == 103 && game.inGame);

        // Help: the options screens, and back to the pause menu.
        GameDriver.press(GameDriver.SOFT_LEFT, () -> GameDriver.state() == 104);
        // The cursor starts at 0, continue; DOWN moves it to help.
        GameDriver.press(GameDriver.DOWN, () -> (Byte) GameDriver.field("pauseCursor") == 1);
        GameDriver.press(GameDriver.FIRE, () -> GameDriver.state() == 105);
        // Help opens the options screen, where FIRE shows its first screen, 115; each right soft
        // key goes back one screen.
        GameDriver.press(GameDriver.FIRE, () -> GameDriver.state() == 115);
        GameDriver.press(GameDriver.SOFT_RIGHT, () -> GameDriver.state() == 105);
        GameDriver.press(GameDriver.SOFT_RIGHT, () -> GameDriver.state() == 104);

        // Main menu, then a new game and quit.
        GameDriver.press(GameDriver.DOWN, () -> (Byte) GameDriver.field("pauseCursor") == 2);
        GameDriver.press(GameDriver.FIRE, () -> GameDriver.state() == 102);
        GameDriver.newGame();
        GameDriver.press(GameDriver.SOFT_LEFT, () -> GameDriver.state() == 104);
        // After the new game the cursor starts at 0, and UP wraps it to 3, quit.
        GameDriver.press(GameDriver.UP, () -> (Byte) GameDriver.field("pauseCursor") == 3);
        assertEquals(midlet, MIDletBridge.getCurrentMIDlet());
        // A single tap, since after quitting the MIDlet is gone and only its end is awaited.
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.await("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
