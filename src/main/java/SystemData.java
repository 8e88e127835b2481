import javax.microedition.lcdui.Image;

/**
 * The state shared by every screen: the MIDlet and its canvas, keys, clocks, options, the current
 * game and its images, and the help texts.
 */
public class SystemData {
    public static CombineDemo midlet;
    public static GameCanvas gameCanvas;
    public static GameFont gameFont;
    public static SoundEngine sound;
    public static SettingsStore settingsStore = new SettingsStore();
    public static GameSettings settings;

    /** Current variant: 0 or 1. */
    public static int variant;
    /** Variant chosen by the Demo-Type property, -1 when none was. */
    public static int startVariant = -1;

    /** Keys pressed this frame. */
    public static int pendingKey;
    /** Keys held down. */
    public static int keyState;

    /** Game time of one frame, and the game clock that Tasks read. */
    public static long frameTime = 100L;
    public static long currentTime;

    /** Set while the host has paused the MIDlet. */
    public static boolean paused;
    public static boolean soundOn = true;
    public static boolean vibrationOn = true;
    /** 2 EASY, 1 NORMAL, 0 ORIGINAL. */
    public static byte difficulty = 1;
    /** Margin around a 5 px sprite: frames in a strip are 5 + 2 * sizeOffset wide. */
    public static int sizeOffset = 1;

    private static final int IMAGE_COUNT = 50;

    /** helpTexts[variant][topic]: INTRO, GOAL, RULES, CONTROLS, HINTS & TIPS, ABOUT. */
    public static String[][][] helpTexts = {
        {
            { "Guide your hero through the maze and eat every dot while four ghosts hunt you." },
            { "Clear the whole maze of dots and energizers before the 30 second demo time runs out." },
            { "A dot scores 10, an energizer 50.", "<BR>An energizer turns the ghosts blue for a short time: eat them for 200, 400, 800 and 1600.",
              "<BR>A fruit shows up after 70 and 170 dots.", "<BR>A ghost that catches you costs a life." },
            { "Arrows or 2 4 6 8: move.", "<BR>Left soft key: menu.", "<BR>Right soft key: pause.", "<BR>*: sound on or off.", "<BR>#: vibration on or off." },
            { "Turn early: press the next direction just before the opening.", "<BR>Save the energizers for when the ghosts are close." },
            { "Demo version. The full game has no time limit.", "" }
        },
        {
            { "Guide the heroine through the maze and eat every dot while four ghosts hunt her." },
            { "Clear the whole maze of dots and energizers before the 30 second demo time runs out." },
            { "A dot scores 10, an energizer 50.", "<BR>An energizer turns the ghosts blue for a short time: eat them for 200, 400, 800 and 1600.",
              "<BR>A fruit walks through the maze after 70 and 170 dots.", "<BR>A ghost that catches you costs a life." },
            { "Arrows or 2 4 6 8: move.", "<BR>Left soft key: menu.", "<BR>Right soft key: pause.", "<BR>*: sound on or off.", "<BR>#: vibration on or off." },
            { "Use the side tunnels: ghosts are slow in them.", "<BR>Chase the walking fruit before it leaves the maze." },
            { "Demo version. The full game has no time limit.", "" }
        }
    };

    /** Switches the variant; any value wraps to 0 or 1. */
    public static void setVariant(int newVariant) {
        variant = newVariant & 1;
    }

    /** Frees memory for the game images and moves the loading bar to progress. */
    public static void prepareImages(int progress) {
        System.gc();
        gameCanvas.setLoadProgress(progress);
    }

    /**
     * Loads the game images /gNN.png (indexes with no file stay null), moving the loading bar up to
     * progress on the way.
     */
    public static Image[] loadImages(int progress) {
        int start = GameCanvas.loadProgress;
        Image[] images = new Image[IMAGE_COUNT];
        for (int i = 0; i < IMAGE_COUNT; ++i) {
            try {
                images[i] = Image.createImage("/g" + i + ".png");
            } catch (Exception e) {
            }
            gameCanvas.setLoadProgress(start + (progress - start) * (i + 1) / IMAGE_COUNT);
        }
        return images;
    }
}
