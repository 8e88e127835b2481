import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A round from its start: the board, the player's moves, the dots, the walls and the tunnel. */
public class RoundTest extends MidletHarness {

    @Test
    public void roundShowsTheBoardReadyAndThenPlaysWithTheClockRunning() throws Exception {
        toMainMenuItem(1);
        press(FIRE);
        press(FIRE);
        waitUntil("the loading bar", () -> GameCanvas.loadProgress >= 0 || screen() instanceof GameScreen, 3000);
        waitUntil("the game screen", () -> screen() instanceof GameScreen && GameCanvas.loadProgress < 0, 5000);
        GameSettings settings = SystemData.settings;
        assertEquals(3, settings.lives);
        assertEquals(2, settings.state);
        assertEquals(30000L, settings.timeLeft);
        assertEquals(null, rightLabel());
        frames(10);
        assertEquals("no time passes during READY", 30000L, settings.timeLeft);
        waitUntil("play", () -> settings.state == 3 && "Menu".equals(leftLabel()) && "Pause".equals(rightLabel()), 5000);
        frames(10);
        assertTrue(settings.timeLeft < 30000L && settings.timeLeft > 27000L);
        assertEquals(16, cell(3, 1) & 0xff);
    }

    @Test
    public void playerEatsEachDotOnceStopsAtWallsTurnsAndWrapsThroughTheTunnel() throws Exception {
        GameSettings settings = startRound();
        calmGhosts();
        PuckmanAI player = settings.player;
        holdUntil('4', "the wall at tile 24", () -> player.pixelX == 188);
        frames(3);
        assertEquals("stopped by the wall", 188, player.pixelX);
        assertEquals(8, settings.dotCount);
        assertEquals(80, settings.score);
        for (int x = 16; x <= 23; ++x) {
            assertEquals(64, cell(x, 24));
        }
        holdUntil(RIGHT, "back over the eaten dots", () -> player.pixelX <= 140);
        assertEquals("eaten dots score no more", 80, settings.score);
        holdUntil(LEFT, "the opening at tile 23", () -> player.pixelX == 188);
        holdUntil(UP, "the way up", () -> player.pixelY < 180);
        assertEquals(188, player.pixelX);
        holdUntil(LEFT, "the turn into the tunnel's row and the way through it", () -> player.pixelX < 40);
        assertEquals(124, player.pixelY);
        assertTrue(player.tileX >= 2 && player.tileX < 5);
    }
}
