/*
 * Checks the main menu's five items and the screens they open. One game runs for the whole class,
 * so every test first moves the cursor itself with menuItem and must leave the game on the main
 * menu (102) for the next one.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu and the screens it opens; each test starts and ends on the main menu. */
public class MenuTest {

    @BeforeClass
    public static void start() {
        GameDriver.startAtMenu();
    }

    /**
     * The cursor is a private byte field of GameScreen.
     */
    byte cursor() {
        return (Byte) GameDriver.field("mainMenuCursor");
    }

    @Test
    public void cursorMovesOverFiveItemsAndWraps() {
        GameDriver.menuItem(0);
        // From item 0, UP wraps to 4; then RIGHT and LEFT step like DOWN and UP, wrapping both
        // ways.
        GameDriver.press(GameDriver.UP, () -> cursor() == 4);
        GameDriver.press(GameDriver.RIGHT, () -> cursor() == 0);
        GameDriver.press(GameDriver.LEFT, () -> cursor() == 4);
        GameDriver.press(GameDriver.DOWN, () -> cursor() == 0);
    }

    @Test
    public void continueWithNoSaveShowsTheNoSaveScreen() {
        GameDriver.menuItem(1);
        GameDriver.press(GameDriver.FIRE, () -> GameDriver.state() == 150);
        // Chapter stays 0, so nothing was loaded.
        assertEquals(0, GameDriver.game.chapter);
        GameDriver.press(GameDriver.SOFT_RIGHT, () -> GameDriver.state() == 102);
    }

    @Test
    public void optionsOpenIntroHelpAndControlsAndGoBack() {
        GameScreen game = GameDriver.game;
        GameDriver.menuItem(2);
        // The options screen opens on the left soft key, not on FIRE.
        GameDriver.press(GameDriver.SOFT_LEFT, () -> GameDriver.state() == 105);
        int[] screens = {115, 116, 117};
        for (int i = 0; i < 3; i++) {
            final int screen = screens[i];
            // Option i opens screen 115 + i; the right soft key returns to the options screen.
            GameDriver.press(GameDriver.FIRE, () -> GameDriver.state() == screen);
            GameDriver.press(GameDriver.SOFT_RIGHT, () -> GameDriver.state() == 105);
            // After the third option DOWN wraps to 0, and the UP below wraps from 0 to 2.
            final int next = (i + 1) % 3;
            GameDriver.press(GameDriver.DOWN, () -> game.optionIndex == next);
        }
        GameDriver.press(GameDriver.UP, () -> game.optionIndex == 2);
        GameDriver.press(GameDriver.SOFT_RIGHT, () -> GameDriver.state() == 102);
    }

    @Test
    public void aboutShowsTheCreditsAndGoesBack() {
        GameDriver.menuItem(3);
        // FIRE on item 3 opens the credits screen, 107.
        GameDriver.press(GameDriver.FIRE, () -> GameDriver.state() == 107);
        GameDriver.press(GameDriver.SOFT_RIGHT, () -> GameDriver.state() == 102);
    }
}
