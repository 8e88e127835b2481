import java.util.Random;

/**
 * A ghost: waits in the house until released, leaves through the door, then scatters to its corner
 * or chases the player, turning at tile centres by Maze.findStep. Frightened it wanders slowly;
 * eaten it runs back to the house and comes out again.
 */
public class GhostAI {
    /** Values of state. */
    protected static final int IN_HOUSE = 0;
    protected static final int ROAMING = 1;

    /** speed is added up every board step; each SPEED_UNIT moves one pixel. */
    private static final int SPEED_UNIT = 32;
    private static final int EATEN_SPEED = 48;
    /** Board steps between two releases from the house. */
    private static final int RELEASE_STEPS = 120;
    private static final int SCATTER_TIME = 7000;
    private static final int CHASE_TIME = 20000;
    /** The tile just above the house door, and its centre in maze pixels. */
    private static final int DOOR_TILE_X = 16;
    private static final int DOOR_TILE_Y = 11;
    private static final int DOOR_X = DOOR_TILE_X * 8 + 4;
    private static final int OUTSIDE_Y = DOOR_TILE_Y * 8 + 4;
    private static final int HOUSE_Y = 14 * 8 + 4;
    private static final int[][] CORNERS = { { 29, 0 }, { 2, 0 }, { 29, 30 }, { 2, 30 } };

    public final byte index;
    public Maze maze;
    public int state;
    /** Non-zero once the ghost is released from the house. */
    public int released;
    /** 0 scatter, 1 chase; modeTimer is the time spent in it. */
    public int mode;
    public int modeTimer;
    public boolean frightened;
    public boolean reversing;
    public boolean eaten;
    public int speed;
    protected int speedAccumulator;
    protected int stateTimer;
    protected int turnCounter;
    protected int moveCounter;
    protected int pauseTimer;
    protected int releaseCounter;
    public int pixelX;
    public int pixelY;
    public int tileX;
    public int tileY;
    protected int prevTileX;
    protected int prevTileY;
    public byte direction;
    protected byte nextDirection;
    public int stepX;
    public int stepY;
    protected int nextStepX;
    protected int nextStepY;
    protected int bobPhase;
    protected int drawX;
    protected int drawY;
    private final Random random = new Random();

    public GhostAI(byte index, Maze maze) {
        this.index = index;
        this.maze = maze;
    }

    /** Puts the ghost on its start tile, in the house and not yet released. */
    public void reset() {
        int[] start = this.maze.monsterStarts[this.maze.game.settings.mazeIndex][this.index];
        this.tileX = start[0];
        this.tileY = start[1];
        this.pixelX = (this.tileX << 3) + 4;
        this.pixelY = (this.tileY << 3) + 4;
        this.prevTileX = this.prevTileY = -1;
        this.state = IN_HOUSE;
        this.released = 0;
        this.mode = 0;
        this.modeTimer = 0;
        this.frightened = this.reversing = this.eaten = false;
        this.releaseCounter = this.index * RELEASE_STEPS;
        this.speedAccumulator = 0;
        this.speed = this.maze.ghostSpeed;
        setDirection((byte) 0);
    }

    /** Once a frame: switches between scatter and chase, reversing at each switch. */
    public void updateMode() {
        this.modeTimer += SystemData.frameTime;
        if (this.modeTimer >= (this.mode == 0 ? SCATTER_TIME : CHASE_TIME)) {
            this.mode ^= 1;
            this.modeTimer = 0;
            this.reversing = this.state == ROAMING;
        }
    }

    /** Once a board step. */
    public void update() {
        if (this.state == IN_HOUSE && this.released == 0) {
            if (--this.releaseCounter <= 0) {
                this.released = 1;
            }
            return;
        }
        this.speedAccumulator += this.eaten ? EATEN_SPEED : this.speed;
        while (this.speedAccumulator >= SPEED_UNIT) {
            this.speedAccumulator -= SPEED_UNIT;
            step();
        }
    }

    private void step() {
        ++this.moveCounter;
        if (this.state == IN_HOUSE) {
            // Released: line up with the door, then go up through it.
            if (this.pixelX != DOOR_X) {
                this.pixelX += this.pixelX < DOOR_X ? 1 : -1;
            } else if (this.pixelY > OUTSIDE_Y) {
                --this.pixelY;
            } else {
                this.state = ROAMING;
                this.frightened = false;
                this.tileX = this.prevTileX = DOOR_TILE_X;
                this.tileY = this.prevTileY = DOOR_TILE_Y;
                steerTowardTarget();
                setDirection(this.nextDirection);
            }
            return;
        }
        if (this.reversing) {
            this.reversing = false;
            setDirection((byte) ((this.direction + 2) & 3));
            this.prevTileX = -1;
        }
        moveStep();
        if (this.eaten && this.tileX == DOOR_TILE_X && this.tileY == DOOR_TILE_Y) {
            // Back at the door: into the house, and out again as a normal ghost.
            this.eaten = false;
            this.frightened = false;
            this.speed = this.maze.ghostSpeed;
            this.state = IN_HOUSE;
            this.pixelX = DOOR_X;
            this.pixelY = HOUSE_Y;
        }
    }

    private void setDirection(byte newDirection) {
        this.direction = this.nextDirection = newDirection;
        this.stepX = this.nextStepX = Maze.directionSteps[newDirection][0];
        this.stepY = this.nextStepY = Maze.directionSteps[newDirection][1];
    }

    /**
     * Moves one pixel along the step. At the centre of each new tile it steers and takes the chosen
     * way. Pixel x wraps through the tunnel, so tile x runs from -1 to 32 at the edges.
     */
    public void moveStep() {
        this.pixelX += this.stepX;
        this.pixelY += this.stepY;
        if (this.pixelX < -4) {
            this.pixelX += 256;
        } else if (this.pixelX >= 260) {
            this.pixelX -= 256;
        }
        this.tileX = this.pixelX >> 3;
        this.tileY = this.pixelY >> 3;
        if ((this.pixelX & 7) == 4 && (this.pixelY & 7) == 4
                && (this.tileX != this.prevTileX || this.tileY != this.prevTileY)) {
            this.prevTileX = this.tileX;
            this.prevTileY = this.tileY;
            steerTowardTarget();
            this.direction = this.nextDirection;
            this.stepX = this.nextStepX;
            this.stepY = this.nextStepY;
        }
    }

    /** Chooses the next step toward this ghost's target tile. */
    public void steerTowardTarget() {
        PuckmanAI player = this.maze.game.settings.player;
        int targetX;
        int targetY;
        if (this.eaten) {
            targetX = DOOR_TILE_X;
            targetY = DOOR_TILE_Y;
        } else if (this.frightened) {
            targetX = Math.abs(this.random.nextInt()) % 32;
            targetY = Math.abs(this.random.nextInt()) % 31;
        } else if (this.mode == 0) {
            targetX = CORNERS[this.index][0];
            targetY = CORNERS[this.index][1];
        } else {
            targetX = player.tileX;
            targetY = player.tileY;
        }
        int[] step = this.maze.findStep(this.tileX, this.tileY, this.direction, targetX, targetY);
        this.nextStepX = step[0];
        this.nextStepY = step[1];
        this.nextDirection = (byte) step[2];
    }
}
