/**
 * Counts down from a duration in milliseconds, starting on construction or restart. pause freezes
 * the count, and only restart resumes it.
 */
public final class Stopwatch {
    public long duration;
    private long startTime;
    private long pauseStart;
    public boolean running;

    public Stopwatch(long milliseconds) {
        this.duration = milliseconds;
        this.restart();
    }

    public final void restart() {
        this.running = true;
        this.pauseStart = this.startTime = System.currentTimeMillis();
    }

    public final long remaining() {
        long now = System.currentTimeMillis();
        // While paused, the time since the pause is added back. With duration 5000, a pause at
        // 2000 ms and a read at 5000 ms, 3000 remains, and the result never drops below 0.
        long rem = this.startTime + this.duration - now + (this.running ? 0L : now - this.pauseStart);
        if (rem > 0L) {
            return rem;
        }
        return 0L;
    }

    public final void pause() {
        if (this.running) {
            this.running = false;
            this.pauseStart = System.currentTimeMillis();
        }
    }
}
