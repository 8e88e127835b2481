/*
 * Checks the bonus fruit that appears at the 70th dot in both variants. roundWithFruit starts a
 * calm round, eats up to the 70th dot and checks the fruit's bonus and image values. hasTask scans
 * the round's task list for an event id.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The fruit at 70 dots: in place on the first variant, walking on the second. */
public class FruitTest extends MidletHarness {

    private static boolean hasTask(GameSettings settings, int eventId) {
        for (int i = 0; i < settings.tasks.size(); ++i) {
            if (((Task) settings.tasks.elementAt(i)).getEventId() == eventId) {
                return true;
            }
        }
        return false;
    }

    /** Starts a round of variant and eats dots until the 70th, which brings the fruit out. */
    private static GameSettings roundWithFruit(int variant) throws Exception {
        toTitle();
        SystemData.setVariant(variant);
        GameSettings settings = startRound();
        calmGhosts();
        // Starting from 66 leaves only four dots to eat to reach the 70th.
        settings.dotCount = 66;
        holdUntil(LEFT, "the 70th dot", () -> settings.dotCount >= 70);
        assertEquals(6, settings.bonus);
        assertEquals(5, settings.fruitImage);
        return settings;
    }

    @Test
    public void fruitShowsAtSeventyDotsIsEatenForItsScoreAndOtherwiseGoesAfterTenSeconds() throws Exception {
        GameSettings settings = roundWithFruit(0);
        assertEquals(128, settings.bonusItem.pixelX);
        assertEquals(148, settings.bonusItem.pixelY);
        assertTrue(hasTask(settings, 1));
        // Moving the game clock 10000 ms ahead makes every task made so far due, because Task only
        // compares the clock with its due time. The fruit should then go.
        SystemData.currentTime += 10000;
        waitUntil("the fruit's end", () -> settings.bonus == 0, 2000);

        // Restores the fruit one tile to the side of the player, so that holding RIGHT reaches it.
        settings.bonus = 6;
        settings.bonusItem.tileX = settings.player.tileX - 1;
        settings.bonusItem.tileY = settings.player.tileY;
        int score = settings.score;
        holdUntil(RIGHT, "the fruit", () -> settings.bonus == 0);
        assertTrue(settings.score >= score + 100);
        assertTrue("its score shows", settings.bonusTimer > 0);
        assertTrue(hasTask(settings, 2));
    }

    @Test
    public void fruitOfTheSecondVariantWalksInFromASideAndLeaves() throws Exception {
        GameSettings settings = roundWithFruit(1);
        FruitAI fruit = settings.bonusItem;
        assertEquals(124, fruit.pixelY);
        assertTrue("it comes in at a side", fruit.tileX <= 4 || fruit.tileX >= 27);
        int startX = fruit.pixelX;
        frames(10);
        assertTrue("it walks in", fruit.pixelX != startX);
        // & 31 wraps the column into 0..31, because a tunnel end can be column 32. Cells below 192
        // are the walkable ones.
        assertTrue(cell(fruit.tileX & 31, fruit.tileY) < 192);
        // Entry 3 of moveTargets is the exit, as (column, row).
        byte[] exit = ((byte[][]) field(fruit, "moveTargets"))[3];
        assertEquals("it leaves by the tunnel row", 15, exit[1]);
        assertTrue("at a tunnel end", exit[0] == 0 || exit[0] == 32);
        // On to the last waypoint in the maze, (11, 18); from there it makes for its exit.
        java.lang.reflect.Field index = FruitAI.class.getDeclaredField("waypointIndex");
        index.setAccessible(true);
        index.setByte(fruit, (byte) 2);
        waitUntil("the fruit leaving", () -> settings.bonus == 0, 25000);
        // The fruit ends on the exit tile itself, column 0 or 32.
        assertEquals(exit[0], fruit.tileX);
        assertEquals(15, fruit.tileY);
    }
}
