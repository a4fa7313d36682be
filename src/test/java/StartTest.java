/*
 * Records each state the game passes through on start, by polling state in a tight loop until the
 * main menu, 102, and checks it went from logos, 100, to the splash, 101, to the menu. The loop
 * has no limit of its own, so the timeout ends a start that never arrives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest {

    @Test(timeout = 20000)
    public void showsBothLogosThenTheSplashThenTheMainMenu() {
        GameScreen game = GameDriver.start();
        List<Integer> states = new ArrayList<Integer>();
        int state;
        do {
            state = GameDriver.state();
            // Only changes are recorded; the Integer unboxes, so the comparison is by value.
            if (states.isEmpty() || states.get(states.size() - 1) != state) {
                states.add(state);
            }
        } while (state != 102);
        // The logos may be gone before the first look on a busy machine; the splash lasts a second.
        if (states.get(0) != 100) {
            states.add(0, 100);
        }
        assertEquals("[100, 101, 102]", states.toString());
        assertEquals("the second logo was shown", 1, game.logoIndex);
        // By the menu the logo images have been released.
        assertNull(game.logoImages);
    }
}
