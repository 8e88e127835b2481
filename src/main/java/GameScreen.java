/*
 * Runs one play session as a state machine in settings.state, driven by a fixed-step clock and
 * timed Task objects, and turns every visual change into byte draw codes in settings.drawQueue
 * that paint drains in order. Each update advances SystemData.currentTime, fires due tasks through
 * runEvent, then dispatches on the state to helpers that mostly queue draw codes, schedule a Task
 * 0 and step the state. While a menu or dialog is open, update only forwards keys to handleKey and
 * animates the end-screen chase strip. showScreen builds those overlays, handleKey maps keys per
 * screenId, and the loading step runs loadGame on a separate Thread while update returns early.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main game controller that manages maze state, UI menus, event scheduling,
 * and background loading.
 */
public class GameScreen implements BasicScreen, Runnable {

    /**
     * Taken from SystemData.midlet; used to read the application property for the ABOUT page and
     * to call buyFullVersion.
     */
    private CombineDemo combineDemo;
    /**
     * Receives load progress, soft key labels and requestScreen calls.
     */
    private GameCanvas canvas;
    private MenuOverlay menu;          // Menu overlay (options, help, pause)
    private TextBox helpText;
    private TextBox dialog;            // Dialog box for prompts (game over, buy)
    private TextBox pausedBox;         // Pause overlay box
    private int repeatCount = 0;       // Key repeat counter for menu navigation
    private int savedMenuIndex;        // Previous menu item index for restore
    /**
     * -1 means play with no overlay; 23, 25, 26, 27, 31 and 35 to 37 select the overlay built in
     * showScreen and the key branch in handleKey.
     */
    private int screenId = -1;         // Current screen target ID
    private int helpIndex = 0;
    private int pendingState;          // Screen to show once the end state is reached
    private boolean rebuilding = false; // Set while a screen is rebuilt; suppresses overlay painting
    private boolean roundActive = false;
    /**
     * Built in the constructor with this screen and 20; every level load, configure and draw goes
     * through it.
     */
    private Maze maze;
    public GameSettings settings;  // Main game state container
    /**
     * queueInitEvents appends these in this order, so code 0 (maze) is drawn before the score,
     * icons, ghosts and timer that sit on top of it.
     */
    private final byte[] initEvents = new byte[]{
        0, 2, 3, 4, 5, 10, 23, 24, 19, 28
    };  // Draw codes queued to redraw the play screen
    /**
     * Static, so it is shared by every GameScreen; loadGame sets it for the length of its progress
     * display and clears it at the end.
     */
    public static boolean loading = false; // True while a loading progress is shown
    private int waveX = 0;             // X position of the chasing sprite
    private int waveGhostX = 0;        // X position of the ghost row
    private int waveFrame = 0;         // Animation frame counter
    private boolean waveLeft = false;  // True while the animation runs right to left

    public GameScreen(GameCanvas canvas, int initMode) {
        try {
            this.canvas = canvas;
            this.combineDemo = SystemData.midlet;
            this.canvas.setLoadProgress(0);
            settings = SystemData.settings;
            maze = new Maze(this, 20);
            // Images are loaded only when settings has none, so a later GameScreen sharing
            // SystemData.settings reuses them.
            if (this.settings.images == null) {
                SystemData.prepareImages(2);
                this.settings.images = SystemData.loadImages(40);
            }
            maze.prepare(10);
            // With initMode 15 lives are left as they are and startGame is skipped; only the draw
            // codes below are queued.
            if (initMode != 15) {
                // Difficulty 2 gives 5 lives; every other value gives 3.
                if (SystemData.difficulty == 2) {
                    this.settings.lives = 5;
                } else {
                    this.settings.lives = 3;
                }
                // Passes whatever part of the bar is still unused, so startGame ends exactly at
                // 100. Example: if loading the images left loadProgress at 40, share is 60, the
                // quarter steps reach 55, 70 and 85, and the final call sets 100.
                this.startGame(100 - GameCanvas.loadProgress);
            }
            // Both front insertions put code 12 ahead of code 0 (the second front insert lands
            // first), so the screen is blanked before the maze is drawn; the rest append behind
            // them.
            this.queueEvent(0, true, null);
            this.queueEvent(12, true, null);
            this.queueEvent(2, false, null);
            this.queueEvent(3, false, null);
            this.queueEvent(4, false, null);
            this.queueEvent(5, false, null);
            this.queueEvent(10, false, null);
            this.queueEvent(19, false, null);
            this.queueEvent(28, false, null);
            this.canvas.setLoadProgress(100);
        } catch (Exception e) {
        }
    }

    /**
     * Body of the thread started at state 32; any exception ends the thread silently, leaving the
     * state wherever loadGame stopped.
     */
    public void run() {
        try {
            this.loadGame();
        } catch (Exception e) {
        }
    }

    public final void addTask(Task event) {
        // Tasks are only scanned by update, which checks every task each frame, so insertion order
        // does not matter.
        this.settings.tasks.addElement(event);
    }

    /**
     * Executes a task that came due. Task 0 is the timing primitive: a helper steps to a state
     * that update has no case for and adds Task 0, and the state stays there until the task fires.
     * Example: startReady moves 12 to 13 and adds Task 0; state 13 does nothing until the task
     * fires and makes it 14, where resetCharacters runs.
     */
    private final void runEvent(int eventId) {
        switch (eventId) {
            case 0:
                // Moves the state machine exactly one step; every wait in update relies on this.
                ++this.settings.state;
                break;
            case 1:
                this.settings.bonus = 0;
                // Code 16 erases the bonus item sprite.
                this.queueEvent(16, false, null);
                break;
            case 2:
                // Code 17 erases the bonus points.
                this.queueEvent(17, false, null);
                break;
            case 3:
                // Code 8 draws images[48] centred at (64, 62).
                this.queueEvent(8, false, null);
                break;
            case 4:
                // Code 14 repaints the maze under images[48], erasing what code 8 drew, and the
                // Menu and Pause labels return so update passes keys to handleKey again.
                this.queueEvent(14, false, null);
                this.canvas.setSoftKeys("Menu", "Pause");
                break;
            case 5:
                // Code 15 repaints the maze under images[47], erasing what code 9 drew.
                this.queueEvent(15, false, null);
                break;
            case 7:
                this.settings.extraLife = false;
                // Clearing extraLife before code 10 makes drawLives show one icon fewer.
                this.queueEvent(10, false, null);
                break;
            case 8:
                // Codes 23 and 24 redraw the player and the bonus.
                this.queueEvent(23, false, null);
                this.queueEvent(24, false, null);
                break;
            case 9:
                // Ids not listed here, such as 6, do nothing when they fire.
                ++this.settings.stepCount;
        }

    }

