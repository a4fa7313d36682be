/*
 * Wins a battle against enemy 8 with a kill count of 7: both enemies are left 10 hp, so one shot
 * each kills them, one in the top row from lane 1 and one in the bottom row from lane 13. The won
 * battle brings the count to 10, which raises the character level and hit points, and play returns
 * to the map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class WinTest {

    @Test
    public void killingAllEnemiesCountsKillsAndReturnsToTheMap() {
        final GameScreen game = GameDriver.startAtMenu();
        GameDriver.newGame();
        game.killCount[0] = 7;
        GameDriver.battle();
        game.enemyHp[0] = 10;
        game.enemyHp[2] = 10;
        GameDriver.press(GameDriver.UP, () -> game.lane == 1);
        // One shot of 10 takes enemy 0 from 10 to 0.
        GameDriver.press(GameDriver.FIRE, () -> game.enemyHp[0] == 0);
        GameDriver.press(GameDriver.DOWN, () -> game.lane == 7);
        // Two steps down, 1 to 7 to 13, reach the bottom row.
        GameDriver.press(GameDriver.DOWN, () -> game.lane == 13);
        GameDriver.press(GameDriver.FIRE, () -> game.levelWon);
        GameDriver.await("the map again", () -> !game.inBattle && !game.levelWon);
        assertEquals(103, GameDriver.state());
        // Three kills a won battle: the tenth raises the character level and the hit points.
        assertEquals(10, game.killCount[0]);
        assertEquals(2, game.characterLevel[0]);
        assertEquals(100, game.maxHp);
        assertEquals(100, game.hp);
        // frame restarts at 0 on the map.
        assertEquals(0, game.frame);
        GameDriver.rolls(0);
        // With rolls of 0 the next step stays on the map.
        GameDriver.step(GameDriver.UP);
        assertFalse(game.inBattle);
    }
}
