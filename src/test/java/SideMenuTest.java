/*
 * Opens the side menu with '5' twice: first the status and skill pages, then the map view, whose
 * scrolling must not move the hero. Character level 3 is set first, which decides how many skills
 * can be chosen.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SideMenuTest {

    @Test
    public void fiveOpensTheStatusAndSkillScreenAndTheMapView() {
        final GameScreen game = GameDriver.startAtMenu();
        GameDriver.newGame();
        game.characterLevel[0] = 3;

        // Status and skills: two pages, up and down choose among the learnt skills.
        GameDriver.press('5', () -> game.menuOpen);
        // Item 0 opens on the left soft key and gives state 111.
        GameDriver.press(GameDriver.SOFT_LEFT, () -> GameDriver.state() == 111);
        GameDriver.press(GameDriver.RIGHT, () -> game.skillView == 1);
        // skillLevels[0] follows the chosen skill; at level 3 it goes up to 2, and the DOWN tapped
        // at 2 leaves it there, since the UP then gives 1.
        GameDriver.press(GameDriver.DOWN, () -> game.skillLevels[0] == 1);
        GameDriver.press(GameDriver.DOWN, () -> game.skillLevels[0] == 2);
        GameDriver.tap(GameDriver.DOWN);
        GameDriver.press(GameDriver.UP, () -> game.skillLevels[0] == 1);
        GameDriver.press(GameDriver.LEFT, () -> game.skillView == 0);
        GameDriver.press(GameDriver.SOFT_RIGHT, () -> GameDriver.state() == 103);

        // The map view scrolls with the arrows and puts the offsets back on leaving.
        GameDriver.press('5', () -> game.menuOpen);
        GameDriver.press(GameDriver.DOWN, () -> game.menuCursor == 1);
        // The map view, item 1, opens on '5' instead.
        GameDriver.press('5', () -> GameDriver.state() == 112);
        // Held keys scroll the view to its limits, right to -272 and up to 0.
        GameDriver.hold(GameDriver.RIGHT, () -> game.map.offsetX == -272, 5000);
        GameDriver.hold(GameDriver.UP, () -> game.map.offsetY == 0, 5000);
        assertEquals(-272, game.map.offsetX);
        assertEquals(0, game.map.offsetY);
        GameDriver.press(GameDriver.SOFT_RIGHT, () -> GameDriver.state() == 103);
        // The offsets are put back a little after the state changes, hence the wait.
        GameDriver.await("the offsets back", () -> game.map.offsetX == 0 && game.map.offsetY == -64);
        assertEquals(16, game.heroX);
        assertEquals(260, game.heroY);
    }
}
