/*
 * Runs the game loop from paint. Each paint applies the key bits buffered since the last frame,
 * updates and paints the current screen, sleeps out the rest of a 100 ms frame and calls repaint
 * again. The key callbacks only set bits in pressedKeys and releasedKeys under the canvas lock.
 * updateKeyState moves them into SystemData once per frame. requestScreen only records a target
 * screen. The next frame starts a thread whose run builds a TitleScreen or GameScreen, and
 * loadPending keeps a second loader from starting meanwhile. The static loadProgress switches
 * paint to a progress bar and blocks key input while it is in 0..100. Soft-key labels are hidden
 * when progress reports 0 and restored at 100.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable
{
    private Display display;
    private BasicScreen currentScreen;
    private String leftLabelSaved;
    private String rightLabelSaved;
    /**
     * Bits pressed since the last frame. Key callbacks set them and updateKeyState drains them.
     */
    private int pressedKeys;
    /**
     * Bits released since the last frame. Drained together with pressedKeys.
     */
    private int releasedKeys;
    /**
     * Screen to build: 0 is the title screen, 1 the game screen, and -1 means none is pending.
     * requestedParam goes to that screen's constructor.
     */
    private int requestedScreen;
    private int requestedParam;
    /**
     * Set when updateKeyState starts the loader thread and cleared when loadRequestedScreen
     * finishes, so only one loader is started per request.
     */
    private boolean loadPending;
    /**
     * When true, paint stops calling repaint and the loop ends.
     */
    public boolean repaintPaused;
    /**
     * Labels currently shown. null hides a label and also disables that soft key in keyPressed.
     * The *Saved pair keeps the last labels set so they can come back after loading.
     */
    private String leftLabel;
    private String rightLabel;
    /**
     * Milliseconds until the next forced System.gc. Each frame counts as 100.
     */
    private int gcCountdown;
    /**
     * -1 means no load is running. Values 0..100 show the loading bar and make key callbacks
     * return early.
     */
    public static int loadProgress = -1;
    
    public GameCanvas() {
        this.currentScreen = null;
        this.leftLabelSaved = null;
        this.rightLabelSaved = null;
        this.loadPending = false;
        this.repaintPaused = false;
        this.gcCountdown = 0;
        try {
            SystemData.gameFont = new GameFont();
            this.display = Display.getDisplay(SystemData.midlet);
            // Only records the title screen (id 0). It is built on the first frame once painting
            // starts.
            this.requestScreen(0, 0);
            this.display.setCurrent(this);
            this.setFullScreenMode(true);
        }
        catch (Exception ex) {}
        catch (Error error) {}
    }
    
    public synchronized void keyPressed(final int keyCode) {
        // Input is ignored while the loading bar is up.
        if (GameCanvas.loadProgress >= 0 && GameCanvas.loadProgress <= 100) {
            return;
        }
        if (keyCode != 0 && (-10 == keyCode || 0 == keyCode)) {
            return;
        }
        // Schedules releases for every key held as of the last frame. At the next frame, earlier
        // keys leave keyState and only this press stays down, unless it repeats a held key.
        this.releaseHeldKeys();
        // Soft keys become virtual codes only while a label is shown. Pressing and releasing in
        // one call sets the bit in both sets, so it appears in pendingKey for exactly one frame.
        if (keyCode == -6 && this.leftLabel != null) {
            this.keyPressed(10000001);
            this.keyReleased(10000001);
            return;
        }
        if (keyCode == -7 && this.rightLabel != null) {
            this.keyPressed(10000002);
            this.keyReleased(10000002);
            return;
        }
        // Game actions give the direction and FIRE bits first. A number, star or pound keyCode
        // then overrides them: if KEY_NUM2 also maps to UP, the result is 1024, not 1. Unmapped
        // keys leave -1 and set no bit.
        int keyBit = -1;
        int gameAction = 0;
        try {
            // getGameAction throws for codes that aren't valid keys. The action then stays 0 and
            // only the keyCode switch applies.
            gameAction = this.getGameAction(keyCode);
        }
        catch (Exception ex) {}
        switch (gameAction) {
            case DOWN: {
                keyBit = 2;
                break;
            }
            case LEFT: {
                keyBit = 4;
                break;
            }
            case RIGHT: {
                keyBit = 8;
                break;
            }
            case UP: {
                keyBit = 1;
                break;
            }
            case FIRE: {
                keyBit = 1048576;
                break;
            }
        }
        switch (keyCode) {
            case KEY_NUM2: {
                keyBit = 1024;
                break;
            }
            case KEY_NUM4: {
                keyBit = 4096;
                break;
            }
            case KEY_NUM6: {
                keyBit = 16384;
                break;
            }
            case KEY_NUM8: {
                keyBit = 65536;
                break;
            }
            case KEY_NUM0: {
                keyBit = 256;
                break;
            }
            case KEY_NUM1: {
                keyBit = 512;
                break;
            }
            case KEY_NUM3: {
                keyBit = 2048;
                break;
            }
            case KEY_NUM5: {
                keyBit = 8192;
                break;
            }
            case KEY_NUM7: {
                keyBit = 32768;
                break;
            }
            case KEY_NUM9: {
                keyBit = 131072;
                break;
            }
            case KEY_STAR: {
                keyBit = 262144;
                break;
            }
            case KEY_POUND: {
                keyBit = 524288;
                break;
            }
            case 10000001: {
                keyBit = 32;
                break;
            }
            case 10000002: {
                keyBit = 64;
                break;
            }
        }
        if (keyBit >= 0) {
            this.pressedKeys |= keyBit;
        }
    }
    
    public synchronized void keyReleased(final int keyCode) {
        // Uses the same mapping as keyPressed but only records into releasedKeys. A raw soft-key
        // release maps to no bit; soft keys are released through the virtual codes keyPressed
        // sends.
        if (GameCanvas.loadProgress >= 0 && GameCanvas.loadProgress <= 100) {
            return;
        }
        if (keyCode != 0 && (-10 == keyCode || 0 == keyCode)) {
            return;
        }
        int keyBit = -1;
        int gameAction = 0;
        try {
            gameAction = this.getGameAction(keyCode);
        }
        catch (Exception ex) {}
        switch (gameAction) {
            case DOWN: {
                keyBit = 2;
                break;
            }
            case LEFT: {
                keyBit = 4;
                break;
            }
            case RIGHT: {
                keyBit = 8;
                break;
            }
            case UP: {
                keyBit = 1;
                break;
            }
            case FIRE: {
                keyBit = 1048576;
                break;
            }
        }
        switch (keyCode) {
            case KEY_NUM2: {
                keyBit = 1024;
                break;
            }
            case KEY_NUM4: {
                keyBit = 4096;
                break;
            }
            case KEY_NUM6: {
                keyBit = 16384;
                break;
            }
            case KEY_NUM8: {
                keyBit = 65536;
                break;
            }
            case KEY_NUM0: {
                keyBit = 256;
                break;
            }
            case KEY_NUM1: {
                keyBit = 512;
                break;
            }
            case KEY_NUM3: {
                keyBit = 2048;
                break;
            }
            case KEY_NUM5: {
                keyBit = 8192;
                break;
            }
            case KEY_NUM7: {
                keyBit = 32768;
                break;
            }
            case KEY_NUM9: {
                keyBit = 131072;
                break;
            }
            case KEY_STAR: {
                keyBit = 262144;
                break;
            }
            case KEY_POUND: {
                keyBit = 524288;
                break;
            }
            case 10000001: {
                keyBit = 32;
                break;
            }
            case 10000002: {
                keyBit = 64;
                break;
            }
        }
        if (keyBit >= 0) {
            this.releasedKeys |= keyBit;
        }
    }
    
    // schedules a release for every key still marked as down
    private void releaseHeldKeys() {
        // Scans all 32 bits, including the virtual soft-key bits 32 and 64.
        for (int i = 0; i < 32; ++i) {
            if ((SystemData.keyState & 1 << i) != 0x0) {
                this.releasedKeys |= 1 << i;
            }
        }
    }
    
    /**
     * Body of the loader thread started by updateKeyState. It does work only while a load is
     * pending.
     */
    public void run() {
        if (this.loadPending) {
            this.loadRequestedScreen();
            try {
                Thread.yield();
            }
            catch (Exception ex) {}
            return;
        }
    }
    
    private synchronized void updateKeyState() {
        try {
            // A pending screen request starts the loader thread, and this frame skips both input
            // and update.
            if (this.requestedScreen >= 0 && !this.loadPending) {
                try {
                    this.loadPending = true;
                    new Thread(this).start();
                    return;
                }
                catch (Exception ex) {}
                return;
            }
            else {
                // Order matters. Presses are added before releases are removed, so a
                // press and release within one frame still shows in pendingKey but leaves
                // keyState clear.
                SystemData.pendingKey = this.pressedKeys;
                SystemData.keyState |= this.pressedKeys;
                SystemData.keyState &= ~this.releasedKeys;
                this.pressedKeys = 0;
                this.releasedKeys = 0;
                // The screen updates only when not paused, when frameTime is under 500, when a
                // screen exists and when no loading bar is shown.
                if (!SystemData.paused && SystemData.frameTime < 500L && this.currentScreen != null && GameCanvas.loadProgress < 0) {
                    this.currentScreen.update();
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * 0 hides the soft keys for the load and 100 restores the saved labels. paint resets
     * loadProgress to -1 on the frame it sees 100 or more.
     */
    public void setLoadProgress(final int loadProgress) {
        GameCanvas.loadProgress = loadProgress;
        if (GameCanvas.loadProgress == 0) {
            this.clearSoftKeys();
        }
        else if (GameCanvas.loadProgress == 100) {
            this.setSoftKeys(this.leftLabelSaved, this.rightLabelSaved);
        }
    }
    
    public void paint(final Graphics graphics) {
        try {
            final long frameStart = System.currentTimeMillis();
            this.updateKeyState();
            // The fill scales with progress: at 50, 100 * 50 / 100 = 50 of the 100 bar pixels are
            // red. The bar starts at x (128 - 100) / 2 = 14 in the 128x116 play area.
            if (GameCanvas.loadProgress >= 0 && GameCanvas.loadProgress <= 100) {
                try {
                    final int barWidth = 100;
                    final int barHeight = 15;
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 128, 116);
                    graphics.setColor(16777215);
                    graphics.fillRect((128 - barWidth) / 2, 58, barWidth, barHeight);
                    graphics.drawString("Now Loading...", 64, 56 - graphics.getFont().getHeight(), Graphics.HCENTER | Graphics.TOP);
                    graphics.setColor(16711680);
                    graphics.fillRect((128 - barWidth) / 2, 58, barWidth * GameCanvas.loadProgress / 100, barHeight);
                }
                catch (Exception ex) {}
            }
            // Screens paint only when no load is shown. A failing paint blanks the play area and
            // the loop continues.
            if (this.currentScreen != null && GameCanvas.loadProgress < 0) {
                try {
                    this.currentScreen.paint(graphics);
                    this.drawSoftKeyBar(graphics);
                }
                catch (Exception ex) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 128, 116);
                }
            }
            // At 100 the full bar was just drawn. This same frame ends loading and clears the
            // area.
            if (GameCanvas.loadProgress >= 100) {
                GameCanvas.loadProgress = -1;
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 116);
            }
            try {
                // Sleeps the rest of a 100 ms budget, so a 30 ms frame sleeps 70 ms. During
                // loading it sleeps a fixed 250 ms instead. frameTime is then set to 100 whatever
                // the real duration was.
                final long sleepTime = 100L - (int)(System.currentTimeMillis() - frameStart);
                // Drops by 100 per frame and reloads to 4000, so System.gc runs on the first frame
                // and about every 40 frames after that.
                this.gcCountdown -= 100;
                if (this.gcCountdown <= 0) {
                    this.gcCountdown = 4000;
                    System.gc();
                }
                if (sleepTime > 0L) {
                    try {
                        if (GameCanvas.loadProgress >= 0) {
                            Thread.sleep(250L);
                        }
                        else {
                            Thread.sleep(sleepTime);
                        }
                    }
                    catch (Exception ex) {}
                }
                SystemData.frameTime = 100L;
            }
            catch (Exception ex) {}
            // Calling repaint from paint keeps the loop going.
            if (!this.repaintPaused) {
                this.repaint();
            }
        }
        catch (Exception ex) {}
    }
    
    public boolean hasSoftKeyLabels() {
        if (this.leftLabel == null && this.rightLabel == null) {
            return false;
        }
        return true;
    }
    
    public void restoreSoftKeys() {
        this.setSoftKeys(this.leftLabelSaved, this.rightLabelSaved);
    }
    
    public void clearSoftKeys() {
        this.leftLabel = null;
        this.rightLabel = null;
    }
    
    /**
     * Sets both the shown and the saved labels, so restoreSoftKeys and setLoadProgress(100) bring
     * these values back.
     */
    public void setSoftKeys(final String leftLabelSaved, final String rightLabelSaved) {
        this.leftLabelSaved = leftLabelSaved;
        this.rightLabelSaved = rightLabelSaved;
        this.leftLabel = this.leftLabelSaved;
        this.rightLabel = this.rightLabelSaved;
    }
    
    /**
     * Only records the request. The switch happens through updateKeyState and the loader thread on
     * a later frame.
     */
    public synchronized void requestScreen(final int requestedScreen, final int requestedParam) {
        this.requestedScreen = requestedScreen;
        this.requestedParam = requestedParam;
    }
    
    private void loadRequestedScreen() {
        // Cleared under the same lock that key callbacks and updateKeyState hold. Dropping the old
        // screen before System.gc lets its memory be reclaimed before the new screen is built.
        synchronized (this) {
            SystemData.pendingKey = 0;
            SystemData.keyState = 0;
            this.clearSoftKeys();
            this.currentScreen = null;
        }
        System.gc();
        try {
            // Ids other than 0 and 1 leave currentScreen null. An Error during construction
            // triggers another gc and also leaves it null.
            switch (this.requestedScreen) {
                case 0: {
                    this.currentScreen = new TitleScreen(this, this.requestedParam);
                    break;
                }
                case 1: {
                    this.currentScreen = new GameScreen(this, this.requestedParam);
                    break;
                }
            }
        }
        catch (Exception ex) {}
        catch (Error error) {
            System.gc();
        }
        // Clearing loadPending last lets a later request start a new loader thread.
        this.requestedScreen = -1;
        this.requestedParam = 0;
        this.loadPending = false;
    }
    
    public void notifyScreenHidden() {
        try {
            if (this.currentScreen != null) {
                this.currentScreen.onHide();
            }
        }
        catch (Exception ex) {}
    }
    
    public void notifyScreenShown() {
        try {
            if (this.currentScreen != null) {
                this.currentScreen.onShow();
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Fills the strip from y 116 to the canvas bottom and draws the labels at either end. It then
     * restores the 128x116 clip that screens paint into.
     */
    private final void drawSoftKeyBar(final Graphics graphics) {
        graphics.setClip(0, 116, 128, this.getHeight() - 116);
        graphics.setColor(16777215);
        graphics.fillRect(0, 116, 128, this.getHeight() - 116);
        graphics.setColor(0);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        final String leftLabel = this.leftLabel;
        final String rightLabel = this.rightLabel;
        graphics.fillRect(0, 116, 128, this.getHeight() - 116);
        if (leftLabel != null) {
            GameFont.drawString(0, leftLabel, graphics, 2, 118, Graphics.LEFT | Graphics.TOP);
        }
        if (rightLabel != null) {
            GameFont.drawString(0, rightLabel, graphics, 126, 118, Graphics.RIGHT | Graphics.TOP);
        }
        graphics.setClip(0, 0, 128, 116);
    }
    
    /**
     * The platform's hide and show callbacks forward to the current screen, just as pauseApp and
     * startApp do through the notify methods.
     */
    public void hideNotify() {
        try {
            this.notifyScreenHidden();
        }
        catch (Exception ex) {}
    }
    
    public void showNotify() {
        try {
            this.notifyScreenShown();
        }
        catch (Exception ex) {}
    }
}
