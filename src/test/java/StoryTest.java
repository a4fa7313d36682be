/*
 * Plays the whole story with random battles off: it walks to each boss's spot, leaves the boss 10
 * hp so one shot of 10 wins, reads the dialogues in between and checks where each next level
 * starts. Each boss is entered by one more step from where walk stops, and the awaited state of
 * play is compared as one string, so a failure shows the expected position.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StoryTest {

    GameScreen game;

    /** One more step at the spot starts the boss fight, which the hero wins with one shot. */
    void beatBoss(int key, int enemyId) {
        // The step into the spot is what starts the fight; enemyId names the boss, 56 to 59.
        GameDriver.press(key, () -> game.inBattle);
        assertEquals(enemyId, game.enemyId);
        GameDriver.awaitFight();
        // The boss stands in slot 1.
        game.enemyHp[1] = 10;
        GameDriver.press(GameDriver.FIRE, () -> game.levelWon);
        // State 113 is the transition after a won level.
        GameDriver.await("the transition", () -> GameDriver.state() == 113);
    }

    void readDialogue(int first, int last) {
        GameDriver.await("dialogue " + first, () -> GameDriver.state() == 103 && GameDriver.dialogMode());
        assertEquals(first, game.dialogIndex);
        GameDriver.readDialogue();
        // dialogIndex ends one past the last entry read.
        assertEquals(last + 1, game.dialogIndex);
    }

    void awaitPlay(int chapter, int level, int heroX, int heroY, int offsetX, int offsetY) {
        final String expected = "chapter " + chapter + " level " + level + " at " + heroX + "," + heroY
                + " " + offsetX + "," + offsetY;
        // Also requires play, state 103, with no battle and no dialogue, so a match mid-transition
        // is not accepted.
        GameDriver.await(expected, () -> GameDriver.state() == 103 && !game.inBattle && !GameDriver.dialogMode()
                && expected.equals("chapter " + game.chapter + " level " + game.level + " at " + game.heroX + ","
                + game.heroY + " " + game.map.offsetX + "," + game.map.offsetY));
    }

    @Test
    public void eachBossIsWalkedToAndBeatenThroughTheThreeChapters() {
        game = GameDriver.startAtMenu();
        GameDriver.newGame();
        GameDriver.rolls(0);

        GameDriver.walk(GameDriver.UP, () -> game.heroY == 28 && game.map.offsetY == 0);
        GameDriver.walk(GameDriver.RIGHT, () -> game.heroX == 64);
        // Boss 56 ends chapter 1 level 1, followed by dialogue 3 to 4, then level 2 starts at
        // 96,96 with the map at -272,0.
        beatBoss(GameDriver.RIGHT, 56);
        readDialogue(3, 4);
        awaitPlay(1, 2, 96, 96, -272, 0);

        GameDriver.walk(GameDriver.UP, () -> game.heroY == 24);
        // Boss 57 leads straight to chapter 2, with no dialogue.
        beatBoss(GameDriver.UP, 57);
        awaitPlay(2, 1, 64, 212, 0, -64);

        GameDriver.walk(GameDriver.UP, () -> game.heroY == 12 && game.map.offsetY == 0);
        GameDriver.walk(GameDriver.LEFT, () -> game.heroX == 16);
        beatBoss(GameDriver.LEFT, 58);
        awaitPlay(2, 2, 96, 112, -224, -32);

        GameDriver.walk(GameDriver.LEFT, () -> game.heroX == 16 && game.map.offsetX == 0);
        GameDriver.walk(GameDriver.UP, () -> game.heroY == 16 && game.map.offsetY == 0);
        // Boss 58 is met twice, once in each level of chapter 2; the second time dialogue 5 to 8
        // leads to chapter 3.
        beatBoss(GameDriver.UP, 58);
        readDialogue(5, 8);
        awaitPlay(3, 1, 16, 292, 0, -48);

        GameDriver.walk(GameDriver.UP, () -> game.heroY == 108 && game.map.offsetY == 0);
        GameDriver.walk(GameDriver.RIGHT, () -> game.heroX == 112);
        // Boss 59 ends the story: entry 9 runs during the transition, and then the main menu
        // returns with no game in play.
        beatBoss(GameDriver.RIGHT, 59);
        assertEquals(9, game.dialogIndex);
        GameDriver.await("the closing dialogue", () -> GameDriver.state() == 113 && game.dialogPos > 30);
        GameDriver.await("the main menu", () -> GameDriver.state() == 102);
        assertFalse(game.inGame);
        GameDriver.newGame();
        // A new game still plays after the ending.
        GameDriver.step(GameDriver.UP);
    }
}
