/*
 * Answers No at the sound prompt and checks that sound is off, no start variant is set, and the
 * chooser opens with Exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SoundPromptTest extends MidletHarness {

    @Test
    public void noTurnsSoundOffAndOpensTheChooserWithoutDemoType() throws Exception {
        toSoundPrompt();
        press(RIGHT_SOFT);
        waitUntil("the chooser", () -> titleState() == 8 && screenId() == 34, 3000);
        assertFalse(SystemData.soundOn);
        assertEquals(-1, SystemData.startVariant);
        assertEquals("Exit", rightLabel());
    }
}
