/*
 * Walks a new game through its opening dialogue key by key and checks the state the first map
 * starts in. Entries 0 and 1 advance on one key each; entry 2 first scrolls, then closes the
 * dialogue.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void opensWithTheDialogueThenPlaysMapOneAtTheStart() {
        GameScreen game = GameDriver.startAtMenu();
        GameDriver.press(GameDriver.FIRE, () -> GameDriver.state() == 103);
        assertTrue(GameDriver.dialogMode());
        assertEquals(0, game.dialogIndex);
        GameDriver.press(GameDriver.FIRE, () -> game.dialogIndex == 1);
        GameDriver.press(GameDriver.FIRE, () -> game.dialogIndex == 2);
        // The long third entry scrolls on one key and closes on the next.
        GameDriver.press(GameDriver.FIRE, () -> game.dialogScroll == 7);
        assertTrue(GameDriver.dialogMode());
        GameDriver.press(GameDriver.FIRE, () -> !GameDriver.dialogMode());
        assertEquals(3, game.dialogIndex);
        // After the dialogue the game is in chapter 1 with the hero at 16,260 and the map scrolled
        // up by 64.
        assertEquals(1, game.chapter);
        assertEquals(16, game.heroX);
        assertEquals(260, game.heroY);
        assertEquals(0, game.map.offsetX);
        assertEquals(-64, game.map.offsetY);
        // tiles is indexed by row, then column, so this reads row 20, column 1 of the map loaded
        // now.
        assertEquals(3, TileMap.tiles[20][1]);
        assertFalse(game.inBattle);
    }
}
