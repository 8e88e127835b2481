import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The board and the rules of a round: the cells, the actors' moves and collisions, scoring, power
 * mode, and the drawing of the board and its sprites in the play area (x 22..106, y 11..104).
 * Tiles are 8 maze pixels and 3 screen pixels; screen x mirrors maze x.
 */
public class Maze {
    /** Steps of the four directions: 0 is -x, 1 is +y, 2 is +x, 3 is -y. */
    public static final int[][] directionSteps = { { -1, 0 }, { 0, 1 }, { 1, 0 }, { 0, -1 } };

    private static final int WALL = 255;
    private static final int DOOR = 200;
    private static final int DOT = 16;
    private static final int ENERGIZER = 20;
    private static final int EMPTY = 64;
    private static final int PLAY_X = 22;
    private static final int PLAY_Y = 11;
    private static final int PLAY_WIDTH = 84;
    private static final int PLAY_HEIGHT = 93;
    /** Board steps in one frame: an actor whose speed mask has every bit set moves 8 pixels a frame. */
    private static final int STEPS_PER_FRAME = 8;
    /** Points per score code: dot, energizer, the four ghosts of one power mode, fruit. */
    private static final int[] SCORES = { 10, 50, 200, 400, 800, 1600, 100 };
    private static final int GHOST_SCORE_CODE = 2;
    private static final int FRUIT_SCORE_TIME = 2000;
    /** Ghost strips by index, and the frightened one. */
    private static final int[] GHOST_IMAGES = { 2, 40, 23, 8 };
    private static final int FRIGHTENED_IMAGE = 4;
    private static final int WALL_COLOUR = 0x2121de;
    private static final int FLASH_COLOUR = 0xffffff;
    private static final int DOOR_COLOUR = 0xffb8de;
    private static final int DOT_COLOUR = 0xffb897;

    /**
     * The left half of each row, tiles x 2 to 15; the right half mirrors it. '#' wall, '=' house
     * door, '.' dot, 'o' energizer, ' ' walkable. A row that starts open is a tunnel through x 0..31.
     */
    private static final String[][] LAYOUTS = { {
        "##############", "#.............", "#.###.###.#.##", "#.###.###.#.##", "#.........#.##",
        "#.###.#####.##", "#.###.#####.##", "#o............", "#####.###.####", "#####.###.####",
        "#####.###.####", "#####.........", "#####.###.###=", "#####.###.#   ", "#####.###.#   ",
        "     .###.#   ", "#####.###.####", "#####.###.####", "#####.........", "#####.###.####",
        "#####.###.####", "#............#", "#.###.##.###.#", "#.###.##.###.#", "#.............",
        "###.###.###.##", "#o..#...#...##", "#.###.###.####", "#.###.###.####", "#.............",
        "##############" } };

    public GameScreen game;
    public int layout;
    public boolean fullRedraw;
    /** monsterStarts[maze][ghost] = { tile x, tile y }. */
    public int[][][] monsterStarts = { { { 16, 11 }, { 16, 14 }, { 14, 14 }, { 18, 14 } } };
    /** The ghosts' normal speed, in 32nds of a pixel per board step. */
    public int ghostSpeed;

    private final GameSettings settings;
    private final int popupFrames;
    private Image board;
    private int totalDots;
    private int playerMask;
    private boolean stopped;
    private boolean placePending;
    private int deathsSeen;
    private int popupTimer;
    private int stepCounter;

    /** popupFrames: how many frames the score of an eaten ghost stays up. */
    public Maze(GameScreen game, int popupFrames) {
        this.game = game;
        this.popupFrames = popupFrames;
        this.settings = game.settings;
        this.settings.player = new PuckmanAI(this);
        for (int i = 0; i < 4; ++i) {
            this.settings.ghosts[i] = new GhostAI((byte) i, this);
        }
        this.settings.bonusItem = new FruitAI((byte) 4, this);
    }

    /** Makes the board image, moving the loading bar on by progress. */
    public void prepare(int progress) {
        this.board = Image.createImage(PLAY_WIDTH, PLAY_HEIGHT);
        this.fullRedraw = true;
        SystemData.gameCanvas.setLoadProgress(GameCanvas.loadProgress + progress);
    }

