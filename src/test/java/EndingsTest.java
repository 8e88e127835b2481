/*
 * Drives a round to each of its two endings. dialogText reads the end dialog's wrapped lines by
 * reflection and joins them with spaces.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The round's ends: time up, and the board cleared. */
public class EndingsTest extends MidletHarness {

    private static String dialogText() throws Exception {
        return String.join(" ", (String[]) field(field(screen(), "dialog"), "lines"));
    }

    @Test
    public void roundEndsInTimeUpWhenTheClockRunsOut() throws Exception {
        GameSettings settings = startRound();
        calmGhosts();
        // With only 300 ms left, the round's clock runs out well within the wait.
        settings.timeLeft = 300;
        waitUntil("time up", () -> settings.state == 37, 3000);
        assertEquals(0L, settings.timeLeft);
        waitForEndDialog("the TIME UP dialog", 35, 4000);
        assertTrue(dialogText().startsWith("TIME UP!"));
        assertEquals("Buy", rightLabel());
    }

    @Test
    public void eatingTheLastDotFlashesTheBoardAndShowsTheClearTime() throws Exception {
        GameSettings settings = startRound();
        calmGhosts();
        int dots = 0;
        // Counts cells holding 16 or 20, the values this test takes as the dots still on the
        // board.
        for (int cell : settings.cells) {
            dots += cell == 16 || cell == 20 ? 1 : 0;
        }
        holdUntil(LEFT, "a dot", () -> settings.dotCount >= 2);
        // One below the total, so the next dot eaten is the last.
        settings.dotCount = dots - 1;
        waitUntil("the board cleared", () -> settings.state >= 12, 3000);
        // Time used, taken before the flashing. A limit of 30000 with 17650 left gives 12350 ms,
        // so the text must start "CLEAR TIME: 12.3 sec" (12350 / 1000 = 12, 12350 % 1000 / 100 =
        // 3).
        long used = settings.timeLimit - settings.timeLeft;
        waitUntil("the flashing", () -> settings.state >= 14, 4000);
        waitForEndDialog("the CLEAR TIME dialog", 36, 8000);
        assertEquals(38, settings.state);
        assertTrue(dialogText(), dialogText().startsWith("CLEAR TIME: " + used / 1000 + "." + used % 1000 / 100 + " sec"));
    }
}
