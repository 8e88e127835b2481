/*
 * Checks pause, the host's pause, the in-game menu and the end dialogs through key presses.
 * assertClockStands waits ten frames and requires both the round's timeLeft and
 * SystemData.currentTime to be unchanged. Each path that stops the game uses it. The end-dialog
 * test also shows that a new game gets a fresh GameSettings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Pause, the host's pause, the in-game menu and the end dialogs, in the running MIDlet. */
public class InGameTest extends MidletHarness {

    /** Asserts that the round's clock and game clock stand still for a second. */
    private static void assertClockStands(GameSettings settings) throws Exception {
        long timeLeft = settings.timeLeft;
        long now = SystemData.currentTime;
        frames(10);
        assertEquals(timeLeft, settings.timeLeft);
        assertEquals(now, SystemData.currentTime);
    }

    @Test
    public void rightSoftKeyPausesAndResumes() throws Exception {
        GameSettings settings = startRound();
        calmGhosts();
        press(RIGHT_SOFT);
        assertTrue(settings.paused);
        assertEquals("Resume", rightLabel());
        // A paused round shows no left soft label.
        assertEquals(null, leftLabel());
        assertTrue("the PAUSED box is drawn", field(screen(), "pausedBox") != null);
        assertClockStands(settings);
        press(RIGHT_SOFT);
        assertFalse(settings.paused);
        assertEquals("Menu", leftLabel());
        long timeLeft = settings.timeLeft;
        // Within five frames of resuming, time runs again.
        frames(5);
        assertTrue(settings.timeLeft < timeLeft);
    }

    @Test
    public void hostPausePausesTheGameAndItsReturnRedrawsIt() throws Exception {
        GameSettings settings = startRound();
        calmGhosts();
        MIDletAccess access = MIDletBridge.getMIDletAccess(SystemData.midlet);
        // Calls pauseApp directly, as the host would.
        access.pauseApp();
        assertTrue(SystemData.paused);
        assertTrue(settings.paused);
        assertClockStands(settings);
        // Clears the queue so that the next check only sees what startApp queued.
        settings.drawQueue.removeAllElements();
        access.startApp();
        assertFalse(SystemData.paused);
        // Vector.contains uses equals, so a new Byte with value 12 matches one already in the
        // queue.
        assertTrue("a full redraw is queued", settings.drawQueue.contains(new Byte((byte) 12)));
        // The round stays paused after the host returns and waits for the right soft key.
        assertEquals("Resume", rightLabel());
        press(RIGHT_SOFT);
        assertFalse(settings.paused);
    }

    @Test
    public void inGameMenuBuysResumesAndKeepsItsTimeOffTheClock() throws Exception {
        GameSettings settings = startRound();
        calmGhosts();
        press(LEFT_SOFT);
        assertEquals(27, screenId());
        assertClockStands(settings);
        // FIRE on the first row issues the buy request for variant 0.
        assertEquals("http://localhost:8080/buy/0", requestAfter(FIRE));
        press(DOWN);
        // Sampled just before resuming, so the check covers only the time spent leaving the menu.
        long timeLeft = settings.timeLeft;
        press(FIRE);
        // -1 means no menu is open over the game.
        assertEquals(-1, screenId());
        assertEquals("Pause", rightLabel());
        assertTrue("no time was counted for the menu", timeLeft - settings.timeLeft < 500);
    }

    @Test
    public void inGameOptionsAndHelpAndTheStarAndPoundKeys() throws Exception {
        GameSettings settings = startRound();
        calmGhosts();
        boolean sound = SystemData.soundOn;
        press(STAR);
        assertEquals(!sound, SystemData.soundOn);
        boolean vibration = SystemData.vibrationOn;
        press(POUND);
        assertEquals(!vibration, SystemData.vibrationOn);
        press(LEFT_SOFT);
        // Row 2 opens OPTIONS (23), where FIRE toggles sound back to its first value.
        menu().selectItem(2);
        press(FIRE);
        assertEquals(23, screenId());
        press(FIRE);
        assertEquals(sound, SystemData.soundOn);
        press(RIGHT_SOFT);
        assertEquals(27, screenId());
        // Going back keeps the menu on the row it came from.
        assertEquals(2, menu().getSelectedIndex());
        press(DOWN);
        press(FIRE);
        assertEquals(25, screenId());
        press(FIRE);
        assertEquals(26, screenId());
        assertEquals("Back", rightLabel());
        press(RIGHT_SOFT);
        assertEquals(25, screenId());
        press(RIGHT_SOFT);
        assertEquals(27, screenId());
        assertEquals("back on HELP", 3, menu().getSelectedIndex());
        // The round's state stays 3 through all the menus.
        assertEquals(3, settings.state);
    }

    @Test
    public void endGameAsksAndYesReturnsToTheTitle() throws Exception {
        startRound();
        press(LEFT_SOFT);
        // Row 4 asks for confirmation (31). The right soft key cancels back to the menu, and the
        // left soft key confirms.
        menu().selectItem(4);
        press(FIRE);
        assertEquals(31, screenId());
        assertEquals("Yes", leftLabel());
        press(RIGHT_SOFT);
        assertEquals(27, screenId());
        menu().selectItem(4);
        press(FIRE);
        press(LEFT_SOFT);
        waitUntil("the title screen", () -> screen() instanceof TitleScreen && titleState() == 10, 5000);
    }

    @Test
    public void endDialogBuysOrGoesToTheChooserAndANewGameStartsAfresh() throws Exception {
        GameSettings first = startRound();
        // 100 ms left ends the round at once.
        first.timeLeft = 100;
        waitForEndDialog("the TIME UP dialog", 35, 5000);
        assertEquals("http://localhost:8080/buy/0", requestAfter(FIRE));
        assertEquals("http://localhost:8080/buy/0", requestAfter(RIGHT_SOFT));
        // Reads waveX before and after three frames to show the chase animation keeps running
        // behind the dialog.
        int wave = (Integer) field(screen(), "waveX");
        frames(3);
        assertTrue("the chase runs behind the dialog", wave != (Integer) field(screen(), "waveX"));
        press(LEFT_SOFT);
        waitUntil("the chooser", () -> screen() instanceof TitleScreen && screenId() == 34, 5000);
        GameSettings second = startRound();
        assertNotSame(first, second);
        // A new round starts with 3 lives and over 28 s left. A score of at most 20 allows two
        // dots eaten before the checks.
        assertEquals(3, second.lives);
        assertTrue(second.timeLeft > 28000L);
        assertTrue(second.score <= 20);
    }
}