    /**
     * Fills the cells from the layout. After a lost life (levelReset) the cells are kept, so eaten
     * dots stay eaten.
     */
    public void loadLevel(int level) {
        String[] rows = LAYOUTS[this.settings.mazeIndex % LAYOUTS.length];
        this.totalDots = 0;
        for (int y = 0; y < 32; ++y) {
            for (int x = 0; x < 32; ++x) {
                int cell = WALL;
                if (y < rows.length) {
                    char c = x < 2 || x > 29 ? rows[y].charAt(0) : rows[y].charAt(x < 16 ? x - 2 : 29 - x);
                    cell = c == '#' ? WALL : c == '=' ? DOOR : c == '.' ? DOT : c == 'o' ? ENERGIZER : EMPTY;
                }
                if (cell == DOT || cell == ENERGIZER) {
                    ++this.totalDots;
                }
                if (!this.settings.levelReset) {
                    this.settings.cells[getCellIndex(x, y)] = cell;
                }
            }
        }
        this.fullRedraw = true;
    }

    /** who 2 sets the player's speed; any other value the speed of that set of ghosts. */
    public void configure(int speedLevel, int who) {
        int easier = SystemData.difficulty;
        if (who == 2) {
            this.playerMask = easier == 0 ? 0x6db6db6d : 0x77777777;
        } else {
            this.ghostSpeed = 26 - 3 * easier + speedLevel + (who == 0 ? 1 : 0);
            this.settings.powerDuration = 4000 + 1000 * easier;
        }
    }

    public void resetActors() {
        this.settings.player.reset();
        for (int i = 0; i < 4; ++i) {
            this.settings.ghosts[i].reset();
        }
        this.settings.bonusItem.clearState();
        this.settings.bonus = 0;
    }

    /** Gives the player its start and the actors their speeds, and puts the fruit on its place. */
    public void placeActors() {
        PuckmanAI player = this.settings.player;
        player.respawn();
        player.speedMask = this.playerMask;
        player.altSpeedMask = this.playerMask | 0x11111111;
        player.freezeTime = 0;
        for (int i = 0; i < 4; ++i) {
            this.settings.ghosts[i].speed = this.ghostSpeed;
        }
        this.settings.bonusItem.resetPosition();
        this.deathsSeen = this.settings.deathCount;
    }

