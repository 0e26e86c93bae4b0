/*
 * Checks that a Stopwatch started at 10000 ms counts down in real time and that pause freezes
 * remaining().
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The countdown of a stopwatch, running and paused.
 */
public class StopwatchTest {
    @Test
    public void countsDownWhileRunningAndStopsWhenPaused() throws Exception {
        Stopwatch watch = new Stopwatch(10000);
        Thread.sleep(200);
        long left = watch.remaining();
        // After 200 ms, 9000 leaves room for a slow scheduler.
        assertTrue(left <= 9800 && left > 9000);
        watch.pause();
        left = watch.remaining();
        Thread.sleep(200);
        assertEquals(left, watch.remaining());
    }
}
