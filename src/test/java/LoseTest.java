/*
 * Lets enemy 8 win a battle: with hp set to 2, entering the top row puts the hero in line with
 * shots of 3, so one hit ends the game. The test then checks that the flags are reset on the main
 * menu and that a new game plays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class LoseTest {

    @Test
    public void losingAllHitPointsEndsAtTheMainMenu() {
        final GameScreen game = GameDriver.startAtMenu();
        GameDriver.newGame();
        GameDriver.battle();
        game.hp = 2;
        GameDriver.press(GameDriver.UP, () -> game.lane == 1);
        GameDriver.await("defeat", () -> game.gameOver);
        assertEquals(0, game.hp);
        GameDriver.await("main menu", () -> GameDriver.state() == 102);
        assertFalse(game.inGame);
        assertFalse(game.inBattle);
        assertFalse(game.gameOver);
        // The main menu takes keys, and a new game plays.
        GameDriver.rolls(0);
        GameDriver.newGame();
        GameDriver.step(GameDriver.UP);
    }
}