    public void update() {
        try {
            // A global pause skips the clock, the tasks and all key handling, so the session is
            // completely frozen.
            if (SystemData.paused) {
                return;
            }

            // With an overlay up, currentTime does not advance and no task or state runs, so the
            // round and timer stay frozen behind the menu or dialog.
            if (this.menu != null || this.dialog != null) {
                this.handleKey(SystemData.pendingKey);
                // Only the end screens set states past 37, so the chase strip runs only under the
                // TIME UP, CLEAR TIME or GAME OVER dialog.
                if (this.settings.state > 37) {
                    // The animation bounces. Moving right, waveX leads and waveGhostX trails 15
                    // pixels behind. It reverses when waveGhostX passes 165. Moving left, waveX is
                    // kept 15 pixels right of waveGhostX, and the direction turns again when waveX
                    // drops below -(sizeOffset + 5).
                    if (this.waveGhostX - 32 > 133) {
                        this.waveLeft = true;
                    } else if (this.waveX < -(SystemData.sizeOffset + 5)) {
                        this.waveLeft = false;
                    }
                    // Both sprites move 2 pixels per update.
                    byte step = 2;
                    if (this.waveLeft) {
                        ++this.waveFrame;
                        this.waveGhostX -= step;
                        this.waveX = this.waveGhostX + 15;
                    } else {
                        ++this.waveFrame;
                        this.waveX += step;
                        this.waveGhostX = this.waveX - 15;
                    }
                    // waveFrame stays in 0..9; paint takes it modulo 2 for the ghost frames and
                    // modulo 3 for the chaser, e.g. frame 7 selects ghost frame 1 and chaser frame
                    // 1.
                    this.waveFrame %= 10;
                }
            } else {
                // The in-game pause stops the clock, tasks and states, but the soft key check at
                // the end still runs so Resume can be pressed.
                if (!this.settings.paused) {
                    if (this.pausedBox != null) {
                        // Dropping the box on resume makes drawPausedText build a new one next
                        // time.
                        this.pausedBox = null;
                    }

                    // Tasks are measured against this fixed per-frame clock, while timeLeft below
                    // is measured with System.currentTimeMillis.
                    SystemData.currentTime += SystemData.frameTime;
                    // The size is re-read each pass and i is stepped back after a removal, so the
                    // task that shifts into slot i is still checked. Example: with tasks [A, B]
                    // and A due, A is removed, i goes to -1 then 0, and B is checked next.
                    for (int i = 0; i < this.settings.tasks.size(); ++i) {
                        Task task = (Task) this.settings.tasks.elementAt(i);
                        if (task.isDue(SystemData.currentTime)) {
                            this.runEvent(task.getEventId());
                            this.settings.tasks.removeElementAt(i--);
                        }
                    }

                    // States without a case here (for example 13, 15, 29 or 37) are waits that a
                    // pending Task 0 ends.
                    switch (this.settings.state) {
                        // State 3 is the running round: each frame queues a full redraw, advances
                        // the maze and charges elapsed wall time to timeLeft.
                        case 3:
                            // Code 2 is appended first, then code 12 goes to the front, so each
                            // frame's drawing starts by blanking the play area.
                            this.queueEvent(2, false, null);
                            this.roundActive = false;
                            this.queueEvent(12, true, null);
                            this.queueEvent(0, false, null);
                            this.queueInitEvents();
                            if (this.settings.state < 14 && this.settings.state >= 28) {
                                this.queueEvent(23, false, null);
                            }

                            this.queueEvent(24, false, null);
                            this.queueEvent(28, false, null);
                            // The maze advances for this frame before the timer is charged.
                            this.maze.update();
                            // While the player is frozen lastTime is held at 0, so none of the
                            // frozen span is charged; the first frame afterwards only records the
                            // time.
                            if (this.settings.player.freezeTime > 0) {
                                this.settings.lastTime = 0L;
                            } else {
                                if (this.settings.lastTime == 0L) {
                                    this.settings.lastTime = System.currentTimeMillis();
                                } else {
                                    this.settings.nowTime = System.currentTimeMillis();
                                    // Charges the wall-clock gap since the last frame, e.g. 30000
                                    // with a 50 ms gap becomes 29950.
                                    this.settings.timeLeft -= this.settings.nowTime - this.settings.lastTime;
                                    this.settings.lastTime = this.settings.nowTime;
                                }

                                // On time up, state 37 waits for task 0 to step it to 38, where
                                // update shows pendingState 35, the TIME UP dialog.
                                if (this.settings.timeLeft <= 0L) {
                                    // Clamped so the timer drawn by code 28 never shows a negative
                                    // value.
                                    this.settings.timeLeft = 0L;
                                    // Code 11 draws images[45] centred at (64, 62).
                                    this.queueEvent(11, false, null);
                                    this.settings.state = 37;
                                    this.addTask(new Task(0, 2000));
                                    this.pendingState = 35;
                                    // With soft keys cleared, the key handling at the end of update
                                    // is also skipped while the end screen is pending.
                                    this.canvas.clearSoftKeys();
                                }
                            }
                            break;
                        case 4:
                            // Entered at state 4; decides between another life and game over.
                            this.finishLevel();
                            break;
                        case 9:
                        case 33:
                            // State 9 follows a lost life and 33 follows loadGame; setupLevel
                            // steps to 10 or 34, and its Task 0 then reaches 11 or 35, which
                            // returns to play.
                            this.setupLevel();
                            break;
                        case 11:
                        case 35:
                            // Both end of the wait set up by setupLevel and restart the round at
                            // state 3.
                            this.settings.state = 3;
                            break;
                        case 12:
                            // State 12 only adds a Task 0 wait and steps to 13.
                            this.startReady();
                            break;
                        case 14:
                        case 18:
                        case 22:
                        case 26:
                            // Alternates with the cases below: each helper steps the state and
                            // adds a 200 Task 0, so 14, 16, 18, ... 28 run in turn and the
                            // sequence ends at 29, whose Task 0 leads to 30.
                            this.resetCharacters();
                            break;
                        case 16:
                        case 20:
                        case 24:
                        case 28:
                            this.startPostDeath();
                            break;
                        case 30:
                            // State 30 goes straight to 38 with the CLEAR TIME dialog.
                            this.showClearTime();
                            break;
                        case 32:
                            // Moving to 36 before starting the thread means later frames hit case
                            // 36 and return, so only one loader thread is started; loadGame sets
                            // 33 when done.
                            this.settings.state = 36;
                            (new Thread(this)).start();
                            break;
                        case 36:
                            // Returning here also skips the soft key handling below while loading.
                            return;
                        case 38:
                            // Shows the pending end dialog; from then on update takes the menu and
                            // dialog branch instead.
                            if (this.dialog == null) {
                                this.showScreen(this.pendingState, false);
                            }
                            break;
                    }
                }

                // During play keys reach handleKey only while soft key labels are set;
                // clearSoftKeys on time up or level clear stops this until the dialog takes over.
                if (this.canvas.hasSoftKeyLabels()) {
                    this.handleKey(SystemData.pendingKey);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pauses only with no progress bar showing (loadProgress below 0) and no menu, dialog or
     * PAUSED box, so repeated calls do nothing.
     */
    private final void pauseGame() {
        try {
            if (GameCanvas.loadProgress < 0 && this.menu == null && this.dialog == null && this.pausedBox == null) {
                // Sound failures are caught on their own so the pause below still happens.
                try {
                    SystemData.sound.stopSound();
                    SystemData.sound.stopVibration();
                } catch (Exception e) {
                }

                this.settings.paused = true;
                this.canvas.setSoftKeys(null, "Resume");
                // Code 18 draws the PAUSED box because paused is now true and no overlay exists.
                this.queueEvent(18, false, null);
                // Zeroed so the time spent paused is not charged to timeLeft when state 3 resumes.
                this.settings.lastTime = 0L;
            }
        } catch (Exception e) {
        } catch (Error e) {
        }

    }

    public void onHide() {
        // Hiding the screen pauses the game under the same conditions as the pause key.
        this.pauseGame();
    }

    public void onShow() {
        try {
            // Nothing is redrawn while a progress bar is up; the loader's own display covers the
            // screen.
            if (GameCanvas.loadProgress >= 0) {
                return;
            }

            if (this.menu != null || this.dialog != null || this.pausedBox != null) {
                this.queueEvent(12, true, null);
                this.queueInitEvents();
            }

            // Queues a blank screen and full redraw; code 18 restores the PAUSED box only if still
            // paused with no overlay.
            this.queueEvent(12, true, null);
            this.queueInitEvents();
            this.queueEvent(18, false, null);
        } catch (Exception e) {
        } catch (Error e) {
        }

    }

    public void showScreen(int target, boolean force) {
        // While rebuilding, paint does not draw the menu or dialog, so a half-replaced overlay is
        // never painted; the flag is cleared at the end even when the switch throws, because the
        // catch is inside.
        rebuilding = true;

        try {
            // Takes the index saved on the previous transition before it is overwritten below.
            // Example: with OPTIONS (2) selected in the pause menu, opening options saves 2; going
            // back with force set then reselects 2 in the new pause menu.
            int savedIdx = this.savedMenuIndex;
            // When an overlay was showing, the board is queued for a full redraw so it is
            // repainted under the next screen.
            if (this.menu != null || this.dialog != null) {
                this.queueEvent(12, true, null);
                this.queueEvent(0, false, null);
                this.queueInitEvents();
                if (this.settings.state < 14 && this.settings.state >= 28) {
                    this.queueEvent(23, false, null);
                }

                this.queueEvent(24, false, null);
                if (this.menu != null) {
                    this.savedMenuIndex = this.menu.getSelectedIndex();
                }
            }

            // Set before the switch so handleKey dispatches on the new screen even if building it
            // throws.
            this.screenId = target;
            switch (target) {
                case -1:
                    // Closing every overlay returns to normal play; the round resumes on the next
                    // update.
                    this.menu = null;
                    this.dialog = null;
                    this.canvas.setSoftKeys("Menu", "Pause");
                    break;
                case 23:
                    // Item labels before any option is applied; the addOptions arrays hold the ON
                    // text at option 0 and the OFF text at option 1.
                    String[] base = new String[]{"SOUND  [*]    <OFF>", "VIBRATION [#] <OFF>"};
                    int[] glyphIds;
                    if (SystemData.variant == 0) {
                        glyphIds = new int[]{2, 12};
                    } else {
                        glyphIds = new int[]{2, 32};
                    }

                    String[] onLabels = new String[]{"SOUND  [*]     <ON>", "SOUND  [*]    <OFF>"};
                    String[] vibLabels = new String[]{"VIBRATION [#]  <ON>", "VIBRATION [#] <OFF>"};
                    this.menu = new MenuOverlay("OPTIONS", base, glyphIds, 20);
                    this.menu.addOptions(0, onLabels, 0);
                    this.menu.addOptions(1, vibLabels, 0);
                    this.dialog = null;
                    // Option 1 shows the OFF label, so the menu starts matching the current sound
                    // and vibration flags.
                    if (!SystemData.soundOn) {
                        this.menu.setItemOption(0, 1);
                    }

                    if (!SystemData.vibrationOn) {
                        this.menu.setItemOption(1, 1);
                    }
                    break;
                case 25:
                    String[] helpLabels = new String[]{"INTRO", "GOAL", "RULES", "CONTROLS", "HINTS & TIPS", "ABOUT"};
                    int[] helpIds;
                    if (SystemData.variant == 0) {
                        helpIds = new int[]{8, 1, 3, 4, 6, 7};
                    } else {
                        helpIds = new int[]{0, 1, 5, 28, 23, 7};
                    }

                    this.menu = new MenuOverlay("HELP", helpLabels, helpIds, 20);
                    this.dialog = null;
                    this.canvas.setSoftKeys("Select", "Back");
                    break;
                case 26:
                    // Reads the selection from the HELP list still held in menu, so this case is
                    // only reached from screen 25.
                    int idx = this.menu.getSelectedIndex();
                    String[] titles = new String[]{"INTRO", "GOAL", "RULES", "CONTROLS", "HINTS & TIPS", "ABOUT"};
                    // helpTexts is indexed by variant and then by help item; the ABOUT text gets
                    // the version below.
                    String[] body = SystemData.helpTexts[SystemData.variant][idx];

                    try {
                        // getAppProperty returns null when the attribute is absent, leaving the
                        // text unchanged; the last line is overwritten rather than appended, so
                        // repeated visits show it once.
                        if (titles[idx].equals("ABOUT")) {
                            String ver = this.combineDemo.getAppProperty("Internal-Version");
                            if (ver != null) {
                                body[body.length - 1] = "<BR><BR>" + ver;
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Wraps the body in font -3 to a width of 122 pixels; the resulting lines
                    // become the content of a titled text menu.
                    Object[] lines = GameFont.wrapText(-3, body, 122);
                    this.menu = new MenuOverlay("HELP_TEXT", null, null, 20);
                    this.menu.setContent(titles[idx], lines);
                    this.dialog = null;
                    this.canvas.setSoftKeys(null, "Back");
                    break;
                case 27:
                    // Item order must match handleKey case 27: 0 buy, 1 resume, 2 options, 3 help,
                    // 4 end game.
                    String[] pauseLabels = new String[]{"", "RESUME", "OPTIONS", "HELP", "END GAME"};
                    int[] pauseIds;
                    if (SystemData.variant == 0) {
                        pauseLabels[0] = "BUY PAC-MAN";
                        pauseIds = new int[]{30, 0, 2, 3, 17};
                    } else {
                        pauseLabels[0] = "BUY Ms. PAC-MAN";
                        pauseIds = new int[]{29, 8, 2, 5, 31};
                    }

                    this.menu = new MenuOverlay("PAUSED", pauseLabels, pauseIds, 20);
                    this.dialog = null;
                    this.canvas.setSoftKeys("Select", "Back");
                    break;
                case 31:
                    // Yes (bit 32 in handleKey) leaves through requestScreen; No returns to the
                    // pause menu.
                    this.dialog = new TextBox("END CURRENT GAME?");
                    this.menu = null;
                    this.canvas.setSoftKeys("Yes", "No");
                    break;
                case 35:
                    // Screens 35, 36 and 37 share the Title and Buy keys and one branch in
                    // handleKey.
                    String msg = "TIME UP!\n\nPRESS THE BUY BUTTON TO GO TO THE DOWNLOAD PAGE AND GET THE FULL VERSION OF " + (SystemData.variant == 0 ? "PAC-MAN!" : "MS. PAC-MAN!");
                    this.dialog = new TextBox(msg);
                    this.menu = null;
                    this.canvas.setSoftKeys("Title", "Buy");
                    break;
                case 36:
                    // Example: timeLimit 30000 and timeLeft 12345 give 17655 used, shown as 17
                    // seconds and 655 / 100 = 6 tenths, "17.6 sec".
                    long usedMs = this.settings.timeLimit - this.settings.timeLeft;
                    long secs = usedMs / 1000L;
                    long tenths = usedMs % 1000L / 100L;
                    String timeDisplay = "CLEAR TIME: " + secs + "." + tenths + " sec\n\nPRESS THE BUY BUTTON TO GO TO THE DOWNLOAD PAGE AND GET THE FULL VERSION OF " + (SystemData.variant == 0 ? "PAC-MAN!" : "MS. PAC-MAN!");
                    this.dialog = new TextBox(timeDisplay);
                    this.menu = null;
                    this.canvas.setSoftKeys("Title", "Buy");
                    break;
                case 37:
                    String gameOverMsg = "GAME OVER!\n\nPRESS THE BUY BUTTON TO GO TO THE DOWNLOAD PAGE AND GET THE FULL VERSION OF " + (SystemData.variant == 0 ? "PAC-MAN!" : "MS. PAC-MAN!");
                    this.dialog = new TextBox(gameOverMsg);
                    this.menu = null;
                    this.canvas.setSoftKeys("Title", "Buy");
            }

            // Restores the saved selection only for backward moves that pass force.
            if (force && this.menu != null) {
                this.menu.selectItem(savedIdx);
            }
        } catch (Exception ex) {
        }

        rebuilding = false;
    }

    private void toggleOption(int idx) {
        try {
            // Index 0 inverts sound; any other index inverts vibration. Callers read the
            // SystemData flags afterwards to update the menu labels.
            if (idx == 0) {
                SystemData.sound.setSoundEnabled(!SystemData.soundOn);
            } else {
                SystemData.sound.setVibrationEnabled(!SystemData.vibrationOn);
            }
        } catch (Exception e) {
        }

    }

    public final void queueEvent(int eventId, boolean front, Object[] data) {
        // Front inserts go before everything queued, so two front inserts in a row are drawn in
        // reverse order of the calls.
        int insertIdx = front ? 0 : this.settings.drawQueue.size();
        this.settings.drawQueue.insertElementAt(new Byte((byte) eventId), insertIdx);
        if (data != null) {
            // Any data object is stored right behind its code.
            this.settings.drawQueue.insertElementAt(data, insertIdx + 1);
        }
    }

    public void paint(Graphics g) {
        if (this.settings == null) {
            return;
        }
        // The help text page is drawn alone; queued draw codes wait until another screen is shown.
        // The help scroll fields are reset to 0 and null each time it paints.
        if (this.screenId == 26
                && this.menu != null && !rebuilding) {
            if (this.helpText != null || this.helpIndex != 0) {
                this.helpIndex = 0;
                this.helpText = null;
            }

            this.menu.paint(g);
        } else if (this.settings.state == 32 || this.settings.state == 36) {
            g.setColor(0);
            g.fillRect(22, 11, 84, 93);
        } else {
            // The outer loop makes one pass: it drains the queue, draws the chase strip and
            // overlays, and returns.
            while (true) {
                while (this.settings.drawQueue.size() != 0) {
                    // Drawers set their own clips, so the full play-area clip is restored before
                    // every code.
                    g.setClip(0, 0, 128, 116);
                    byte drawCode = (Byte) this.settings.drawQueue.firstElement();
                    // Removed before drawing, so a code whose drawing throws is dropped rather
                    // than retried.
                    this.settings.drawQueue.removeElementAt(0);

                    try {
                        switch (drawCode) {
                            case 0:
                                this.maze.draw(g);
                                // continue moves to the next code and skips drawLives; only codes
                                // 9 and 10 leave the switch with break and reach it.
                                continue;
                            case 2:
                                int x = 101;
                                // Works out to 11 minus the digit height, so the digits' bottom
                                // edge sits at y 11; the score then grows leftwards from x 101.
                                int y = 11 - this.settings.images[46].getHeight() - 1 + 0 + 1;
                                this.drawNumber(g, x, y, this.settings.score);
                                continue;
                            case 3:
                                this.drawStatusIcon(g);
                                continue;
                            case 4:
                                this.drawSoundIcon(g);
                                continue;
                            case 5:
                                this.drawVibrateIcon(g);
                                continue;
                            case 6:
                                this.maze.drawPopup(g, this.settings.popupValue, this.settings.popupX, this.settings.popupY);
                                continue;
                            case 7:
                                this.settings.bonusItem.drawPoints(g);
                                continue;
                            case 8:
                                // Draw codes 8 and 14 are a pair: 8 puts images[48] centred at
                                // (64, 62), and 14 redraws the maze under exactly that rectangle.
                                // Codes 9 and 15 do the same for images[47] at (64, 44).
                                this.drawSprite(g, 48, 64, 62, Graphics.HCENTER | Graphics.TOP);
                                continue;
                            case 9:
                                this.drawSprite(g, 47, 64, 44, Graphics.HCENTER | Graphics.TOP);
                                break;
                            case 10:
                                // Draws nothing itself; its only effect is to reach drawLives
                                // below.
                                break;
                            case 11:
                                this.drawSprite(g, 45, 64, 62, Graphics.HCENTER | Graphics.TOP);
                                continue;
                            case 12:
                                // Blanks the play area and redraws the two setting icons, which
                                // sit at y 107 inside it.
                                g.setClip(0, 0, 128, 116);
                                g.setColor(0);
                                g.fillRect(0, 0, 128, 116);
                                this.drawSoundIcon(g);
                                this.drawVibrateIcon(g);
                                continue;
                            case 14:
                                // 64 minus half the width is the left edge of an image centred at
                                // x 64, e.g. width 40 gives x 44, matching where code 8 drew it.
                                int pw = this.settings.images[48].getWidth();
                                int ph = this.settings.images[48].getHeight();
                                this.maze.redrawArea(g, 64 - (pw >> 1), 62, pw, ph);
                                continue;
                            case 15:
                                int sw = this.settings.images[47].getWidth();
                                int sh = this.settings.images[47].getHeight();
                                this.maze.redrawArea(g, 64 - (sw >> 1), 44, sw, sh);
                                continue;
                            case 16:
                                this.settings.bonusItem.clearSprite(g);
                                continue;
                            case 17:
                                this.settings.bonusItem.clearPoints(g);
                                continue;
                            case 18:
                                // Drawn only while paused with no overlay, so a menu opened during
                                // a pause hides the PAUSED box.
                                if (this.settings.paused && this.menu == null && this.dialog == null) {
                                    this.drawPausedText(g);
                                }
                                continue;
                            case 19:
                                this.maze.drawGhosts(g);
                                continue;
                            case 20:
                                this.maze.drawDeathStep(g);
                                continue;
                            case 21:
                                this.maze.drawDeathEnd(g);
                                continue;
                            case 22:
                                this.settings.bonusItem.drawSprite(g);
                                continue;
                            case 23:
                                this.maze.drawPlayer(g);
                                continue;
                            case 24:
                                this.maze.drawBonus(g);
                                continue;
                            case 25:
                                this.maze.drawEffects(g);
                                continue;
                            case 26:
                                this.maze.drawFlash(g);
                                continue;
                            case 27:
                                this.maze.drawOverlay(g);
                                continue;
                            case 28:
                                // Example: timeLeft 12345 gives 12 and 3; the tens digit goes at x
                                // 22, ones at 27, the dot at 32 and the tenths after the dot.
                                // Below 10 seconds the tens cell stays blank from the fill.
                                int h = this.settings.images[46].getHeight();
                                int timerW = 15 + GameFont.stringWidth(-1, ".");
                                int secX = 22;
                                int secY = 11 - h - 1 + 0 + 1;
                                int secs = (int) (this.settings.timeLeft / 1000L);
                                int tenths = (int) (this.settings.timeLeft % 1000L / 100L);
                                g.setColor(0);
                                g.fillRect(secX - 1, secY, timerW + 1, h);
                                g.setColor(16777215);
                                if (secs >= 10) {
                                    this.drawDigit(g, secs / 10, secX, secY);
                                }

                                secX += 5;
                                this.drawDigit(g, secs % 10, secX, secY);
                                secX += 5;
                                g.setFont(GameFont.getFont(-1));
                                // Also reduces to 11 minus the font height, lining the dot's font
                                // box up with the digits' bottom edge.
                                int dotY = 11 - g.getFont().getHeight() + 1 + 0 + 1 - 2;
                                g.setColor(16777215);
                                g.drawString(".", secX, dotY, Graphics.TOP | Graphics.LEFT);
                                this.drawDigit(g, tenths, secX + (GameFont.stringWidth(-1, ".") + 0), secY);
                                continue;
                            default:
                                continue;
                        }

                        // Reached only after codes 9 and 10.
                        this.drawLives(g);
                    } catch (Exception e) {
                    } catch (Error e) {
                    }
                }

                // The strip's lane is half the dialog's height, so the dialog must exist whenever
                // the state is past 37.
                if (this.settings.state > 37) {
                    g.setClip(0, 0, 128, 116);
                    g.setColor(0);
                    g.fillRect(0, 0, 128, 116);
                    int laneY = this.dialog.height >> 1;
                    int x;
                    int clipX;
                    int clipW;
                    Image chaseIcon;
                    // Moving left, all four figures use images[4] and the chaser uses images[33]
                    // or [27]; moving right, each figure has its own image and the chaser uses
                    // images[34] or [28].
                    if (this.waveLeft) {
                        x = this.waveGhostX;

                        // The four figures are spaced 8 pixels apart, each further left than the
                        // one before.
                        for (int i = 0; i < 4; ++i) {
                            clipX = x;
                            clipW = 5;
                            // Clips a figure at the left edge: x between -5 and 0 keeps only x + 5
                            // columns, e.g. x = -3 keeps 2; below -5 the clip is empty and nothing
                            // shows.
                            if (x < 0) {
                                if (x < -5) {
                                    clipX = 0;
                                    clipW = 0;
                                } else {
                                    clipX = 0;
                                    clipW = x + 5;
                                }
                            }

                            g.setClip(clipX, laneY, clipW, 5);
                            // The strip's frames sit 5 pixels apart, and shifting left by 5 on odd
                            // frames shows the second frame through the 5-pixel clip.
                            g.drawImage(this.settings.images[4], x - this.waveFrame % 2 * 5, laneY + 2, Graphics.LEFT | Graphics.VCENTER);
                            x -= 8;
                        }

                        chaseIcon = SystemData.variant == 0 ? this.settings.images[33] : this.settings.images[27];
                        clipX = this.waveX;
                        // The chaser's frames are 5 + 2 * sizeOffset wide, and waveFrame % 3
                        // selects one of three frames through a clip that wide.
                        clipW = 5 + 2 * SystemData.sizeOffset;
                        if (clipX < 0) {
                            if (clipX < -clipW) {
                                clipX = 0;
                                clipW = 0;
                            } else {
                                clipX = 0;
                                clipW = this.waveX + clipW;
                            }
                        }

                        g.setClip(clipX, laneY - SystemData.sizeOffset, clipW, 5 + 2 * SystemData.sizeOffset);
                        g.drawImage(chaseIcon, this.waveX - this.waveFrame % 3 * (5 + 2 * SystemData.sizeOffset), laneY + (5 + 2 * SystemData.sizeOffset >> 1) - SystemData.sizeOffset, 6);
                        g.setClip(0, 0, 128, 116);
                    } else {
                        x = this.waveGhostX;

                        for (int i = 0; i < 4; ++i) {
                            Image ghostIcon;
                            switch (i) {
                                case 1:
                                    ghostIcon = this.settings.images[40];
                                    break;
                                case 2:
                                    ghostIcon = this.settings.images[23];
                                    break;
                                case 3:
                                    ghostIcon = this.settings.images[8];
                                    break;
                                default:
                                    ghostIcon = this.settings.images[2];
                            }

                            clipX = x;
                            clipW = 5;
                            if (x < 0) {
                                if (x < -5) {
                                    clipX = 0;
                                    clipW = 0;
                                } else {
                                    clipX = 0;
                                    clipW = x + 5;
                                }
                            }

                            g.setClip(clipX, laneY, clipW, 5);
                            g.drawImage(ghostIcon, x - this.waveFrame % 2 * 5, laneY + 2, Graphics.LEFT | Graphics.VCENTER);
                            x -= 8;
                        }

                        chaseIcon = SystemData.variant == 0 ? this.settings.images[34] : this.settings.images[28];
                        clipX = this.waveX;
                        clipW = 5 + 2 * SystemData.sizeOffset;
                        if (clipX < 0) {
                            if (clipX < -clipW) {
                                clipX = 0;
                                clipW = 0;
                            } else {
                                clipX = 0;
                                clipW = this.waveX + clipW;
                            }
                        }

                        g.setClip(clipX, laneY - SystemData.sizeOffset, clipW, 5 + 2 * SystemData.sizeOffset);
                        g.drawImage(chaseIcon, this.waveX - this.waveFrame % 3 * (5 + 2 * SystemData.sizeOffset), laneY + (5 + 2 * SystemData.sizeOffset >> 1) - SystemData.sizeOffset, 6);
                        g.setClip(0, 0, 128, 116);
                    }
                }

                // Overlays are painted after the queue and the strip so they sit on top; nothing
                // is drawn while showScreen is rebuilding.
                if (this.menu == null || rebuilding) {
                    if (this.dialog != null && !rebuilding) {
                        this.dialog.paint(g);
                    }
                } else {
                    this.menu.paint(g);
                }

                return;
            }
        }
    }

    /**
     * images[46] is a strip of 5-pixel digits. The cell is cleared, then the strip is drawn
     * shifted left by 5 * digit inside a 5-pixel clip, e.g. digit 3 shifts it 15 pixels so only
     * the fourth cell shows.
     */
    private final void drawDigit(Graphics g, int digit, int x, int y) {
        int digitW = 5;
        int h = this.settings.images[46].getHeight();
        int srcOffset = digitW * digit;
        g.setClip(x, y, digitW, h);
        g.setColor(0);
        g.fillRect(x, y, digitW, h);
        g.drawImage(this.settings.images[46], x - srcOffset, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 128, 116);
    }

    /**
     * Draws a fixed 0 at x, then the digits of n from the ones place leftwards, so n = 120 shows
     * as 1200; n = 0 skips the loop and shows a single 0.
     */
    private void drawNumber(Graphics g, int x, int y, int n) {
        int pos = x;
        int step = -5;
        this.drawDigit(g, 0, pos, y);

        for (pos += step; n != 0; pos += step) {
            int digit = n % 10;
            n /= 10;
            this.drawDigit(g, digit, pos, y);
        }

    }

    /**
     * Clears the lives row at y 107, then draws lives - 1 icons capped at 5, plus one while
     * extraLife is set. Icons are 8 pixels apart from x 21, and the image is drawn one frame width
     * left of its clip, so the clip shows its second frame.
     */
    private final void drawLives(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, 128, 116);
        g.fillRect(20, 107, 5 * (6 + 2 * SystemData.sizeOffset) + 0, 5 + 2 * SystemData.sizeOffset);
        int count = this.settings.lives - 1;
        if (count > 5) {
            count = 5;
        }

        if (this.settings.extraLife) {
            ++count;
        }

        Image lifeImg = this.settings.images[SystemData.variant == 0 ? 33 : 27];
        int imgSize = 5 + 2 * SystemData.sizeOffset;

        for (int i = 0; i < count; ++i) {
            g.setClip(i * 2 * 4 - 1 + 22, 107, 5 + 2 * SystemData.sizeOffset, lifeImg.getHeight());
            g.drawImage(lifeImg, i * 2 * 4 - 1 + 22 - imgSize, 107, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(0, 0, 128, 116);
    }

    private final void drawStatusIcon(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, 128, 116);
        // Clears a 5 by 5 cell before drawing so the previous icon does not show through.
        g.fillRect(96, 106 + SystemData.sizeOffset, 5, 5);
        // settings.level indexes spawnData directly, so it must stay within that table's rows.
        g.drawImage(this.settings.images[this.settings.bonusItem.spawnData[this.settings.level][0]], 96, 106 + SystemData.sizeOffset, Graphics.TOP | Graphics.LEFT);
    }

    private final void drawSoundIcon(Graphics g) {
        // With sound off the icon's area is filled 9 pixels high instead.
        if (SystemData.soundOn) {
            g.drawImage(this.settings.images[44], 0, 107, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0);
            g.fillRect(0, 107, this.settings.images[44].getWidth(), 9);
        }

    }

    private final void drawVibrateIcon(Graphics g) {
        // Drawn right-aligned at x 128; exceptions are swallowed so a missing image does not stop
        // the queue.
        try {
            if (SystemData.vibrationOn) {
                g.drawImage(this.settings.images[49], 128 - this.settings.images[49].getWidth(), 107, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(0);
                g.fillRect(128 - this.settings.images[49].getWidth(), 107, this.settings.images[49].getWidth(), 9);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Synchronized on this screen. Sound and vibration toggles work on every screen, then menu
     * navigation runs, then the per-screen branch.
     */
    public synchronized void handleKey(int keyCode) {
        try {
            // 262144 toggles sound and 524288 vibration; the options menu label is resynced from
            // the flag and code 4 or 5 redraws the icon.
            if (keyCode == 262144) {
                this.toggleOption(0);
                if (this.screenId == 23) {
                    this.menu.setItemOption(0, SystemData.soundOn ? 0 : 1);
                }

                this.queueEvent(4, false, null);
            } else if (keyCode == 524288) {
                this.toggleOption(1);
                if (this.screenId == 23) {
                    this.menu.setItemOption(1, SystemData.vibrationOn ? 0 : 1);
                }

                this.queueEvent(5, false, null);
            }

            // Key 2 moves the selection forward and key 1 back, and held keys also move in a
            // title-mode menu; keys 4 and 8 cycle the current item's option, which on the options
            // screen also inverts that setting.
            if (this.menu != null) {
                if (keyCode != 2 && (SystemData.keyState != 2 || !this.menu.isTitleMode() || (repeatCount++) < 0)) {
                    if (keyCode != 1 && (SystemData.keyState != 1 || !this.menu.isTitleMode() || (repeatCount++) < 0)) {
                        if (keyCode == 4) {
                            this.menu.cycleOption(-1);
                            if (this.screenId == 23) {
                                this.toggleOption(this.menu.getSelectedIndex());
                            }
                        } else if (keyCode == 8) {
                            this.menu.cycleOption(1);
                            if (this.screenId == 23) {
                                this.toggleOption(this.menu.getSelectedIndex());
                            }
                        }
                    } else {
                        this.repeatCount = 0;
                        this.menu.moveSelection(-1);
                    }
                } else {
                    this.repeatCount = 0;
                    this.menu.moveSelection(1);
                }
            }

            switch (this.screenId) {
                case -1:
                    // Opening the pause menu empties the queue and queues one clean redraw, stops
                    // sound, and zeroes lastTime so the time spent in the menu is not charged when
                    // play resumes.
                    if ((keyCode & 32) != 0 && !this.settings.paused) {
                        this.settings.drawQueue.removeAllElements();
                        this.queueInitEvents();
                        SystemData.sound.stopSound();
                        SystemData.sound.stopVibration();
                        this.settings.lastTime = 0L;
                        this.showScreen(27, false);
                    } else if ((keyCode & 64) != 0) {
                        // The right soft key unpauses when paused; otherwise it pauses through
                        // pauseGame.
                        if (this.settings.paused) {
                            // Resuming queues a blanked full redraw, which also removes the PAUSED
                            // box.
                            this.settings.paused = false;
                            this.canvas.setSoftKeys("Menu", "Pause");
                            this.queueEvent(12, true, null);
                            this.queueInitEvents();
                        } else {
                            this.pauseGame();
                        }
                    }
                    break;
                case 23:
                    // Either key cycles the highlighted item and inverts its setting; returning
                    // skips the Back check.
                    if ((keyCode & 1048576) != 0 || (keyCode & 32) != 0) {
                        this.menu.cycleOption(1);
                        this.toggleOption(this.menu.getSelectedIndex());
                        return;
                    }

                    if ((keyCode & 64) != 0) {
                        this.showScreen(27, true);
                    }
                    break;
                case 25:
                    if ((keyCode & 1048576) != 0 || (keyCode & 32) != 0) {
                        // Opens the text of the highlighted help item.
                        this.showScreen(26, false);
                        return;
                    }

                    if ((keyCode & 64) != 0) {
                        this.showScreen(27, true);
                        // The pause menu reselects the index saved for the help list, so HELP (3)
                        // is chosen again explicitly.
                        this.menu.selectItem(3);
                    }
                    break;
                case 26:
                    if ((keyCode & 64) != 0) {
                        // force restores the help item that was open.
                        this.showScreen(25, true);
                        return;
                    }
                    break;
                case 27:
                    if ((keyCode & 1048576) != 0 || (keyCode & 32) != 0) {
                        // Indices follow the pause menu labels built in showScreen case 27.
                        switch (this.menu.getSelectedIndex()) {
                            case 0:
                                this.combineDemo.buyFullVersion(SystemData.variant);
                                return;
                            case 1:
                                this.showScreen(-1, false);
                                return;
                            case 2:
                                this.showScreen(23, false);
                                return;
                            case 3:
                                this.showScreen(25, false);
                                return;
                            case 4:
                                this.showScreen(31, false);
                                return;
                            default:
                                return;
                        }
                    }

                    if ((keyCode & 64) != 0) {
                        this.showScreen(-1, false);
                    }
                    break;
                case 31:
                    if ((keyCode & 32) != 0) {
                        // End game confirmed; the canvas switches screens.
                        this.canvas.requestScreen(0, 9);
                        return;
                    }

                    if ((keyCode & 64) != 0) {
                        this.showScreen(27, true);
                    }
                    break;
                case 35:
                case 36:
                case 37:
                    if ((keyCode & 32) != 0) {
                        // The Title key leaves through requestScreen; Buy or bit 1048576 calls
                        // buyFullVersion.
                        this.canvas.requestScreen(0, 7);
                        return;
                    }

                    if ((keyCode & 64) != 0 || (keyCode & 1048576) != 0) {
                        this.combineDemo.buyFullVersion(SystemData.variant);
                    }
            }
        } catch (Exception e) {
        }

    }

    /**
     * share is the part of the progress bar this call may use. Three quarter steps mark progress,
     * and the last call sets it to startProgress + share, absorbing rounding. The constructor
     * passes 100 - loadProgress, so a start from 0 steps 25, 50, 75 and ends at 100.
     */
    private final void startGame(int share) {
        int startProgress = GameCanvas.loadProgress;
        this.maze.resetActors();
        short level = this.settings.level;
        // loadLevel is given at most 19; settings.level itself is not capped.
        if (level >= 20) {
            level = 19;
        }

        this.maze.loadLevel(level);
        this.canvas.setLoadProgress(GameCanvas.loadProgress + share / 4);
        // Configured twice, first with ghost set 2 and then with the session's own set, as
        // loadGame also does.
        this.maze.configure(this.settings.speedLevel, 2);
        this.canvas.setLoadProgress(GameCanvas.loadProgress + share / 4);
        this.maze.configure(this.settings.speedLevel, this.settings.ghostSet);
        this.canvas.setLoadProgress(GameCanvas.loadProgress + share / 4);
        this.maze.placeActors();
        this.queueEvent(10, false, null);
        // Set before code 0 is queued, so the flag is in place when paint runs maze.draw.
        this.maze.fullRedraw = true;
        this.queueEvent(0, false, null);
        this.queueEvent(19, false, null);
        this.queueEvent(2, false, null);
        // Code 9 draws images[47] and code 8 draws images[48]; Task 5 erases the first and Task 4
        // the second with the soft key labels, while Task 0 ends the wait.
        this.queueEvent(9, false, null);
        this.queueEvent(8, false, null);
        this.maze.setStopped(false);
        this.settings.blinkMask = 1431655765;
        // Only ghost 0 is marked released when the round starts.
        this.settings.ghosts[0].released = 1;
        this.queueEvent(3, false, null);
        this.addTask(new Task(0, 4000));
        this.addTask(new Task(5, 2000));
        this.addTask(new Task(4, 4000));
        this.addTask(new Task(7, 2000));
        this.addTask(new Task(8, 2000));
        SystemData.sound.play(4);
        // The round gets 30 seconds; timeLimit is kept so the CLEAR TIME dialog can compute the
        // time used.
        this.settings.timeLimit = this.settings.timeLeft = 30000L;
        ++this.settings.state;
        // Absorbs the integer division, e.g. share 70 gives three steps of 17 (51) and then jumps
        // the last 19.
        this.canvas.setLoadProgress(startProgress + share);
    }

    private void setupLevel() {
        // Clears the board, redraws it, and loads mazeIndex before resetting actors and timers for
        // the new round.
        this.maze.clearBoard(true);
        this.maze.fullRedraw = true;
        this.maze.loadLevel(this.settings.mazeIndex);
        this.maze.configure(this.settings.speedLevel, this.settings.ghostSet);
        this.queueEvent(0, false, null);
        this.queueEvent(2, false, null);
        this.maze.resetActors();
        this.maze.loadLevel(this.settings.mazeIndex);
        this.maze.resetTimers();
        this.maze.startRound();
        this.maze.setStopped(false);
        this.settings.player.reset();
        this.settings.blinkMask = 1431655765;
        this.settings.ghosts[0].released = 1;
        this.queueEvent(3, false, null);
        this.queueEvent(19, false, null);
        this.queueEvent(8, false, null);
        // The Task 0 moves 9 to 10 or 33 to 34; the next Task 0 reaches the case that returns to
        // state 3.
        this.addTask(new Task(0, 2000));
        this.queueEvent(10, false, null);
        // Task 4 erases the images[48] sprite drawn by code 8 and sets Menu and Pause.
        this.addTask(new Task(4, 2000));
        this.queueEvent(3, false, null);
        this.queueEvent(4, false, null);
        this.queueEvent(5, false, null);
        ++this.settings.state;
    }

    private void startReady() {
        // A single timed wait before the state sequence from 14 onward.
        this.addTask(new Task(0, 2000));
        ++this.settings.state;
    }

    private void showClearTime() {
        // The board is stopped and reset, then the state goes straight to 38 so update shows no
        // further play.
        this.maze.clearBoard(true);
        this.maze.resetActors();
        this.maze.resetTimers();
        this.maze.setStopped(true);
        this.settings.blinkMask = 1431655765;
        this.settings.state = 38;
        // Cleared before showing the dialog; showScreen then sets Title and Buy for it.
        this.canvas.clearSoftKeys();
        this.showScreen(36, false);
    }

    /**
     * Runs on the background thread started at state 32. Progress steps are shown only when no
     * progress display was active on entry (loadProgress below 0). Ends at state 33, so update then
     * runs setupLevel.
     */
    private void loadGame() {
        // Progress steps are shown only when no bar was active on entry.
        loading = false;
        if (GameCanvas.loadProgress < 0) {
            loading = true;
            this.canvas.setLoadProgress(0);
        }

        // Moves to the next level through setLevel before the maze is rebuilt.
        this.settings.setLevel((short) (this.settings.level + 1));
        if (loading) {
            this.canvas.setLoadProgress(10);
        }

        // mazeIndex stops increasing at 20.
        if (this.settings.mazeIndex != 20) {
            ++this.settings.mazeIndex;
        }

        this.maze.loadLevel(0);
        if (loading) {
            this.canvas.setLoadProgress(30);
        }

        // Per-level counters are reset before the maze is configured.
        this.settings.firstFruitShown = false;
        this.settings.secondFruitShown = false;
        this.settings.dotCount = 0;
        this.settings.ghostCombo = 0;
        this.settings.frightTimer = 0;
        this.settings.bonusTimer = 0;
        this.settings.levelReset = false;
        if (loading) {
            this.canvas.setLoadProgress(40);
        }

        this.maze.configure(this.settings.speedLevel, 2);
        if (loading) {
            this.canvas.setLoadProgress(60);
        }

        this.maze.configure(this.settings.speedLevel, this.settings.ghostSet);
        if (loading) {
            this.canvas.setLoadProgress(80);
        }

        this.maze.prepareLevel();
        // State 33 is set before the final progress call, so the next update runs setupLevel.
        this.settings.state = 33;
        if (loading) {
            this.canvas.setLoadProgress(100);
        }

        loading = false;
    }

    private void resetCharacters() {
        // Code 20 goes to the front so this step is drawn first in the next paint, with the player
        // redrawn after it.
        this.queueEvent(20, true, null);
        this.queueEvent(23, false, null);
        this.addTask(new Task(0, 200));

        for (int i = 0; i < 4; ++i) {
            // Zeroing every ghost's step keeps all four in place during this sequence.
            this.settings.ghosts[i].stepX = 0;
            this.settings.ghosts[i].stepY = 0;
        }

        ++this.settings.state;
    }

    private void startPostDeath() {
        // Code 21 goes to the front, followed by a player redraw, and a 200 Task 0 advances to the
        // next step.
        this.queueEvent(21, true, null);
        this.queueEvent(23, false, null);
        this.addTask(new Task(0, 200));
        ++this.settings.state;
    }

    private void finishLevel() {
        // A life is lost, the maze is told, and a full redraw is queued.
        this.settings.loseLife();
        this.settings.levelReset = true;
        this.maze.playerDied();
        this.queueInitEvents();
        // With lives left, state 9 reruns setupLevel and the soft keys come back.
        if (this.settings.lives > 0) {
            this.settings.state = 9;
            this.canvas.restoreSoftKeys();
        } else {
            // With no lives left, code 11 draws images[45], state 37 waits for Task 0 to reach 38,
            // and update then shows pendingState 37, the GAME OVER dialog.
            this.queueEvent(11, false, null);
            this.queueEvent(19, false, null);
            this.settings.state = 37;
            this.addTask(new Task(0, 2000));
            this.pendingState = 37;
        }

    }

    private final void drawSprite(Graphics g, int spriteId, int x, int y, int anchor) {
        g.drawImage(this.settings.images[spriteId], x, y, anchor);
    }

    private final void queueInitEvents() {
        // Appended behind anything already queued, so a front-inserted clear still comes first.
        for (int i = 0; i < this.initEvents.length; ++i) {
            this.queueEvent(this.initEvents[i], false, null);
        }

    }

    private final void drawPausedText(Graphics g) {
        // Created on first use and kept until update drops it on resume.
        if (this.pausedBox == null) {
            this.pausedBox = new TextBox("PAUSED");
        }

        g.setClip(0, 0, 128, 116);
        this.pausedBox.paint(g);
    }
}
