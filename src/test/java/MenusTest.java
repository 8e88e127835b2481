/*
 * Drives the title screen's menus by key presses. rowText reads a row's first line by reflection
 * from the menu's item TextBoxes. Besides the menus, these tests check that the mode is saved to
 * the record store and that help text is wrapped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** NEW GAME, OPTIONS and HELP of the title screen, in the running MIDlet. */
public class MenusTest extends MidletHarness {

    private static String rowText(int row) throws Exception {
        TextBox[] items = (TextBox[]) field(menu(), "items");
        return ((String[]) field(items[row], "lines"))[0];
    }

    @Test
    public void newGameModeCyclesAndIsSavedByBackAndStart() throws Exception {
        toMainMenuItem(1);
        press(FIRE);
        assertEquals(22, screenId());
        // Mode rows are padded to 15 characters, so the value stays right-aligned.
        assertEquals("MODE   <NORMAL>", rowText(1));
        press(DOWN);
        // RIGHT and FIRE step the difficulty down with wrap-around and LEFT steps it up: 1 → 0,
        // then 0 → 2, then 2 → 0.
        press(RIGHT);
        assertEquals("MODE <ORIGINAL>", rowText(1));
        press(FIRE);
        assertEquals("MODE     <EASY>", rowText(1));
        press(LEFT);
        assertEquals("MODE <ORIGINAL>", rowText(1));
        press(RIGHT_SOFT);
        assertEquals(21, screenId());
        // Going back keeps the ORIGINAL choice, 0.
        assertEquals(0, SystemData.difficulty);

        // Resetting the value in memory means the reopened screen can only show ORIGINAL by
        // reading it back from the store.
        SystemData.difficulty = 1;
        press(FIRE);
        assertEquals("the saved mode comes back from the record store", "MODE <ORIGINAL>", rowText(1));
        // LEFT moves ORIGINAL to NORMAL, then UP and FIRE start the game with it.
        press(DOWN);
        press(LEFT);
        press(UP);
        press(FIRE);
        waitUntil("the game screen", () -> screen() instanceof GameScreen, 5000);
        assertEquals(1, SystemData.difficulty);
        // Overwriting the value and loading again proves that the store now holds 1.
        SystemData.difficulty = 2;
        SystemData.settingsStore.load();
        assertEquals(1, SystemData.difficulty);
    }

    @Test
    public void optionsToggleSoundAndVibrationWithFireArrowsStarAndPound() throws Exception {
        toTitle();
        boolean sound = SystemData.soundOn;
        boolean vibration = SystemData.vibrationOn;
        press(STAR);
        assertEquals(!sound, SystemData.soundOn);
        press(POUND);
        assertEquals(!vibration, SystemData.vibrationOn);
        press(LEFT_SOFT);
        // Two DOWNs from the top reach OPTIONS.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(23, screenId());
        assertEquals(sound ? "SOUND  [*]    <OFF>" : "SOUND  [*]     <ON>", rowText(0));
        press(FIRE);
        assertEquals(sound, SystemData.soundOn);
        assertEquals(sound ? "SOUND  [*]     <ON>" : "SOUND  [*]    <OFF>", rowText(0));
        press(DOWN);
        // RIGHT on the vibration row undoes the earlier # press.
        press(RIGHT);
        assertEquals(vibration, SystemData.vibrationOn);
        assertEquals(vibration ? "VIBRATION [#]  <ON>" : "VIBRATION [#] <OFF>", rowText(1));
        press(POUND);
        assertEquals(!vibration, SystemData.vibrationOn);
        assertEquals(vibration ? "VIBRATION [#] <OFF>" : "VIBRATION [#]  <ON>", rowText(1));
    }

    @Test
    public void helpOpensTopicsScrollsAndGoesBackToTheList() throws Exception {
        toMainMenuItem(3);
        press(FIRE);
        assertEquals(25, screenId());
        press(UP);
        // UP on the first topic wraps to the last of the six.
        assertEquals("the list wraps to its last topic", 5, menu().getSelectedIndex());
        press(FIRE);
        assertEquals(26, screenId());
        String[] lines = (String[]) field(menu(), "optionLabels");
        assertEquals("1.0.0", lines[lines.length - 1]);
        assertEquals("Back", rightLabel());

        press(RIGHT_SOFT);
        // Three UPs from topic 5 reach topic 2, RULES.
        press(UP);
        press(UP);
        press(UP);
        press(FIRE);
        assertEquals("RULES", ((String[]) field(((TextBox[]) field(menu(), "items"))[0], "lines"))[0]);
        hold(DOWN, 30);
        int last = menu().getSelectedIndex();
        assertTrue("held down keeps scrolling", last > 2);
        press(DOWN);
        // DOWN at the end leaves the selection where it was.
        assertEquals("scrolling stops at the end", last, menu().getSelectedIndex());
        press(RIGHT_SOFT);
        assertEquals(25, screenId());
        assertEquals(2, menu().getSelectedIndex());
    }

    @Test
    public void helpTextWrapsToItsWidthAndBreaksAtBr() throws Exception {
        startMidlet();
        // Wraps with font -3 at 122 px. The result pairs the lines with a centred flag for each
        // line.
        Object[] wrapped = GameFont.wrapText(-3, new String[] {
            "A long paragraph of help text that cannot fit in one line of the screen.", "<BR><BR>1.0.0" }, 122);
        String[] lines = (String[]) wrapped[0];
        int[] centred = (int[]) wrapped[1];
        assertTrue(lines.length >= 4);
        for (int i = 0; i < lines.length - 2; ++i) {
            assertTrue(lines[i], GameFont.stringWidth(-3, lines[i]) <= 122 && lines[i].length() > 0);
            assertEquals(0, centred[i]);
        }
        // "<BR><BR>" gives an empty line, and the text after it comes out centred.
        assertEquals("", lines[lines.length - 2]);
        assertEquals("1.0.0", lines[lines.length - 1]);
        assertEquals(1, centred[lines.length - 1]);
    }
}