    /** The actors are placed on the first frame of play. */
    public void startRound() {
        this.placePending = true;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /** Takes the fruit, its score, the popup and power mode off the board; redraw redraws it whole. */
    public void clearBoard(boolean redraw) {
        this.settings.bonus = 0;
        this.settings.bonusTimer = 0;
        this.popupTimer = 0;
        endPower();
        this.fullRedraw |= redraw;
    }

    public void resetTimers() {
        this.settings.frightTimer = 0;
        this.settings.bonusTimer = 0;
        this.popupTimer = 0;
        for (int i = 0; i < 4; ++i) {
            this.settings.ghosts[i].modeTimer = 0;
        }
    }

    /** Readies a new level's board. */
    public void prepareLevel() {
        resetActors();
        resetTimers();
        this.fullRedraw = true;
    }

    public void playerDied() {
        clearBoard(false);
        this.settings.player.state = 0;
        this.settings.player.freezeTime = 0;
    }

    /** One frame of play. */
    public void update() {
        if (this.placePending) {
            this.placePending = false;
            placeActors();
        }
        if (this.stopped) {
            return;
        }
        PuckmanAI player = this.settings.player;
        player.update();
        if (player.state != 0) {
            // The death sequence runs until the player's phases count the death.
            if (this.settings.deathCount != this.deathsSeen) {
                this.deathsSeen = this.settings.deathCount;
                this.settings.state = 4;
            }
            return;
        }
        for (int i = 0; i < STEPS_PER_FRAME && player.state == 0 && this.settings.state == 3; ++i) {
            this.settings.frameBits = 1 << (this.stepCounter++ & 31);
            player.useAltSpeed = this.settings.frightTimer > 0;
            player.move();
            for (int g = 0; g < 4; ++g) {
                this.settings.ghosts[g].update();
            }
            if (this.settings.bonus != 0) {
                this.settings.bonusItem.updateFruit();
            }
            checkCollisions();
        }
        for (int g = 0; g < 4; ++g) {
            this.settings.ghosts[g].updateMode();
        }
        if (this.settings.power.started) {
            this.settings.power.started = false;
            SystemData.sound.play(3);
        }
        if (this.settings.power.active) {
            this.settings.frightTimer -= SystemData.frameTime;
            if (this.settings.frightTimer <= 0) {
                endPower();
            }
        }
        if (this.settings.bonusTimer > 0) {
            this.settings.bonusTimer -= SystemData.frameTime;
        }
        if (this.settings.bonus != 0 && SystemData.variant != 0) {
            this.settings.bonusItem.tickBlink();
        }
        if (this.popupTimer > 0) {
            --this.popupTimer;
            this.game.queueEvent(6, false, null);
        }
        this.settings.blinkMask = this.settings.blinkMask << 1 | this.settings.blinkMask >>> 31;
        this.game.queueEvent(26, false, null);
    }

    private void endPower() {
        this.settings.power.active = false;
        this.settings.frightTimer = 0;
        for (int i = 0; i < 4; ++i) {
            this.settings.ghosts[i].frightened = false;
            this.settings.ghosts[i].speed = this.ghostSpeed;
        }
    }

    /** A frightened ghost that meets the player is eaten; any other kills the player. */
    private void checkCollisions() {
        PuckmanAI player = this.settings.player;
        for (int i = 0; i < 4; ++i) {
            GhostAI ghost = this.settings.ghosts[i];
            int dx = (ghost.pixelX - player.pixelX) & 0xff;
            int dy = ghost.pixelY - player.pixelY;
            if (ghost.state != GhostAI.ROAMING || ghost.eaten || (dx > 4 && dx < 252) || dy > 4 || dy < -4) {
                continue;
            }
            if (ghost.frightened) {
                ghost.frightened = false;
                ghost.eaten = true;
                int code = GHOST_SCORE_CODE + Math.min(this.settings.ghostCombo++, 3);
                addScore(code);
                this.settings.ghostScore = SCORES[code];
                this.settings.popupValue = SCORES[code];
                int[] screen = pixelToScreen(ghost.pixelX, ghost.pixelY);
                this.settings.popupX = screen[0];
                this.settings.popupY = screen[1] - 3;
                this.popupTimer = this.popupFrames;
                SystemData.sound.play(3);
            } else {
                player.state = 1;
                player.freezeTime = 1;
                return;
            }
        }
    }

    /** Adds the points of a score code: 0 dot, 1 energizer, 2..5 ghosts, 6 fruit. */
    public void addScore(int code) {
        this.settings.score += SCORES[code];
        if (code >= SCORES.length - 1) {
            this.settings.bonusTimer = FRUIT_SCORE_TIME;
        }
    }

    /** After each dot or energizer: the fruit may come out, and the last one clears the board. */
    public void pelletEaten() {
        SystemData.sound.play(0);
        this.settings.bonusItem.trySpawnFruit();
        if (this.settings.dotCount >= this.totalDots) {
            this.stopped = true;
            this.settings.state = 12;
        }
    }

    /**
     * The open step from tile (x, y) that leads nearest to the target tile without turning back,
     * or back when there is none: { step x, step y, direction }.
     */
    public int[] findStep(int x, int y, int direction, int targetX, int targetY) {
        int best = (direction + 2) & 3;
        int bestDistance = Integer.MAX_VALUE;
        for (int d = 0; d < 4; ++d) {
            int nx = x + directionSteps[d][0];
            int ny = y + directionSteps[d][1];
            if (d == ((direction + 2) & 3) || ny < 0 || ny > 31 || this.settings.cells[getCellIndex(nx & 31, ny)] >= 192) {
                continue;
            }
            int distance = (nx - targetX) * (nx - targetX) + (ny - targetY) * (ny - targetY);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = d;
            }
        }
        return new int[] { directionSteps[best][0], directionSteps[best][1], best };
    }

    public int getCellIndex(int x, int y) {
        return x * 32 + y;
    }

    public int[] pixelToTile(int x, int y) {
        return new int[] { (x & 0xff) >> 3, y >> 3 };
    }

    /** Screen point of a maze pixel: the tile centre (8t + 4) is the middle of its 3 screen pixels. */
    public int[] pixelToScreen(int x, int y) {
        return new int[] { PLAY_X + ((240 - x) * 3 >> 3), PLAY_Y + ((3 * y + 3) >> 3) };
    }

    /** Erases a width x height patch of the board at the screen point of maze pixel (x, y). */
    public void clearArea(int x, int y, int width, int height, int colour) {
        int[] screen = pixelToScreen(x, y);
        Graphics g = this.board.getGraphics();
        g.setColor(colour);
        g.fillRect(screen[0] - PLAY_X, screen[1] - PLAY_Y, width, height);
    }

    /** The board image is made again from the cells on the next draw. */
    public void markDirty(int x, int y, int width, int height) {
        this.fullRedraw = true;
    }

