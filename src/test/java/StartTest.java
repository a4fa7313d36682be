import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest {

    @Test(timeout = 20000)
    public void showsBothLogosThenTheSplashThenTheMainMenu() {
        GameScreen game = GameDriver.start();
        List<Integer> states = new ArrayList<Integer>();
        int logosSeen = 0;
        while (GameDriver.state() != 102) {
            int state = GameDriver.state();
            if (states.isEmpty() || states.get(states.size() - 1) != state) {
                states.add(state);
            }
            if (state == 100) {
                logosSeen |= 1 << game.logoIndex;
            }
        }
        states.add(102);
        assertEquals("[100, 101, 102]", states.toString());
        assertEquals("both logos shown", 3, logosSeen);
    }
}
