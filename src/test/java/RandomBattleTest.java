/*
 * Starts a battle from the map with a fixed roll and checks the enemy chosen, the unloading of the
 * map and the board laid out after the intro.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RandomBattleTest {

    @Test
    public void aStepStartsABattleWithThePatternOfTheRolledEnemy() {
        GameScreen game = GameDriver.startAtMenu();
        GameDriver.newGame();
        // A roll of 4 starts a battle; 64 % 56 makes it enemy 8.
        GameDriver.rolls(64);
        GameDriver.press(GameDriver.UP, () -> game.inBattle);
        assertEquals(8, game.enemyId);
        // The step that starts a battle leaves the hero where it was.
        assertEquals("no step is taken", 260, game.heroY);
        GameDriver.await("the overworld gives way", () -> game.frame > 27);
        // Past frame 27 the map's tile images have been released.
        assertNull(game.map.tileImages[0]);
        GameDriver.awaitFight();
        // Slot 1 is empty, cell 0 with hp 0; enemies stand in cells 4 and 16.
        assertArrayEquals(new int[]{4, 0, 16}, game.enemyCells);
        assertArrayEquals(new int[]{130, 0, 150}, game.enemyHp);
        assertEquals(true, game.controlsEnabled);
    }
}
