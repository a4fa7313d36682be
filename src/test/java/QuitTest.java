/*
 * Chooses quit, item 4 on the main menu, and waits until MicroEmulator's current MIDlet is no
 * longer the game's.
 */
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

    @Test
    public void quitOnTheMainMenuEndsTheMIDlet() {
        GameDriver.startAtMenu();
        final MIDlet midlet = GameMIDlet.instance;
        GameDriver.menuItem(4);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.await("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
