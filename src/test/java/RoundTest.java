/*
 * Tests a round against the running MIDlet. The first test goes through the loading bar and READY
 * into play, then checks lives, the clock, and that every dot and key tile can be reached from the
 * start. The second keeps the ghosts in the house and steers the player, checking eating, scoring,
 * wall stops, turns and the tunnel wrap.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;

import org.junit.Test;

/** A round from its start: the board, the player's moves, the dots, the walls and the tunnel. */
public class RoundTest extends MidletHarness {

    @Test
    public void roundShowsTheBoardReadyAndThenPlaysWithTheClockRunning() throws Exception {
        toMainMenuItem(1);
        press(FIRE);
        press(FIRE);
        // This wait passes once the loading bar shows (loadProgress 0 or more) or the game screen
        // is already up, so a fast load does not time out; the next wait needs the bar gone again.
        waitUntil("the loading bar", () -> GameCanvas.loadProgress >= 0 || screen() instanceof GameScreen, 3000);
        waitUntil("the game screen", () -> screen() instanceof GameScreen && GameCanvas.loadProgress < 0, 5000);
        GameSettings settings = SystemData.settings;
        assertEquals(3, settings.lives);
        assertEquals(2, settings.state);
        assertEquals(30000L, settings.timeLeft);
        // State 2 is READY, with no right soft key yet.
        assertEquals(null, rightLabel());
        frames(10);
        assertEquals("no time passes during READY", 30000L, settings.timeLeft);
        waitUntil("play", () -> settings.state == 3 && "Menu".equals(leftLabel()) && "Pause".equals(rightLabel()), 5000);
        frames(10);
        // Ten frames are about 1.1 s at 110 ms each, so the clock has dropped below 30000 but by
        // less than 3000.
        assertTrue(settings.timeLeft < 30000L && settings.timeLeft > 27000L);
        assertEquals(16, cell(3, 1) & 0xff);
        boolean[] reached = reachedFromTheStart();
        for (int i = 0; i < settings.cells.length; ++i) {
            if (settings.cells[i] == 16 || settings.cells[i] == 20) {
                // Cells are packed as x*32+y, so i >> 5 is the column and i & 31 the row.
                assertTrue("the dot at " + (i >> 5) + "," + (i & 31) + " is within reach", reached[i]);
            }
        }
        // Same packing: 15 is column 0, row 15, and 31*32+15 is column 31, row 15, the tunnel's
        // two ends.
        assertTrue("the door tile, the fruit's turns and both tunnel ends are within reach",
                reached[16 * 32 + 11] && reached[11 * 32 + 18] && reached[20 * 32 + 12] && reached[15] && reached[31 * 32 + 15]);
    }

    /** The cells the player can walk to from its start, through the tunnel too. */
    private static boolean[] reachedFromTheStart() {
        // Breadth-first search from the player's start at column 16, row 24.
        boolean[] reached = new boolean[32 * 32];
        ArrayDeque<Integer> todo = new ArrayDeque<Integer>();
        todo.add(16 * 32 + 24);
        reached[16 * 32 + 24] = true;
        while (!todo.isEmpty()) {
            int from = todo.poll();
            for (int[] step : Maze.directionSteps) {
                // The column wraps with & 31, so stepping past column 0 lands on 31, which joins
                // the tunnel ends; the row does not wrap and stays within 0..30.
                int x = ((from >> 5) + step[0]) & 31;
                int y = (from & 31) + step[1];
                // Cell values of 192 and up block the walk.
                if (y >= 0 && y < 31 && !reached[x * 32 + y] && cell(x, y) < 192) {
                    reached[x * 32 + y] = true;
                    todo.add(x * 32 + y);
                }
            }
        }
        return reached;
    }

    @Test
    public void playerEatsEachDotOnceStopsAtWallsTurnsAndWrapsThroughTheTunnel() throws Exception {
        GameSettings settings = startRound();
        calmGhosts();
        PuckmanAI player = settings.player;
        // '4' moves toward higher columns. From column 16 to the stop at pixelX 228 the player
        // eats columns 16..28: 13 dots at 10 points each, giving 130.
        holdUntil('4', "the wall at tile 29", () -> player.pixelX == 228);
        frames(3);
        assertEquals("stopped by the wall", 228, player.pixelX);
        assertEquals(13, settings.dotCount);
        assertEquals(130, settings.score);
        // Each eaten dot cell now reads 64.
        for (int x = 16; x <= 28; ++x) {
            assertEquals(64, cell(x, 24));
        }
        holdUntil(RIGHT, "back over the eaten dots", () -> player.pixelX <= 164);
        assertEquals("eaten dots score no more", 130, settings.score);
        holdUntil(LEFT, "the corner at tile 28", () -> player.pixelX == 228);
        holdUntil(UP, "the wall above row 21", () -> player.pixelY == 172);
        holdUntil(RIGHT, "the way along row 21", () -> player.pixelX < 224);
        holdUntil(UP, "the first way up", () -> player.pixelY < 168);
        assertEquals(196, player.pixelX);
        // LEFT also moves toward higher columns. From pixelX 196 the player crosses column 31,
        // wraps to column 0 and drops below 40.
        holdUntil(LEFT, "the turn into the tunnel's row and the way through it", () -> player.pixelX < 40);
        assertEquals(124, player.pixelY);
        // The key is already released here, yet the player keeps going until the wall stops it at
        // pixelX 60, tile 7.
        waitUntil("the wall beyond the tunnel", () -> player.pixelX == 60, 3000);
        assertEquals(7, player.tileX);
    }
}
