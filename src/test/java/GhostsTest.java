/*
 * Checks ghosts in a running round by setting their fields directly. ghostAhead puts a ghost out
 * of the house with speed 0, distance pixels past the player's pixelX on the same row, so that
 * only the player's movement closes the gap. A death costs one life and resumes the round without
 * losing dots or time. The last life ends in GAME OVER.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Ghosts: leaving the house, chasing, power mode, being eaten, and the player's deaths. */
public class GhostsTest extends MidletHarness {

    /** Puts a ghost in the maze, on the player's row ahead of it, standing still. */
    private static GhostAI ghostAhead(int index, int distance) {
        GhostAI ghost = SystemData.settings.ghosts[index];
        ghost.state = GhostAI.ROAMING;
        ghost.released = 1;
        // Speed 0 keeps the ghost where it is placed for the whole test.
        ghost.speed = 0;
        ghost.pixelX = SystemData.settings.player.pixelX + distance;
        ghost.pixelY = SystemData.settings.player.pixelY;
        return ghost;
    }

    @Test
    public void ghostsLeaveTheHouseAndChaseThePlayerOverWalkableCells() throws Exception {
        GameSettings settings = startRound();
        for (GhostAI ghost : settings.ghosts) {
            // Every ghost gets mode 1, the mode this test relies on for chasing.
            ghost.mode = 1;
        }
        // A wall-clock bound of 15 s. Every 30 ms each roaming ghost must stand on a cell below
        // 192 until the player is caught.
        long end = System.currentTimeMillis() + 15000;
        while (settings.player.state == 0 && System.currentTimeMillis() < end) {
            for (GhostAI ghost : settings.ghosts) {
                if (ghost.state == GhostAI.ROAMING) {
                    assertTrue(cell(ghost.tileX & 31, ghost.tileY) < 192);
                }
            }
            Thread.sleep(30);
        }
        assertEquals("a chasing ghost catches a player that stands still", 1, settings.player.state);
        assertEquals(GhostAI.ROAMING, settings.ghosts[1].state);
    }

    @Test
    public void energizerFrightensAndReversesGhostsForThePowerTime() throws Exception {
        GameSettings settings = startRound();
        calmGhosts();
        GhostAI ghost = settings.ghosts[0];
        ghost.state = GhostAI.ROAMING;
        ghost.speed = 0;
        ghost.pixelX = 60;
        ghost.pixelY = 12;
        // Puts an energizer (20) in the player's path. Once eaten, the cell reads 64.
        settings.cells[19 * 32 + 24] = 20;
        holdUntil(LEFT, "the energizer", () -> cell(19, 24) == 64);
        // Each dot scores 10 and the energizer 50, and dotCount includes the energizer, hence the
        // -1. A dotCount of 4 gives 3 * 10 + 50 = 80.
        assertEquals(10 * (settings.dotCount - 1) + 50, settings.score);
        assertTrue(ghost.frightened);
        assertEquals(17, ghost.speed);
        frames(5);
        assertTrue("reversed from -x", ghost.pixelX > 60);
        // The wait allows the power time plus a 1 s margin.
        waitUntil("the end of the power time", () -> !ghost.frightened, settings.powerDuration + 1000);
        assertTrue(ghost.speed > 17);
    }

    @Test
    public void frightenedGhostsAreEatenForRisingPointsAndComeBack() throws Exception {
        GameSettings settings = startRound();
        calmGhosts();
        settings.cells[18 * 32 + 24] = 20;
        holdUntil(LEFT, "the energizer", () -> cell(18, 24) == 64);
        GhostAI first = ghostAhead(0, 12);
        first.frightened = true;
        int score = settings.score;
        holdUntil(LEFT, "the first ghost", () -> first.eaten);
        // The first ghost eaten shows 200 and the second 400.
        assertEquals(200, settings.popupValue);
        GhostAI second = ghostAhead(1, 12);
        second.frightened = true;
        holdUntil(LEFT, "the second ghost", () -> second.eaten);
        assertEquals(400, settings.popupValue);
        // At least 200 + 400, and more if dots were eaten on the way.
        assertTrue(settings.score >= score + 600);
        // Eating frightened ghosts costs no life.
        assertEquals(3, settings.lives);
        waitUntil("the first ghost back out of the house", () -> !first.eaten && first.state == GhostAI.ROAMING, 10000);
        assertFalse(first.frightened);
    }

    @Test
    public void touchingAGhostCostsOneLifeAndTheRoundGoesOnFromTheStart() throws Exception {
        GameSettings settings = startRound();
        calmGhosts();
        holdUntil(LEFT, "three dots", () -> settings.dotCount >= 3);
        ghostAhead(0, 10);
        holdUntil(LEFT, "the ghost", () -> settings.player.state == 1);
        int dots = settings.dotCount;
        long timeLeft = settings.timeLeft;
        waitUntil("the death sequence's end", () -> settings.state != 3, 8000);
        // Waits for state 3 again, with the player back at pixelY 196 and the Menu label shown.
        waitUntil("the next life", () -> settings.state == 3 && settings.player.pixelY == 196 && "Menu".equals(leftLabel()), 10000);
        assertEquals(2, settings.lives);
        // The dots eaten stay eaten after a death, and cell(16, 24) still reads 64.
        assertEquals(dots, settings.dotCount);
        assertEquals(64, cell(16, 24));
        assertTrue(Math.abs(settings.player.pixelX - 128) < 16);
        // Less than 1 s came off the clock across the death sequence.
        assertTrue("no time runs during the death", timeLeft - settings.timeLeft < 1000);

        // With one life left, the next catch ends the game.
        settings.lives = 1;
        calmGhosts();
        ghostAhead(0, 10);
        holdUntil(LEFT, "the ghost", () -> settings.player.state == 1);
        waitForEndDialog("GAME OVER", 37, 10000);
        assertEquals(0, settings.lives);
        assertEquals("Buy", rightLabel());
    }
}
