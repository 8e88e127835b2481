import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;

/**
 * Plays the game's sounds as tones, one after another on a thread of its own, and drives the
 * vibration. Its switches keep SystemData.soundOn and SystemData.vibrationOn current.
 */
public class SoundEngine implements Runnable {
    /** Per sound id: 0 dot, 1 death, 2 fruit, 3 power and ghost eaten, 4 game start. */
    private static final int[] NOTES = { 76, 55, 84, 88, 67 };
    private static final int[] DURATIONS = { 60, 900, 300, 250, 600 };
    private static final int VOLUME = 80;
    private static final int DEATH_VIBRATION = 400;

    private final Vector queue = new Vector();

    public SoundEngine() {
        new Thread(this).start();
    }

    /** Queues sound id; nothing is queued while sound is off. */
    public void play(int id) {
        if (!SystemData.soundOn) {
            return;
        }
        synchronized (this.queue) {
            this.queue.addElement(new Integer(id));
            this.queue.notify();
        }
    }

    /** Drops every queued sound but the last one, so that it plays next. */
    public void flush() {
        synchronized (this.queue) {
            while (this.queue.size() > 1) {
                this.queue.removeElementAt(0);
            }
        }
    }

    public void stopSound() {
        synchronized (this.queue) {
            this.queue.removeAllElements();
        }
    }

    public void stopVibration() {
        vibrate(0);
    }

    public void setSoundEnabled(boolean on) {
        SystemData.soundOn = on;
        if (!on) {
            stopSound();
        }
    }

    public void setVibrationEnabled(boolean on) {
        SystemData.vibrationOn = on;
        if (!on) {
            stopVibration();
        }
    }

    /** Posts the notice of a death: a short vibration while vibration is on. */
    public void post(Object event, Object data) {
        if (SystemData.vibrationOn) {
            vibrate(DEATH_VIBRATION);
        }
    }

    private void vibrate(int duration) {
        try {
            Display.getDisplay(SystemData.midlet).vibrate(duration);
        } catch (Exception e) {
        }
    }

    public void run() {
        while (true) {
            int id;
            synchronized (this.queue) {
                while (this.queue.isEmpty()) {
                    try {
                        this.queue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                id = ((Integer) this.queue.elementAt(0)).intValue();
                this.queue.removeElementAt(0);
            }
            try {
                Manager.playTone(NOTES[id], DURATIONS[id], VOLUME);
                Thread.sleep(DURATIONS[id]);
            } catch (Exception e) {
            }
        }
    }
}
