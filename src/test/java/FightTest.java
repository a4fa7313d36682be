/*
 * Fights enemy 8 through GameDriver: a refused cast, moves to each edge of the grid, a shot, enemy
 * fire and a heal. The lanes asserted show the grid: a step is 1 within a row and 6 between rows,
 * and lanes 0–2, 6–8 and 12–14 are reachable.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class FightTest {

    @Test
    public void theHeroMovesOnTheGridShootsCastsAndIsHit() throws Exception {
        final GameScreen game = GameDriver.startAtMenu();
        GameDriver.newGame();
        game.characterLevel[0] = 2;
        GameDriver.battle();

        // No beat charged yet: 3 casts nothing.
        GameDriver.tap('3');
        // tap does not retry, so the sleep gives the game loop time to act on the key before
        // casting is checked.
        Thread.sleep(50);
        assertFalse(game.casting);

        // The grid's edges: each key that would leave it is taken and does nothing.
        GameDriver.press(GameDriver.RIGHT, () -> game.lane == 8);
        // The edge key is sent once, unchecked; the next press, DOWN to 14, can only succeed if
        // the lane stayed 8, since 8 + 6 = 14.
        GameDriver.tap(GameDriver.RIGHT);
        GameDriver.press(GameDriver.DOWN, () -> game.lane == 14);
        GameDriver.tap(GameDriver.DOWN);
        GameDriver.press(GameDriver.LEFT, () -> game.lane == 13);
        GameDriver.press(GameDriver.LEFT, () -> game.lane == 12);
        GameDriver.tap(GameDriver.LEFT);
        GameDriver.press(GameDriver.UP, () -> game.lane == 6);
        GameDriver.press('8', () -> game.lane == 12);
        GameDriver.press('2', () -> game.lane == 6);
        GameDriver.press(GameDriver.UP, () -> game.lane == 0);
        GameDriver.tap(GameDriver.UP);
        GameDriver.press('6', () -> game.lane == 1);

        // In the top row: a shot takes 10 from the enemy there, and its shots take 3.
        GameDriver.press('1', () -> game.enemyHp[0] == 120);
        // Several shots may land before this check, so any loss in steps of 3 passes.
        GameDriver.await("a hit on the hero", () -> game.hp < 80 && (80 - game.hp) % 3 == 0);
        // A shot only hits the hero in its own row, so leaving the top row lets hp after the heal
        // be checked as exactly 80.
        GameDriver.press(GameDriver.DOWN, () -> game.lane == 7);

        // Two charged beats cast skill 2, which heals up to the maximum.
        GameDriver.await("two beats", () -> game.beatCount == 2);
        GameDriver.press('3', () -> game.casting);
        assertEquals(2, game.activeSkill);
        GameDriver.await("the heal", () -> !game.casting);
        assertEquals(80, game.hp);
        assertEquals(120, game.enemyHp[0]);
        assertEquals(150, game.enemyHp[2]);
    }
}
