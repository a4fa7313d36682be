/*
 * Holds the arrow keys and checks how the hero walks: 8 pixels a step, stopped by a blocking tile.
 * On the way up and to the right, the hero walks to the middle of the screen, the map scrolls
 * until it reaches its edge, and then the hero walks on to the border. Random battles are off so
 * no step is cut short.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WalkTest {

    @Test
    public void heldDirectionWalksScrollsAtTheMiddleAndStopsAtBlockingTiles() {
        final GameScreen game = GameDriver.startAtMenu();
        GameDriver.newGame();
        GameDriver.rolls(0);

        // Right from (16,260): 8 px a frame while held, until the rock at tile (4,20).
        final List<Integer> xs = new ArrayList<Integer>();
        xs.add(game.heroX);
        // The condition never holds, so the key is held the whole 1500 ms; it records each new x.
        GameDriver.hold(GameDriver.RIGHT, () -> {
            if (xs.get(xs.size() - 1) != game.heroX) {
                xs.add(game.heroX);
            }
            return false;
        }, 1500);
        assertEquals("[16, 24, 32, 40, 48]", xs.toString());
        // The tile that stops the hero is not id 3, the tile id NewGameTest finds where play
        // starts.
        assertFalse(TileMap.tiles[20][4] == 3);

        // Up: the hero walks to the screen's middle, then the map scrolls down to its top edge,
        // then the hero walks on while above y 8.
        assertTrue(GameDriver.hold(GameDriver.UP, () -> game.map.offsetY == -32, 5000));
        assertEquals(156, game.heroY);
        assertTrue(GameDriver.hold(GameDriver.UP, () -> game.heroY == 4, 5000));
        // Holding on at the border moves nothing, as the asserts after it show.
        GameDriver.hold(GameDriver.UP, () -> false, 300);
        assertEquals(4, game.heroY);
        assertEquals(0, game.map.offsetY);

        // Right along the top: the map scrolls from x 120 to its limit, then the hero walks to 232.
        assertTrue(GameDriver.hold(GameDriver.RIGHT, () -> game.map.offsetX == -136, 5000));
        // While the map scrolls the hero stays at x 120; at offset -272 scrolling ends and the
        // hero walks on to 232.
        assertEquals(120, game.heroX);
        assertTrue(GameDriver.hold(GameDriver.RIGHT, () -> game.heroX == 232, 5000));
        GameDriver.hold(GameDriver.RIGHT, () -> false, 300);
        assertEquals(232, game.heroX);
        assertEquals(-272, game.map.offsetX);
        assertFalse(game.inBattle);
    }
}
