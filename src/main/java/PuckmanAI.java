/*
 * Drives the player character through a tile maze: it latches key input, steps a pixel position
 * under a per-frame speed mask, tracks the current cell and its four neighbours, eats pellets and
 * the bonus item, and draws an animated sprite. update runs either the input and animation step
 * (state 0) or the death phase sequence through updatePhase (state 1). move advances the position
 * and, outside the side tunnels, calls checkPellet after each step. Position is held both as
 * pixels (0..255) and as tiles with a cached cell index, which move updates step by step, so they
 * must be set together, as respawn does. In a frame, repaintArea must come before paintSprite: the
 * first caches the screen position and the second stores it as the last one for the next erase.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class PuckmanAI {

    /**
     * Direction code 0..3, used to index Maze.directionSteps and neighbourCells. In move, 2 raises
     * tileX, 0 lowers it, 1 raises tileY and 3 lowers it, so bit 0 set means vertical.
     */
    public byte direction;
    /**
     * 动画帧。
     */
    public byte animationFrame = 0;
    /**
     * 状态，当前是吃魔豆或是流程。
     */
    public byte state = 0;

    /**
     * 关联的迷宫。
     */
    public Maze maze;
    /**
     * Preallocated random number generator.
     */
    private Random random = new Random();
    /**
     * 开始列。
     */
    private int startCol;
    /**
     * 开始行。
     */
    private int startRow;
    /**
     * 期望方向的X步长。
     */
    private int targetX;
    /**
     * 期望方向的Y步长。
     */
    private int targetY;
    /**
     * 绘制位置X。
     */
    private int screenX;
    /**
     * 绘制位置Y。
     */
    private int screenY;
    /**
     * 上次绘制位置X。
     */
    private int lastScreenX;
    /**
     * 上次绘制位置Y。
     */
    private int lastScreenY;
    /**
     * 移动暂停的帧数。
     */
    private int pauseTicks;
    /**
     * 用户输入的方向。
     */
    private int inputBits;
    /**
     * 用户输入的方向的保留时间。
     */
    private int inputTimer;
    /**
     * 当前流程和状态的剩余时间。
     */
    private int modeTimer;
    /**
     * Last turn made by PAC-MAN.
     */
    private int lastTurn = -1;
    /**
     * The 4 neighbouring cells of PAC-MAN.
     */
    private short[] neighbourCells = new short[4];
    /**
     * PAC-MAN中心所在位置单元。
     */
    private short cellIndex;
    /**
     * 当前流程中累积的闪烁次数。
     */
    private byte blinkCount = 0;

    /**
     * 期望的方向。
     */
    private byte nextDirection;
    /**
     * 是否缓存好了位置。
     */
    private boolean positionCached;
    /**
     * 是否在隧道中。
     */
    private boolean inTunnel;
    /**
     * 是否已死亡。
     */
    private boolean dead;
    /**
     * 是否阻塞，不能移动。
     */
    private boolean blocked = false;
    /**
     * 是否旋转。
     */
    private boolean turnPending = false;

    /**
     * 的X像素。
     */
    public int pixelX;
    /**
     * 的Y像素。
     */
    public int pixelY;
    /**
     * 所在的X单元。
     */
    public int tileX;
    /**
     * 所在的Y单元。
     */
    public int tileY;
    /**
     * Step increment for X axis moving.
     */
    public int stepX;
    /**
     * Step increment for Y axis moving.
     */
    public int stepY;
    /**
     * 移动节拍掩码。
     */
    public int speedMask;
    /**
     * 替代的移动节拍掩码。
     */
    public int altSpeedMask;
    /**
     * 吃掉魔豆的数量。
     */
    public int eatenCount;
    /**
     * 死亡流程的阶段。
     */
    public int phase;
    /**
     * 是否使用替代的移动节拍掩码。
     */
    public boolean useAltSpeed;
    /**
     * Non-zero while the player is caught and dying: the round's clock stands still.
     */
    public int freezeTime;

    /**
     * 构造初始化
     * @param _maze 关联的迷宫。
     */
    public PuckmanAI(Maze _maze) {
        // Every other method reaches shared game state through this maze (maze.game.settings), so
        // respawn and move throw if it is null.
        maze = _maze;
    }

    /**
     * 复位到开始位置。
     */
    public void reset() {
        // Clears position, steps and speed masks. cellIndex and neighbourCells keep their old
        // values; respawn rebuilds them from the start tile.
        pixelX = 0;
        pixelY = 0;
        tileX = 0;
        tileY = 0;
        stepX = 0;
        stepY = 0;
        direction = 2;
        nextDirection = 2;
        if (SystemData.variant == 0) {
            animationFrame = 0;
        } else {
            animationFrame = 1;
        }

        startCol = 0;
        startRow = 0;
        targetX = 0;
        targetY = 0;
        useAltSpeed = false;
        inTunnel = false;
        dead = false;
        speedMask = 0;
        altSpeedMask = 0;
        // With pauseTicks at 0, the first move call only counts down to -1 and returns, so
        // movement starts on the call after.
        pauseTicks = 0;
        eatenCount = 0;
    }

    /**
     * 重新出生。
     */
    public void respawn() {
        // Forces paintSprite to convert pixelX and pixelY afresh instead of using a screen
        // position cached before the respawn.
        positionCached = false;
        state = 0;
        phase = 0;

        // Length of the phase 0 countdown, which drops by SystemData.frameTime on each updatePhase
        // call.
        modeTimer = 16 * 60;

        // Pixel and tile must agree: tile = pixel / 8, and a cell centre sits at pixel phase 4. So
        // pixelX 128 gives tileX 16, and pixelY 196 (196 & 7 = 4, a centre) gives tileY 24.
        pixelX = 128;
        pixelY = 196;
        startCol = 16;
        tileX = 16;
        startRow = 24;
        tileY = 24;

        // Cell indices step by 32 per column and by 1 per row, as move updates them, so
        // neighbourCells[d] is the cell one tile away in direction d: 0 is -32, 2 is +32, 1 is +1
        // and 3 is -1.
        cellIndex = (short) maze.getCellIndex(tileX, tileY);
        neighbourCells[3] = (short) (cellIndex - 1);
        neighbourCells[2] = (short) (cellIndex + 32);
        neighbourCells[0] = (short) (cellIndex - 32);
        neighbourCells[1] = (short) (cellIndex + 1);

        // Step and target start equal in direction 2, so move keeps this heading until input turns
        // it.
        stepX = targetX = Maze.directionSteps[2][0];
        stepY = targetY = Maze.directionSteps[2][1];
        direction = 2;
        nextDirection = 2;

        // Clearing the latch drops any key still held across the restart.
        inputTimer = 0;
        inputBits = 0;
    }

    /**
     * 更新流程。
     */
    public void updatePhase() {
        //流程
        switch (phase) {
            // Phase 0 waits out modeTimer, then plays sound 1 and starts the blink phase with a
            // per-blink time of 266 in variant 0 or 66 otherwise.
            case 0: { //开始流程
                modeTimer -= SystemData.frameTime;
                if (modeTimer <= 0) { //结束
                    if (SystemData.sound != null) {
                        SystemData.sound.post(null, null);
                    }
                    SystemData.sound.play(1);
                    SystemData.sound.flush();
                    //转到下一个流程---闪烁
                    phase = 1;
                    modeTimer = SystemData.variant == 0 ? 266 : 66;
                    animationFrame = 0;
                    blinkCount = 0;
                }
            }
            break;
            // Each expiry advances animationFrame, and variant 1 wraps it from 4 back to 0. The
            // phase ends after 5 expiries in variant 0 (blinkCount > 4) or 11 in variant 1, and
            // phase 2 then gets 500.
            case 1: { //闪烁
                modeTimer -= SystemData.frameTime;
                if (modeTimer <= 0) {
                    //增加闪烁的帧
                    ++animationFrame;
                    ++blinkCount;
                    if (SystemData.variant == 0) {
                        modeTimer = 266;
                    } else {
                        modeTimer = 66;
                    }
                    if ((SystemData.variant == 1) && (animationFrame == 4)) {
                        animationFrame = 0;
                    }
                    //闪烁结束
                    if ((SystemData.variant == 1 && blinkCount > 10) ||
                            (SystemData.variant == 0 && blinkCount > 4)) {
                        animationFrame = 0;
                        //下一个流程
                        ++phase;
                        modeTimer = 500;
                    }
                }
            }
            break;
            case 2: { //结束
                modeTimer -= SystemData.frameTime;
                // Ending: all four monsters return to mode 0 and frame 16 restarts play. The life
                // is taken once by GameSettings.loseLife when the board leaves this phase.
                if (modeTimer <= 0) {
                    for (int i = 0; i < 4; ++i) {
                        maze.game.settings.ghosts[i].mode = 0;
                        maze.game.settings.ghosts[i].modeTimer = 0;
                    }
                    //重新启动
                    maze.game.queueEvent(16, true, null);
                    //增加结束次数
                    ++maze.game.settings.deathCount;
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 更新数据。
     */
    public void update() {
        // State 0 is normal play (input latch and animation) and state 1 runs updatePhase. Any
        // other value does nothing.
        switch (state) {
            case 0: { //流程中

                //更新输入
                if ((SystemData.pendingKey & 0x1540f) != 0) {
                    inputTimer = 66;
                    inputBits = SystemData.pendingKey;
                } else if ((SystemData.keyState & 0x1540f) != 0) {
                    inputTimer = 66;
                    inputBits = SystemData.keyState;
                } else {
                    // After the keys go up, inputBits stays set while inputTimer runs down and
                    // clears only once it is below zero. With frameTime 33, the timer goes 66, 33,
                    // 0, -33 over three calls, and the fourth call clears the bits.
                    if (inputTimer < 0) {
                        inputBits = 0;
                    } else {
                        inputTimer -= SystemData.frameTime;
                    }
                }

                // blocked comes from the last move. While stopped at a wall, the frame is reset
                // only when a turn was requested: 0, plus 1 in variant 0, plus 1 more when facing
                // 2 or 1. Variant 0 facing 1 gives frame 2.
                if (blocked) { //被阻塞，不移动，只更新动画
                    if (turnPending) { //方向改变
                        animationFrame = 0;
                        if (SystemData.variant == 0) {
                            ++animationFrame;
                        }
                        if ((direction == 2) || (direction == 1)) {
                            ++animationFrame;
                        }
                        turnPending = false;
                    }
                } else {
                    // While moving, the frame cycles 0, 1, 2.
                    ++animationFrame;
                    if (animationFrame == 3) {
                        animationFrame = 0;
                    }
                }
            }
            break;
            case 1: { //流程切换中
                updatePhase();
            }
            break;
            default:
                break;
        }
    }

    /**
     * 处理移动。
     */
    public void move() {
        // pauseTicks -1 means free to move; any other value spends this call counting down. A
        // small pellet sets 1, which skips two calls, and a large one sets 6, which skips seven.
        if (pauseTicks != -1) {
            --pauseTicks;
            return;
        }

        // Moves only on frames where the chosen mask shares a bit with settings.frameBits, so the
        // masks set the speed.
        if (useAltSpeed) {
            if ((altSpeedMask & maze.game.settings.frameBits) == 0) {
                return;
            }
        } else {
            if ((speedMask & maze.game.settings.frameBits) == 0) {
                return;
            }
        }
        eatenCount = maze.game.settings.dotCount;
        // Columns below 3 or from 29 up are the side tunnel, where only horizontal input is
        // honoured and no wall or pellet checks run.
        inTunnel = (tileX < 3) || (tileX >= 29);
        blocked = false;
        if (inTunnel) {
            //移动右或左
            if ((inputBits & 4) != 0 || (inputBits & 0x1000) != 0) {
                direction = 2;
                stepX = Maze.directionSteps[2][0];
                stepY = Maze.directionSteps[2][1];
            } else if ((inputBits & 8) != 0 || (inputBits & 0x4000) != 0) {
                direction = 0;
                stepX = Maze.directionSteps[0][0];
                stepY = Maze.directionSteps[0][1];
            }
        } else {
            //是否保持当前方向
            int keepDirection = 0;
            // Input priority is direction 2, then 0, then 3, then 1. With no key, the current
            // heading is kept and keepDirection is set.
            if (((inputBits & 4) != 0) ||
                    ((inputBits & 0x1000) != 0)) {
                nextDirection = 2;
                targetX = Maze.directionSteps[2][0];
                targetY = Maze.directionSteps[2][1];
                turnPending = true;
            } else if (((inputBits & 8) != 0) ||
                    ((inputBits & 0x4000) != 0)) {
                nextDirection = 0;
                targetX = Maze.directionSteps[0][0];
                targetY = Maze.directionSteps[0][1];
                turnPending = true;
            } else if (((inputBits & 1) != 0) ||
                    ((inputBits & 0x400) != 0)) {
                nextDirection = 3;
                targetX = Maze.directionSteps[3][0];
                targetY = Maze.directionSteps[3][1];
                turnPending = true;
            } else if (((inputBits & 2) != 0) ||
                    ((inputBits & 0x10000) != 0)) {
                nextDirection = 1;
                targetX = Maze.directionSteps[1][0];
                targetY = Maze.directionSteps[1][1];
                turnPending = true;
            } else {
                targetX = stepX;
                targetY = stepY;
                nextDirection = direction;
                keepDirection = 1;
            }
            //方向
            if (maze.game.settings.cells[neighbourCells[nextDirection]] >=
                    192) {
                //如果到目标方向的外面有墙，那么，看是否到了一个单元中心，这样就会发生碰撞；
                //否则，只把该方向作为目标方向
                if ((maze.game.settings.cells[neighbourCells[direction]] >=
                        192) || (keepDirection != 0)) {
                    // Stops only at the cell centre on the moving axis, pixel phase 4. Heading 2
                    // at pixelX 132 (132 & 7 = 4) blocks; at 131 the step still runs and the next
                    // call blocks. If the current way is open and a key asked for a walled turn,
                    // the call keeps moving and the turn is tried again on later calls.
                    if ((direction & 1) != 1) {
                        if ((pixelX & 7) == 4) {
                            blocked = true;
                            return;
                        }
                    } else {
                        if ((pixelY & 7) == 4) {
                            blocked = true;
                            return;
                        }
                    }
                }
            } else {
                // An open neighbour in the wanted direction is taken at once, even off-centre. The
                // cross-axis nudge below then pulls the other axis toward phase 4.
                stepX = targetX;
                stepY = targetY;
                direction = nextDirection;
            }
        }
        // Both coordinates wrap into 0..255.
        pixelX += stepX;
        pixelY += stepY;
        pixelX &= 0xff;
        pixelY &= 0xff;

        if (!inTunnel) {
            int xPhase = pixelX & 7,
                    yPhase = pixelY & 7;

            // Tile and neighbours change only when a cell border is crossed. Moving up, tileY
            // drops when yPhase becomes 7 (pixelY 200 to 199); moving down, it rises when yPhase
            // becomes 0.
            if ((direction & 1) != 0) {
                if ((direction & 2) != 0) {
                    if (yPhase == 7) {
                        --tileY;
                        // For a one-row shift, the old cell becomes the neighbour behind, the one
                        // ahead becomes current, and the side neighbours shift by 1 the same way.
                        neighbourCells[1] = cellIndex;
                        cellIndex = neighbourCells[3];
                        --neighbourCells[3];
                        --neighbourCells[2];
                        --neighbourCells[0];
                    }
                } else {
                    if (yPhase == 0) {
                        ++tileY;
                        neighbourCells[3] = cellIndex;
                        cellIndex = neighbourCells[1];
                        ++neighbourCells[1];
                        ++neighbourCells[2];
                        ++neighbourCells[0];
                    }
                }
                // For cornering, the cross axis moves one pixel per step toward phase 4, so the
                // sprite settles onto the lane centre.
                if (xPhase < 4) {
                    ++pixelX;
                }
                if (xPhase > 4) {
                    --pixelX;
                }
            } else {
                if ((direction & 2) != 0) {
                    // On a horizontal crossing, pixelX 127 to 128 gives phase 0 and tileX rises by
                    // 1. The ahead neighbour moves by 32, and the vertical neighbours are rebuilt
                    // from the new cell.
                    if (xPhase == 0) {
                        ++tileX;
                        neighbourCells[0] = cellIndex;
                        cellIndex = neighbourCells[2];
                        neighbourCells[2] += 32;
                        neighbourCells[3] = (short) (cellIndex - 1);
                        neighbourCells[1] = (short) (cellIndex + 1);
                    }
                } else {
                    if (xPhase == 7) {
                        --tileX;
                        neighbourCells[2] = cellIndex;
                        cellIndex = neighbourCells[0];
                        neighbourCells[0] -= 32;
                        neighbourCells[3] = (short) (cellIndex - 1);
                        neighbourCells[1] = (short) (cellIndex + 1);
                    }
                }
                if (yPhase < 4) {
                    ++pixelY;
                }
                if (yPhase > 4) {
                    --pixelY;
                }
            }
            // Runs on every step, not only at crossings. An eaten cell becomes 64, so the same
            // pellet is not counted twice.
            checkPellet();
        } else {
            //更新单元的X Y
            int[] pos = maze.pixelToTile(pixelX, pixelY);
            tileX = pos[0];
            tileY = pos[1];
            cellIndex = (short) maze.getCellIndex(tileX, tileY);
            neighbourCells[3] = (short) (cellIndex - 1);
            neighbourCells[2] = (short) (cellIndex + 32);
            neighbourCells[0] = (short) (cellIndex - 32);
            neighbourCells[1] = (short) (cellIndex + 1);
            inTunnel = false;
        }
    }

    /**
     * 检测吃魔豆处理。
     */
    private void checkPellet() {
        // bonus holds the score to add, with zero meaning no bonus item is present. The item is
        // taken when its tile matches the player's tile.
        if (maze.game.settings.bonus != 0) {
            if ((tileX == maze.game.settings.bonusItem.tileX) &&
                    (tileY == maze.game.settings.bonusItem.tileY)) { //吃水果
                //更新分数
                maze.addScore(maze.game.settings.bonus);
                //清除
                maze.game.settings.bonus = 0;
                //重置帧时间
                maze.game.queueEvent(16, false, null);
                maze.game.queueEvent(7, false, null);
                maze.game.settings.bonus = 0;
                //停顿
                maze.game.addTask(new Task(2, 2000));
                SystemData.sound.play(2);
            }
        }

        // Reset to -1 on each call, so move is free next time unless a pellet below sets a pause.
        pauseTicks = -1;
        int cell = maze.game.settings.cells[cellIndex];
        // Cells 16 and 20 are pellets. 20 is the large kind (score argument 1, pause 6, frightens
        // the monsters); 16 is the small one.
        if ((cell == 16) || (cell == 20)) {
            //获得初期位置
            int pixelX = this.pixelX,
                    pixelY = this.pixelY;
            int size = 3;
            int dir = -1;
            //按移动方向清除魔豆区域
            if (stepX == Maze.directionSteps[0][0]) {
                pixelY -= 4;
                dir = 0;
                maze.clearArea(pixelX, pixelY, size, size, 0);
            } else if (stepX == Maze.directionSteps[2][0]) {
                pixelX += 8;
                pixelY -= 4;
                dir = 1;
                maze.clearArea(pixelX, pixelY, size, size, 0);
            } else if (stepY == Maze.directionSteps[3][1]) {
                pixelX += 4;
                pixelY -= 8;
                dir = 2;
                maze.clearArea(pixelX, pixelY, size, size, 0);
            } else {
                pixelX += 4;
                dir = 3;
                if ((dir != lastTurn) && (maze.layout == 2) && (tileY == 10)) {
                    maze.clearArea(pixelX + 1, pixelY - 3, size + 1, size + 3, 0);
                } else {
                    maze.clearArea(pixelX, pixelY, size, size, 0);
                }
            }
            // Remembers which branch erased this pellet, for the comparison on the next one.
            lastTurn = dir;

            // The cell becomes 64, which is below the wall value 192 so it stays walkable, and no
            // longer matches 16 or 20.
            ++maze.game.settings.dotCount;
            //设置为没有
            maze.game.settings.cells[cellIndex] = 64;
            //加分
            maze.addScore(cell == 16 ? 0 : 1);
            //设置停顿时间
            pauseTicks = cell == 16 ? 1 : 6;
            maze.pelletEaten();
            //如果是大魔豆
            if (pauseTicks == 6) {
                // For a large pellet, frightTimer is set from powerDuration, every monster is
                // marked frightened and reversing at speed 17, and combo scoring restarts from
                // zero.
                maze.game.queueEvent(27,
                        true, null);

                maze.game.settings.frightTimer = maze.game.settings.powerDuration;
                maze.game.settings.power.active = true;
                maze.game.settings.power.started = true;
                for (int i = 0; i < 4; ++i) {
                    maze.game.settings.ghosts[i].frightened = true;
                    maze.game.settings.ghosts[i].reversing = true;
                }

                maze.game.settings.ghostCombo = 0;
                maze.game.settings.ghostScore = 0;

                for (int i = 0; i < 4; ++i) {
                    maze.game.settings.ghosts[i].speed = 17;
                }

                //更新怪物的单元格以在处理移动时进行检查
                for (int i = 0; i < 4; ++i) {
                    // Records, for each monster, the cell value at that monster's start tile in
                    // the current maze.
                    int idx = maze.getCellIndex(maze.monsterStarts[maze.game.settings.mazeIndex][i][0],
                            maze.monsterStarts[maze.game.settings.mazeIndex][i][1]);
                    maze.game.settings.monsterCells[i] = maze.game.settings.cells[idx];
                }
            }
        }
    }

    /**
     * 重绘背景的区域。
     * @param graphics 绘制对象。
     */
    public void repaintArea(Graphics graphics) {
        // Redraws the background under the union of the last and the new 5×5 sprite box, plus
        // sizeOffset on each side. Example: last x 40 and new x 42 give x 40, width 7. It caches
        // the new position for paintSprite, so call it first within a frame.
        int[] pos = maze.pixelToScreen(pixelX, pixelY);
        // Subtracting 2 makes the converted point the middle column and row of the 5 by 5 box.
        screenX = pos[0] - 2;
        screenY = pos[1] - 2;
        positionCached = true;
        int width = 3 + 2;
        int x;
        if (screenX == lastScreenX) {
            x = screenX;
        } else if (screenX > lastScreenX) {
            x = lastScreenX;
            width += (screenX - lastScreenX);
        } else {
            x = screenX;
            width += (lastScreenX - screenX);
        }
        int height = 3 + 2;
        int y;
        if (screenY == lastScreenY) {
            y = screenY;
        } else if (screenY > lastScreenY) {
            y = lastScreenY;
            height += (screenY - lastScreenY);
        } else {
            y = screenY;
            height += (lastScreenY - screenY);
        }
        maze.redrawArea(graphics, x - SystemData.sizeOffset,
                y - SystemData.sizeOffset, width + (2 * SystemData.sizeOffset),
                height + (2 * SystemData.sizeOffset));
    }

    /**
     * 绘制小人动画。
     * @param graphics 绘制对象。
     */
    public void paintSprite(Graphics graphics) {
        // Nothing is drawn while hidden is non-zero, or in variant 0 during phase 2.
        if ((maze.game.settings.hidden != 0) ||
                ((SystemData.variant == 0) && (phase == 2))) { //隐藏或者已死亡
            return;
        }
        // The sheet index starts at 32 or 26 and is shifted by heading only in play or phase 0, so
        // variant 0 facing 3 uses image 35. In the blink and end phases the base sheet is used
        // unchanged.
        int frameBase = SystemData.variant == 0 ? 32 :
                26;

        if ((state == 0) || (phase == 0)) {
            switch (direction) {
                case 0:
                    frameBase += 2;
                    break;
                case 1:
                    --frameBase;
                    break;
                case 2:
                    ++frameBase;
                    break;
                case 3:
                    frameBase += 3;
                    break;
                default:
                    break;
            }
        }
        // Uses the position cached by repaintArea this frame if there is one. The cache is then
        // cleared, and the position is stored as the last one for the next erase.
        if (!positionCached) {
            int[] pos = maze.pixelToScreen(pixelX, pixelY);
            screenX = pos[0] - 2;
            screenY = pos[1] - 2;
        }
        positionCached = false;
        lastScreenX = screenX;
        lastScreenY = screenY;
        // The sprite is clipped to screen columns 22..105, while the image itself still draws at
        // lastScreenX. lastScreenX 20 with sizeOffset 0 gives a clip at x 22, width 3; lastScreenX
        // 104 gives a clip at x 104, width 2.
        int outMinusX = 0;
        int tempScreenX = lastScreenX;
        if (lastScreenX < 22) {
            outMinusX = 22 - lastScreenX;
            tempScreenX = 22;
        } else if (lastScreenX > 101) {
            outMinusX = 5 - (106 - lastScreenX);
        }
        // These two checks trim one more column when the sizeOffset border crosses an edge.
        // lastScreenX 20 with sizeOffset 1 moves tempScreenX to 23 and gives a clip at x 22, width
        // 4.
        if ((tempScreenX - SystemData.sizeOffset) < 22) {
            ++tempScreenX;
            ++outMinusX;
        }
        if (((tempScreenX - SystemData.sizeOffset) + (5 - outMinusX + (2 * SystemData.sizeOffset))) >
                106) {
            ++outMinusX;
        }
        graphics.setClip(tempScreenX -
                SystemData.sizeOffset, lastScreenY - SystemData.sizeOffset,
                5 - outMinusX + (2 * SystemData.sizeOffset),
                5 + (2 * SystemData.sizeOffset));
        // The sheet holds frames side by side, each 5 + 2 * sizeOffset wide. Shifting left by
        // animationFrame frames under the clip shows one frame. VCENTER with half a frame added
        // puts the frame top at about screenY - sizeOffset.
        graphics.drawImage(maze.game.settings.images[frameBase],
                lastScreenX - (animationFrame * (5 + (2 * SystemData.sizeOffset))) -
                        SystemData.sizeOffset,
                screenY + ((5 + (2 * SystemData.sizeOffset)) >> 1) -
                        SystemData.sizeOffset, Graphics.VCENTER | Graphics.LEFT);
    }
}
