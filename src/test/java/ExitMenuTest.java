/*
 * Opens the exit menu from the chooser, buys the second variant, and goes back. It then reopens
 * the menu, moves up and fires, and checks that repainting pauses and the MIDlet loses its
 * emulator context.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;
import org.junit.Test;

public class ExitMenuTest extends MidletHarness {

    @Test
    public void exitMenuBuysEitherVariantGoesBackAndExits() throws Exception {
        toChooser();
        press(RIGHT_SOFT);
        assertEquals(28, screenId());
        press(DOWN);
        assertEquals("http://localhost:8080/buy/1", requestAfter(FIRE));
        press(RIGHT_SOFT);
        waitUntil("the chooser", () -> screenId() == 34, 3000);
        press(RIGHT_SOFT);
        press(UP);
        press(FIRE);
        assertTrue(SystemData.gameCanvas.repaintPaused);
        waitUntil("the MIDlet's end", () -> MIDletBridge.getMIDletContext(SystemData.midlet) == null, 3000);
    }
}
