import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import static org.junit.Assert.assertEquals;

/**
 * Starts the real MIDlet in MicroEmulator, headless with an in-memory record store, and drives it
 * through its canvas' keys. Every test class runs in a JVM of its own, so each starts the MIDlet
 * afresh.
 */
public abstract class MidletHarness {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int STAR = '*';
    static final int POUND = '#';

    interface Condition {
        boolean holds() throws Exception;
    }

    /** The URLs the MIDlet has asked the host to open. */
    static final List<String> requests = new Vector<String>();

    static void startMidlet() throws Exception {
        startMidlet("combinedemo.jad");
    }

    static void startMidlet(String jad) throws Exception {
        if (SystemData.gameCanvas == null) {
            Message.addListener((level, title, text, error) -> requests.add(text.substring(text.indexOf("http"))));
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "CombineDemo",
                    "--propertiesjad", jad });
        }
        waitUntil("the canvas", () -> SystemData.gameCanvas != null, 10000);
    }

    static void waitUntil(String what, Condition condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits for an end dialog, whose soft keys are set after its screen id. */
    static void waitForEndDialog(String what, int id, long timeoutMs) throws Exception {
        waitUntil(what, () -> screenId() == id && "Title".equals(leftLabel()), timeoutMs);
    }

    /** Waits for a few frames to pass. */
    static void frames(int count) throws InterruptedException {
        Thread.sleep(110L * count);
    }

    /** Presses a key for two frames. */
    static void press(int keyCode) throws Exception {
        hold(keyCode, 2);
    }

    static void hold(int keyCode, int frameCount) throws Exception {
        SystemData.gameCanvas.keyPressed(keyCode);
        frames(frameCount);
        SystemData.gameCanvas.keyReleased(keyCode);
        frames(2);
    }

    /** Presses a key and returns the first URL that the MIDlet then asks the host to open. */
    static String requestAfter(int keyCode) throws Exception {
        requests.clear();
        press(keyCode);
        waitUntil("a platform request", () -> !requests.isEmpty(), 3000);
        return requests.get(0);
    }

    static Object screen() throws Exception {
        return field(SystemData.gameCanvas, "currentScreen");
    }

    static String leftLabel() throws Exception {
        return (String) field(SystemData.gameCanvas, "leftLabel");
    }

    static String rightLabel() throws Exception {
        return (String) field(SystemData.gameCanvas, "rightLabel");
    }

    static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    /** The TitleScreen's state, data[3]. */
    static int titleState() throws Exception {
        return ((int[]) field(screen(), "data"))[3];
    }

    static int screenId() throws Exception {
        return (Integer) field(screen(), "screenId");
    }

    static MenuOverlay menu() throws Exception {
        return (MenuOverlay) field(screen(), "menu");
    }

    /** From the sound prompt or any menu before a game: the title screen, no menu open. */
    static void toTitle() throws Exception {
        toSoundPrompt();
        for (int i = 0; i < 6 && !(titleState() == 10 && screenId() == -1); ++i) {
            int id = screenId();
            press(id == 29 ? LEFT_SOFT : id == 34 ? FIRE : RIGHT_SOFT);
        }
        waitUntil("the title screen", () -> titleState() == 10 && screenId() == -1 && "Menu".equals(leftLabel()), 3000);
    }

    /** The game chooser, through QUIT and Back when the prompt has been answered. */
    static void toChooser() throws Exception {
        toSoundPrompt();
        if (screenId() == 29) {
            press(LEFT_SOFT);
        } else if (screenId() != 34) {
            toMainMenuItem(6);
            press(FIRE);
            press(RIGHT_SOFT);
        }
        waitUntil("the chooser", () -> screenId() == 34 && titleState() == 8, 3000);
    }

    /** The title screen's main menu, on item index. */
    static void toMainMenuItem(int index) throws Exception {
        toTitle();
        press(LEFT_SOFT);
        waitUntil("the main menu", () -> screenId() == 21, 3000);
        for (int i = 0; i < index; ++i) {
            press(DOWN);
        }
        assertEquals(index, menu().getSelectedIndex());
    }

    /** NEW GAME > START from the title screen, then waits for play and its soft keys. */
    static GameSettings startRound() throws Exception {
        toMainMenuItem(1);
        press(FIRE);
        press(FIRE);
        waitUntil("play", () -> screen() instanceof GameScreen && SystemData.settings.state == 3 && "Pause".equals(rightLabel()), 8000);
        return SystemData.settings;
    }

    /** Keeps every ghost in the house, so that nothing but the test meets the player. */
    static void calmGhosts() {
        for (GhostAI ghost : SystemData.settings.ghosts) {
            ghost.released = 0;
            ghost.releaseCounter = Integer.MAX_VALUE;
            ghost.state = GhostAI.IN_HOUSE;
            ghost.pixelX = 132;
            ghost.pixelY = 116;
        }
    }

    static int cell(int x, int y) {
        return SystemData.settings.cells[x * 32 + y];
    }

    /** Holds a key until the condition holds. */
    static void holdUntil(int keyCode, String what, Condition condition) throws Exception {
        SystemData.gameCanvas.keyPressed(keyCode);
        try {
            waitUntil(what, condition, 5000);
        } finally {
            SystemData.gameCanvas.keyReleased(keyCode);
            frames(2);
        }
    }

    /** Waits through the splash to the sound prompt, or past it when it has been answered. */
    static void toSoundPrompt() throws Exception {
        startMidlet();
        if (screen() instanceof GameScreen) {
            waitUntil("soft keys", () -> leftLabel() != null || rightLabel() != null, 8000);
            if (screenId() >= 35) {
                press(LEFT_SOFT);
            } else {
                if (SystemData.settings.paused) {
                    press(RIGHT_SOFT);
                }
                if (screenId() != 27) {
                    press(LEFT_SOFT);
                }
                menu().selectItem(4);
                press(FIRE);
                press(LEFT_SOFT);
            }
        }
        waitUntil("the sound prompt", () -> screen() instanceof TitleScreen && titleState() >= 6 && leftLabel() != null, 10000);
    }
}