    private void renderBoard(int wallColour) {
        Graphics g = this.board.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, PLAY_WIDTH, PLAY_HEIGHT);
        for (int x = 2; x < 30; ++x) {
            for (int y = 0; y < 31; ++y) {
                int cell = this.settings.cells[getCellIndex(x, y)];
                int left = (29 - x) * 3;
                int top = y * 3;
                if (cell >= 192) {
                    g.setColor(cell == DOOR ? DOOR_COLOUR : wallColour);
                    g.fillRect(left, top, 3, cell == DOOR ? 1 : 3);
                } else if (cell == DOT) {
                    g.setColor(DOT_COLOUR);
                    g.fillRect(left + 1, top + 1, 1, 1);
                } else if (cell == ENERGIZER) {
                    g.setColor(DOT_COLOUR);
                    g.fillRect(left, top, 3, 3);
                }
            }
        }
    }

    public void draw(Graphics g) {
        if (this.fullRedraw) {
            this.fullRedraw = false;
            renderBoard(WALL_COLOUR);
        }
        redrawArea(g, PLAY_X, PLAY_Y, PLAY_WIDTH, PLAY_HEIGHT);
    }

    /** Draws the board again inside a screen rectangle. */
    public void redrawArea(Graphics g, int x, int y, int width, int height) {
        g.setClip(PLAY_X, PLAY_Y, PLAY_WIDTH, PLAY_HEIGHT);
        g.clipRect(x, y, width, height);
        g.drawImage(this.board, PLAY_X, PLAY_Y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 128, 116);
    }

    /** Draws image index centred on a screen point, inside the play area. */
    public void drawSpriteAt(Graphics g, int image, int x, int y) {
        g.setClip(PLAY_X, PLAY_Y, PLAY_WIDTH, PLAY_HEIGHT);
        g.drawImage(this.settings.images[image], x, y, Graphics.HCENTER | Graphics.VCENTER);
        g.setClip(0, 0, 128, 116);
    }

    public void drawPlayer(Graphics g) {
        this.settings.player.repaintArea(g);
        this.settings.player.paintSprite(g);
        g.setClip(0, 0, 128, 116);
    }

    public void drawGhosts(Graphics g) {
        for (int i = 0; i < 4; ++i) {
            GhostAI ghost = this.settings.ghosts[i];
            int[] screen = pixelToScreen(ghost.pixelX, ghost.pixelY);
            int left = screen[0] - 2;
            int top = screen[1] - 2;
            g.setClip(PLAY_X, PLAY_Y, PLAY_WIDTH, PLAY_HEIGHT);
            g.clipRect(left, top, 5, 5);
            if (ghost.eaten) {
                g.setColor(0xffffff);
                g.fillRect(left, top + 1, 2, 2);
                g.fillRect(left + 3, top + 1, 2, 2);
            } else {
                Image strip = this.settings.images[ghost.frightened ? FRIGHTENED_IMAGE : GHOST_IMAGES[i]];
                g.drawImage(strip, left - 5 * (ghost.moveCounter >> 3 & 1), top, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, 128, 116);
    }

    /** The fruit while it is out, and its score for a while after it is eaten. */
    public void drawBonus(Graphics g) {
        if (this.settings.bonus != 0) {
            this.settings.bonusItem.drawSprite(g);
        } else if (this.settings.bonusTimer > 0) {
            this.settings.bonusItem.drawPoints(g);
        }
        g.setClip(0, 0, 128, 116);
    }

    /** The points of an eaten ghost at its place. */
    public void drawPopup(Graphics g, int value, int x, int y) {
        g.setColor(0x00ffff);
        GameFont.drawString(-1, String.valueOf(value), g, x, y, Graphics.HCENTER | Graphics.TOP);
    }

    /** All moving sprites. */
    public void drawEffects(Graphics g) {
        drawBonus(g);
        drawGhosts(g);
        drawPlayer(g);
    }

    /** The energizers blink with blinkMask: its low bit clear hides them. */
    public void drawFlash(Graphics g) {
        if ((this.settings.blinkMask & 1) != 0) {
            return;
        }
        g.setColor(0);
        for (int x = 2; x < 30; ++x) {
            for (int y = 0; y < 31; ++y) {
                if (this.settings.cells[getCellIndex(x, y)] == ENERGIZER) {
                    g.fillRect(PLAY_X + (29 - x) * 3, PLAY_Y + y * 3, 3, 3);
                }
            }
        }
    }

    /** The board as it now is, after an energizer has gone from it. */
    public void drawOverlay(Graphics g) {
        draw(g);
    }

    /** The cleared board flashes: walls in the flash colour... */
    public void drawDeathStep(Graphics g) {
        renderBoard(FLASH_COLOUR);
        redrawArea(g, PLAY_X, PLAY_Y, PLAY_WIDTH, PLAY_HEIGHT);
    }

    /** ...and back in their own colour. */
    public void drawDeathEnd(Graphics g) {
        renderBoard(WALL_COLOUR);
        redrawArea(g, PLAY_X, PLAY_Y, PLAY_WIDTH, PLAY_HEIGHT);
    }
}
