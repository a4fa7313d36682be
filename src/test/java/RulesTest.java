/*
 * Checks rules of save data, map files, kills and hits by setting GameScreen fields directly and
 * calling its methods, on the one game that waits on the main menu for the whole class. The game
 * keeps running meanwhile, so each test sets every field its rule reads and puts back any flag
 * that would change the game's state.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on, called on the started game while it waits on the main menu. */
public class RulesTest {

    static GameScreen game;

    @BeforeClass
    public static void start() {
        game = GameDriver.startAtMenu();
    }

    @Test
    public void saveStoreStartsAtZeroFlushesOnlyChangedSlotsAndKeepsThoseItCouldNotWrite() throws Exception {
        SaveStore store = new SaveStore();
        // A new store starts with twelve slots of 0.
        assertArrayEquals(new int[12], store.values);
        RecordStore records = RecordStore.openRecordStore("data0", false);
        // Slot i is record i + 1, kept as decimal text; record 6 is written behind the store's
        // back to show that flush leaves it alone.
        records.setRecord(6, "7".getBytes(), 0, 1);
        store.setInt(2, 42);
        store.flush();
        assertEquals("42", new String(records.getRecord(3)));
        assertEquals("slot 5 was not changed", "7", new String(records.getRecord(6)));
        SaveStore again = new SaveStore();
        assertEquals(42, again.values[2]);
        assertEquals(7, again.values[5]);
        // With this handle closed, the next flush fails to write, as asserted below; the slot
        // stays changed, so a flush after the store is reopened writes 9.
        records.closeRecordStore();
        again.setInt(4, 9);
        again.flush();
        records = RecordStore.openRecordStore("data0", false);
        assertEquals("the write failed", "0", new String(records.getRecord(5)));
        again.flush();
        assertEquals(9, new SaveStore().values[4]);
    }

    @Test
    public void mapFilesGiveRowsOfTwoDigitTileIds() {
        // Reading map 9 replaces the static TileMap.tiles; each two-digit field of a row becomes
        // one byte.
        new TileMap((byte) 9, 0, 0);
        assertArrayEquals(new byte[][]{{7, 10, 63}, {12, 3, 1}}, TileMap.tiles);
    }

    /**
     * Sets the kill count to count and calls addKill, which adds one kill; maxHp is set to 80 each
     * time, so any other value shows it was recomputed.
     */
    void kill(int count, int characterLevel, int hp) {
        game.level = 1;
        game.killCount[0] = count;
        game.characterLevel[0] = characterLevel;
        game.hp = hp;
        game.maxHp = 80;
        game.addKill();
    }

    @Test
    public void everyTenthKillUpToFiftyRaisesTheCharacterLevelAndHitPoints() {
        // The 10th kill raises level 1 to 2 and fills hp to the new maximum, 100.
        kill(9, 1, 30);
        assertEquals(2, game.characterLevel[0]);
        assertEquals(100, game.hp);
        assertEquals(100, game.maxHp);
        // The 11th kill changes nothing, so hp stays 30.
        kill(10, 2, 30);
        assertEquals(30, game.hp);
        // The 40th kill gives level 5 with a maximum of 160; both maxima fit 60 + 20 × level.
        kill(39, 4, 30);
        assertEquals(5, game.characterLevel[0]);
        assertEquals(160, game.maxHp);
        // The 50th kill cannot raise level 5, but still fills hp to 160.
        kill(49, 5, 30);
        assertEquals(5, game.characterLevel[0]);
        assertEquals(160, game.hp);
        // The 60th kill does nothing at all, leaving the maximum at the 80 set above.
        kill(59, 5, 30);
        assertEquals(5, game.characterLevel[0]);
        assertEquals(30, game.hp);
        assertEquals(80, game.maxHp);
    }

    /** One enemy projectile from slot 1 in row y against the hero in lane 7 (x 40, y 225). */
    int hit(int enemyId, int stage, int x, int y, int hp) {
        game.lane = 7;
        game.updateLane();
        game.enemyId = enemyId;
        game.stage = stage;
        game.enemyCells[1] = 10;
        game.projectileX[1] = x;
        game.projectileY[1] = y;
        game.playerHit = false;
        game.hp = hp;
        game.checkPlayerHits();
        return game.hp;
    }

    @Test
    public void enemyShotsHurtByEnemyAndTheLastHitLoses() {
        // Damage depends on the enemy: 3 from enemies 4 and 57, 7 from 56, 58 and 59.
        assertEquals(77, hit(4, 1, 40, 229, 80));
        assertEquals("a hit consumes the shot", 0, game.projectileX[1]);
        assertEquals(73, hit(56, 1, 40, 229, 80));
        assertEquals(77, hit(57, 1, 40, 229, 80));
        assertEquals(73, hit(58, 1, 40, 229, 80));
        assertEquals(73, hit(59, 1, 40, 229, 80));
        // A shot 40 pixels higher, y 189, is in another row and misses.
        assertEquals("another row", 80, hit(4, 1, 40, 189, 80));
        assertEquals("a boss's special hits any row", 65, hit(57, 2, 50, 189, 80));
        assertEquals("and stays", 50, game.projectileX[1]);
        assertEquals("only a boss has it", 80, hit(4, 2, 50, 189, 80));
        assertFalse(game.gameOver);
        // A hit of 3 on 2 hp leaves 0, not -1, and ends the game at the hero's position.
        assertEquals(0, hit(4, 1, 40, 229, 2));
        assertTrue(game.gameOver);
        assertEquals(40, game.deathX);
        assertEquals(225, game.deathY);
        // The running game is shared with the class's other tests, so the flag is put back.
        game.gameOver = false;
    }
}
