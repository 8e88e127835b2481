/*
 * Drives the bonus fruit as a GhostAI: trySpawnFruit places it when the dot count reaches one of
 * two thresholds, and updateFruit walks it through four tile waypoints. Shared state lives on
 * maze.game.settings: bonus is non-zero while a fruit is active, fruitImage and fruitScoreImage
 * choose the images, and the two shown flags stop repeat spawns. In variant 0 the fruit sits at a
 * fixed tile and a Task is queued instead of moving. In the other variant it enters from a random
 * side and steers toward each waypoint through maze.findStep. It leaves through a randomized exit
 * held in the last waypoint. The draw and clear methods render and erase the fruit or its score
 * image.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class FruitAI extends GhostAI
{
    /**
     * Index into moveTargets, 0..3. Reaching entry 3 ends the fruit's run and resets it to 0.
     */
    private byte waypointIndex;
    /**
     * Milliseconds left before tickBlink flips bobPhase. It is reloaded to 150.
     */
    private int blinkTimer;
    /**
     * Waypoints as {tileX, tileY}. Entries 0 to 2 are fixed, and entry 3 is rewritten on every
     * variant-1 spawn with the exit column and row.
     */
    private final byte[][] moveTargets;
    /**
     * Rows of {fruitImage, bonus, fruitScoreImage}, read with index 1 - variant.
     */
    public final int[][] spawnData;
    
    public FruitAI(byte index, final Maze maze) {
        super(index, maze);
        this.waypointIndex = 0;
        this.moveTargets = new byte[][] { { 11, 18 }, { 20, 12 }, { 11, 18 }, { 0, 0 } };
        this.spawnData = new int[][] { { 5, 6, 10 }, { 5, 6, 11 } };
    }
    
    /**
     * Variant 0 places the fruit at pixel (128,148), which is tile (16,18) after >>3. The other
     * variant uses the first maze's first entrance and subtracts 30 and 32 before dividing by 8.
     * Both start heading in direction 2.
     */
    public void resetPosition() {
        this.state = 0;
        if (SystemData.variant == 0) {
            this.pixelX = 128;
            this.pixelY = 148;
            this.tileX =  this.pixelX >> 3;
            this.tileY = this.pixelY >> 3;
        }
        else {
            this.pixelX = this.maze.game.settings.fruitEntrances[0][0][0];
            this.pixelY = this.maze.game.settings.fruitEntrances[0][0][2];
            this.tileX = this.prevTileX = this.pixelX - 30 >> 3;
            this.tileY = this.prevTileY = this.pixelY - 32 >> 3;
        }
        this.direction = 2;
        this.nextDirection = 2;
        this.blinkTimer = 0;
        this.nextStepX = this.stepX = Maze.directionSteps[this.nextDirection][0];
        this.nextStepY = this.stepY = Maze.directionSteps[this.nextDirection][1];
    }
    
    /**
     * Resets the inherited ghost counters and flags. Position and waypointIndex are kept.
     */
    public void clearState() {
        this.state = 0;
        this.stateTimer = 0;
        this.turnCounter = 0;
        this.speedAccumulator = 0;
        this.moveCounter = 0;
        this.pauseTimer = 0;
        this.releaseCounter = 0;
        this.frightened = false;
        this.eaten = false;
    }
    
    public void updateFruit() {
        // Arriving on the current waypoint tile advances to the next one. Arriving on entry 3
        // clears bonus and queues event 16.
        if (this.tileX == this.moveTargets[this.waypointIndex][0] && this.tileY == this.moveTargets[this.waypointIndex][1]) {
            if (this.waypointIndex < 3) {
                ++this.waypointIndex;
            }
            else {
                // last waypoint reached: the fruit leaves the maze
                this.waypointIndex = 0;
                this.maze.game.settings.bonus = 0;
                this.maze.game.queueEvent(16, false, null);
            }
        }
        // The 0x22222222 mask keeps bit 1 of every nibble. When none of those bits is set in
        // frameBits, the fruit skips its move for this call.
        if ((0x22222222 & this.maze.game.settings.frameBits) == 0x0) {
            return;
        }
        if (SystemData.variant != 0) {
            this.moveStep();
        }
    }
    
    /**
     * findStep returns {stepX, stepY, direction} for the step from the current tile and direction
     * toward the active waypoint. These become the pending next* values.
     */
    public void steerTowardTarget() {
        final byte targetX = this.moveTargets[this.waypointIndex][0];
        final byte targetY = this.moveTargets[this.waypointIndex][1];
        final int[] step = this.maze.findStep(this.tileX, this.tileY, this.nextDirection, targetX, targetY);
        this.nextStepX = step[0];
        this.nextStepY = step[1];
        this.nextDirection = (byte)step[2];
    }
    
    public void trySpawnFruit() {
        // No spawn while the player is dying, or while a fruit is already active (bonus !=
        // 0).
        if (this.maze.game.settings.player.freezeTime == 0) {
            if (this.maze.game.settings.bonus != 0) {
                return;
            }
            boolean spawn = false;
            // dotCount is compared for equality, so each threshold fires only while the count
            // equals 70 or 170. The shown flags stop a second spawn at the same count.
            if (this.maze.game.settings.dotCount == 70) {
                if (!this.maze.game.settings.firstFruitShown) {
                    this.maze.game.settings.firstFruitShown = true;
                    spawn = true;
                }
            }
            else if (this.maze.game.settings.dotCount == 170 && !this.maze.game.settings.secondFruitShown) {
                this.maze.game.settings.secondFruitShown = true;
                spawn = true;
            }
            if (spawn) {
                if (SystemData.variant == 0) {
                    this.maze.game.addTask(new Task(1, 10000));
                }
                else {
                    this.waypointIndex = 0;
                    final short level = this.maze.game.settings.level;
                    final Random random = new Random();
                    if (level >= 7) {
                        int randomIndex = Math.abs(random.nextInt()) % 7;
                    }
                    // entryIndex and exitIndex each pick one of the current maze's two entrance
                    // rows, independently of the side chosen.
                    final int entryIndex = Math.abs(random.nextInt()) & 1;
                    // enter from the left or the right side
                    if ((Math.abs(random.nextInt()) & 1) == 0) {
                        // Left entry starts at tile 2 (pixel 16) heading direction 2. Right entry
                        // starts at tile 31 (pixel 252) heading direction 0.
                        this.tileX = 2;
                        this.pixelX = 16;
                        this.direction = 2;
                        this.nextDirection = 2;
                    }
                    else {
                        this.tileX = 31;
                        this.pixelX = 252;
                        this.nextDirection = this.direction = 0;
                    }
                    // tileY takes the entrance's field [2] as is, while pixelY subtracts 32 first
                    // and adds 4. For example, a field of 40 gives pixelY (8 << 3) + 4 = 68.
                    this.tileY = this.maze.game.settings.fruitEntrances[this.maze.game.settings.mazeIndex][entryIndex][2];
                    this.nextStepX = this.stepX = Maze.directionSteps[this.nextDirection][0];
                    this.nextStepY = this.stepY = Maze.directionSteps[this.nextDirection][1];
                    this.pixelY = (this.tileY - 32 << 3) + 4;
                    final int exitIndex = Math.abs(random.nextInt()) & 1;
                    // The exit waypoint is column 0 or 32 at random. Its row is the chosen exit
                    // entrance's field [2] minus 32.
                    if ((Math.abs(random.nextInt()) & 1) == 0) {
                        this.moveTargets[3][0] = 0;
                    }
                    else {
                        this.moveTargets[3][0] = 32;
                    }
                    this.moveTargets[3][1] = (byte)(this.maze.game.settings.fruitEntrances[this.maze.game.settings.mazeIndex][exitIndex][2] - 32);
                }
                // Rows are reversed by variant: variant 0 reads row 1 and variant 1 reads row 0.
                // variant must be 0 or 1.
                this.maze.game.settings.fruitImage = this.spawnData[1 - SystemData.variant][0];
                this.maze.game.settings.bonus = this.spawnData[1 - SystemData.variant][1];
                this.maze.game.settings.fruitScoreImage = this.spawnData[1 - SystemData.variant][2];
            }
        }
    }
    
    /**
     * Counts down by frameTime and toggles bobPhase between 0 and 1 each time it reaches zero.
     * With 100 ms frames and a 150 reload, the timer runs 0 → -100 (flip) → 50 → -50 (flip), so it
     * flips every second call.
     */
    public void tickBlink() {
        this.blinkTimer -= SystemData.frameTime;
        if (this.blinkTimer <= 0) {
            this.blinkTimer = 150;
            this.bobPhase ^= 0x1;
        }
    }
    
    public void drawSprite(final Graphics graphics) {
        final int[] screen = this.maze.pixelToScreen(this.pixelX, this.pixelY);
        // slack is the spare height in the 5-pixel cell. A 3-pixel image gives slack 2, so the
        // image is lifted by 1. In variant 1, bobPhase 1 then adds 2, so the fruit bobs between -1
        // and +1.
        final int slack = 5 - this.maze.game.settings.images[this.maze.game.settings.fruitImage].getHeight();
        screen[1] -= slack >> 1;
        if (SystemData.variant != 0) {
            screen[1] += slack * this.bobPhase;
        }
        this.drawX = screen[0] - 2;
        this.drawY = screen[1] - 2;
        int clipCut = 0;
        int clipX = this.drawX;
        // clip the sprite to the visible playfield columns
        if (this.drawX < 22) {
            clipCut = 22 - this.drawX;
            clipX = 22;
        }
        else if (this.drawX > 101) {
            clipCut = 5 - (106 - this.drawX);
        }
        graphics.setClip(clipX, this.drawY, 5 - clipCut, 5);
        // The image is VCENTERed on screen[1], and the clip starts at drawY = screen[1] - 2, so
        // the 5-pixel clip is centred on it.
        graphics.drawImage(this.maze.game.settings.images[this.maze.game.settings.fruitImage], this.drawX, screen[1], Graphics.LEFT | Graphics.VCENTER);
    }
    
    /**
     * Uses the drawX and drawY stored by the last drawSprite, so it must follow a draw.
     */
    public void clearSprite(final Graphics graphics) {
        this.maze.redrawArea(graphics, this.drawX, this.drawY, 5, 5);
    }
    
    public void drawPoints(final Graphics graphics) {
        final int[] screen = this.maze.pixelToScreen(this.pixelX, this.pixelY);
        this.maze.drawSpriteAt(graphics, this.maze.game.settings.fruitScoreImage, screen[0], screen[1]);
    }
    
    /**
     * Marks the score image's size dirty at the fruit's maze pixel position, then queues event 0.
     */
    public void clearPoints(final Graphics graphics) {
        final int width = this.maze.game.settings.images[this.maze.game.settings.fruitScoreImage].getWidth();
        final int height = this.maze.game.settings.images[this.maze.game.settings.fruitScoreImage].getHeight();
        this.maze.markDirty(this.pixelX, this.pixelY, width, height);
        this.maze.game.queueEvent(0, false, null);
    }
}
