/**
 * An event that comes due a number of milliseconds after it was made, on the game clock
 * SystemData.currentTime.
 */
public class Task {
    private final int eventId;
    private final long dueTime;

    public Task(int eventId, int delayMs) {
        this.eventId = eventId;
        this.dueTime = SystemData.currentTime + delayMs;
    }

    public boolean isDue(long now) {
        return now >= this.dueTime;
    }

    public int getEventId() {
        return this.eventId;
    }
}
