import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The whole state of one game: the board's cells, the actors, score, lives and clock, the fruit and
 * power-up, and the task and draw queues that GameScreen runs.
 */
public class GameSettings {
    /** Power mode: active while it lasts, started until the board has taken note of its start. */
    public static class Power {
        public boolean active;
        public boolean started;
    }

    public Vector tasks = new Vector();
    public Vector drawQueue = new Vector();
    public Image[] images;

    /** GameScreen's state: 1 starts the game, 3 is play. */
    public int state = 1;
    public int lives;
    public int score;
    public short level;
    public int mazeIndex;
    public int speedLevel;
    public int ghostSet;
    public boolean paused;
    public boolean levelReset;
    public boolean extraLife = true;
    public int stepCount;
    public int blinkMask;
    public int deathCount;
    /** Non-zero hides the player. */
    public int hidden;

    /** cells[x * 32 + y]: 192 and up wall, 16 dot, 20 energizer, 64 walkable. */
    public int[] cells = new int[32 * 32];
    public int dotCount;
    public int[] monsterCells = new int[4];

    public long timeLimit;
    public long timeLeft;
    public long lastTime;
    public long nowTime;

    public PuckmanAI player;
    public GhostAI[] ghosts = new GhostAI[4];
    public FruitAI bonusItem;
    /** Score code of the fruit that is out, 0 when none is. */
    public int bonus;
    /** Time left to show the eaten fruit's score. */
    public int bonusTimer;
    public int fruitImage;
    public int fruitScoreImage;
    public boolean firstFruitShown;
    public boolean secondFruitShown;
    /** fruitEntrances[maze][side] = { tile x, 0, tile row + 32 } of the tunnel ends the fruit walks in by. */
    public byte[][][] fruitEntrances = { { { 0, 0, 47 }, { 31, 0, 47 } } };

    public Power power = new Power();
    public int frightTimer;
    public int powerDuration;
    public int ghostCombo;
    public int ghostScore;
    public int popupValue;
    public int popupX;
    public int popupY;
    /** One bit set, moving on every board step; actors move on steps whose bit is in their speed mask. */
    public int frameBits = 1;

    public GameSettings(int ghostSet) {
        this.ghostSet = ghostSet;
    }

    public void setLevel(short level) {
        this.level = level;
    }

    public void loseLife() {
        --this.lives;
    }
}
