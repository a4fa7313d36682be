/*
 * Saves from the side menu, starts and abandons a new game, then continues from the main menu,
 * checking that the saved position, hit points, kills and level come back. Random battles are off
 * so the walk is not interrupted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SaveTest {

    @Test
    public void aSaveIsContinuedFromTheMainMenu() {
        final GameScreen game = GameDriver.startAtMenu();
        GameDriver.newGame();
        GameDriver.rolls(0);
        // Walks up until the map has scrolled to -40, which leaves the hero at y 156, then right
        // to x 40.
        GameDriver.walk(GameDriver.UP, () -> game.map.offsetY == -40);
        GameDriver.walk(GameDriver.RIGHT, () -> game.heroX == 40);
        game.killCount[0] = 12;
        game.characterLevel[0] = 2;
        game.hp = 55;

        // '5' opens the side menu; from item 0, UP wraps to item 2, save, and the left soft key
        // carries it out.
        GameDriver.press('5', () -> game.menuOpen);
        GameDriver.press(GameDriver.UP, () -> game.menuCursor == 2);
        GameDriver.press(GameDriver.SOFT_LEFT, () -> !game.menuOpen);
        // Slot 5 holds the kill count, read back from the record store by a new SaveStore.
        assertEquals(12, new SaveStore().values[5]);

        GameDriver.press(GameDriver.SOFT_LEFT, () -> GameDriver.state() == 104);
        GameDriver.press(GameDriver.DOWN, () -> (Byte) GameDriver.field("pauseCursor") == 1);
        GameDriver.press(GameDriver.DOWN, () -> (Byte) GameDriver.field("pauseCursor") == 2);
        GameDriver.press(GameDriver.FIRE, () -> GameDriver.state() == 102);
        // Starting over and leaving through the pause menu without saving shows the save survives
        // a new game; UP, UP reaches item 2 by wrapping from 0 through 3.
        GameDriver.newGame();
        GameDriver.press(GameDriver.SOFT_LEFT, () -> GameDriver.state() == 104);
        GameDriver.press(GameDriver.UP, () -> (Byte) GameDriver.field("pauseCursor") == 3);
        GameDriver.press(GameDriver.UP, () -> (Byte) GameDriver.field("pauseCursor") == 2);
        GameDriver.press(GameDriver.FIRE, () -> GameDriver.state() == 102);

        GameDriver.menuItem(1);
        GameDriver.press(GameDriver.FIRE, () -> GameDriver.state() == 103);
        assertEquals(1, game.chapter);
        assertEquals(1, game.level);
        assertEquals("40,156 0,-40", game.heroX + "," + game.heroY + " " + game.map.offsetX + "," + game.map.offsetY);
        assertEquals(55, game.hp);
        // Only the level was set, yet maxHp comes back as 100, the value level 2 gets in
        // RulesTest.
        assertEquals(100, game.maxHp);
        assertEquals(12, game.killCount[0]);
        assertEquals(2, game.characterLevel[0]);
        assertEquals(3, game.dialogIndex);
        assertEquals(0, game.stageIndex);
        // Play goes on from there.
        assertFalse(game.pauseRequested);
        GameDriver.step(GameDriver.UP);
    }
}
