/*
 * Drives the chooser, the title screen and the main menu's entries through key presses, then
 * checks the variant, screen ids, title states, soft key labels and the URLs the MIDlet asks the
 * host to open. Each test first walks back to its starting screen through the harness's helpers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The chooser, the title screen and the main menu's entries, in the running MIDlet. */
public class TitleScreensTest extends MidletHarness {

    @Test
    public void chooserSwitchesTheVariantAndOpensItsTitle() throws Exception {
        toChooser();
        assertEquals(0, SystemData.variant);
        // Moving the chooser's selection sets SystemData.variant at once. With two entries, a
        // second DOWN wraps from 1 back to 0.
        press(DOWN);
        assertEquals(1, SystemData.variant);
        assertEquals(1, menu().getSelectedIndex());
        press(DOWN);
        assertEquals(0, SystemData.variant);
        press(UP);
        // UP returns to entry 1 first, so FIRE opens the title screen for variant 1.
        press(FIRE);
        waitUntil("the title screen", () -> titleState() == 10, 3000);
        assertEquals(1, SystemData.variant);
        assertEquals("Menu", leftLabel());
    }

    @Test
    public void titlePromptBlinksAfterThreeIdleSecondsAndMenuOpensTheMainMenu() throws Exception {
        toTitle();
        // The prompt starts unblinking; it must blink within 4 s, that is after three idle
        // seconds.
        assertFalse((Boolean) field(screen(), "blink"));
        waitUntil("the blinking prompt", () -> (Boolean) field(screen(), "blink"), 4000);
        waitUntil("the blink off again", () -> !(Boolean) field(screen(), "blink"), 1000);
        press(LEFT_SOFT);
        assertEquals(21, screenId());
        assertEquals("Select", leftLabel());
        assertEquals("Back", rightLabel());
    }

    @Test
    public void buyOpensTheVariantsPurchasePageAndTheGameStaysUnpaid() throws Exception {
        toMainMenuItem(0);
        // The purchase URL depends on whichever variant is current.
        String expected = SystemData.variant == 0 ? "http://localhost:8080/buy/0" : "http://localhost:8080/buy/1";
        assertEquals(expected, requestAfter(FIRE));
        assertEquals(21, screenId());
        // Opening the page must not leave the canvas with its repaints paused.
        assertFalse(SystemData.gameCanvas.repaintPaused);
    }

    @Test
    public void playTheOtherVariantSwitchesVariantAndTitle() throws Exception {
        // Entry 4 switches the variant; the left soft key picks it and goes straight back to the
        // title screen.
        toMainMenuItem(4);
        int before = SystemData.variant;
        press(LEFT_SOFT);
        assertNotEquals(before, SystemData.variant);
        assertEquals(-1, screenId());
        assertEquals("Menu", leftLabel());
    }

    @Test
    public void moreGamesOpensTheExtrasPage() throws Exception {
        toMainMenuItem(5);
        assertTrue(requestAfter(FIRE).startsWith("http://wap.extras.example/"));
    }

    @Test
    public void quitOpensTheExitMenu() throws Exception {
        // Entry 6 is QUIT. FIRE opens screen 28 in title state 17, and its right soft key leads
        // back to the chooser.
        toMainMenuItem(6);
        press(FIRE);
        assertEquals(28, screenId());
        assertEquals(17, titleState());
        press(RIGHT_SOFT);
        waitUntil("the chooser", () -> screenId() == 34, 3000);
    }
}
