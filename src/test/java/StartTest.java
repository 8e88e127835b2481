/*
 * Starts the MIDlet and checks that the splash (title state 5) gives way to the sound prompt,
 * screen 29, with Yes and No soft keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class StartTest extends MidletHarness {

    @Test
    public void splashRunsThenTheSoundPromptAppears() throws Exception {
        startMidlet();
        waitUntil("the splash", () -> screen() instanceof TitleScreen && titleState() == 5, 5000);
        long shown = System.currentTimeMillis();
        waitUntil("the sound prompt and its soft keys", () -> screenId() == 29 && leftLabel() != null, 5000);
        // The time is measured from when the splash was first seen, so it allows 1500 ms rather
        // than the full 2 seconds.
        assertTrue("the splash lasts its 2 seconds", System.currentTimeMillis() - shown >= 1500);
        assertEquals("Yes", leftLabel());
        assertEquals("No", rightLabel());
        // Counts live stack frames in GameCanvas.run; none should remain.
        assertEquals("the title screen's loader thread has ended", 0, Thread.getAllStackTraces().values().stream()
                .flatMap(Arrays::stream)
                .filter(frame -> frame.getClassName().equals("GameCanvas") && frame.getMethodName().equals("run")).count());
    }
}
