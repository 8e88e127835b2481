/*
 * Starts from a descriptor that selects the second variant, answers the sound prompt with the left
 * soft key, and checks sound, variant and title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DemoTypeTest extends MidletHarness {

    @Test
    public void yesTurnsSoundOnAndOpensTheTitleOfTheDemoTypeVariant() throws Exception {
        startMidlet("src/test/resources/ms-demo.jad");
        toSoundPrompt();
        // Sound is cleared first, so the assertion shows that the answer turned it on.
        SystemData.soundOn = false;
        press(LEFT_SOFT);
        waitUntil("the title screen", () -> titleState() == 10, 3000);
        assertTrue(SystemData.soundOn);
        assertEquals(1, SystemData.startVariant);
        assertEquals(1, SystemData.variant);
        assertEquals("Menu", leftLabel());
    }
}
