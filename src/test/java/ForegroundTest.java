/*
 * Hides the game behind a Form, as an incoming call would, then shows it again, checking that play
 * pauses, drawing stops while hidden and resumes once shown.
 */
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class ForegroundTest {

    @Test
    public void leavingTheForegroundPausesPlayAndComingBackDrawsAgain() throws Exception {
        final GameScreen game = GameDriver.startAtMenu();
        GameDriver.newGame();
        Display display = Display.getDisplay(GameMIDlet.instance);
        // Making another displayable current takes the canvas off the screen, which is what sets
        // hidden and pauseRequested.
        display.setCurrent(new Form("call"));
        GameDriver.await("the game hidden", () -> game.hidden && game.pauseRequested);
        assertFalse(game.drawing);
        Thread.sleep(1000); // long enough for the JIT to compile the run loop while it waits
        display.setCurrent(game);
        GameDriver.await("the game shown", () -> !game.hidden && game.drawing);
        // Drawing goes on: the pause overlay is painted, so the right soft key can take it away.
        GameDriver.press(GameDriver.SOFT_RIGHT, () -> !game.pauseRequested);
    }
}
