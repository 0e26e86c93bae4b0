/*
 * Checks the start and the main menu. The first screen is a Layout, after which the game canvas
 * shows in state 0. The tests then check how the keys move subState and menuIndex, open states and
 * return. The exit and "more games" routes end the program, and the test then polls for the
 * platform request that Phone records through its message listener.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The start and the main menu, driven as the phone drives them.
 */
public class MenuTest {
    @Test
    public void splashPlaysThenTheMenuShows() throws Exception {
        Phone p = Phone.start();
        // The first screen is a Layout, and the canvas follows only after the splash.
        assertEquals("Layout", p.current().getClass().getName());
        long shown = System.currentTimeMillis();
        p.await("the main menu", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                return p.current() == p.canvas() && p.state() == 0;
            }
        });
        // 星级 and 老虎机 each last two seconds
        assertTrue(System.currentTimeMillis() - shown >= 3500);
        // After the splash, GameScreen holds two images.
        assertEquals(2, ((Object[]) p.get("GameScreen", "images")).length);
    }

    @Test
    public void menuEntriesHelpAndAbout() throws Exception {
        Phone p = Phone.atMenu();
        // Five downs from entry 0 come back to 0, so the entries wrap around, five of them.
        p.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(0, p.subState());
        // Up wraps from 0 to 4, and '2' moves up again to 3.
        p.keys(Phone.UP, '2');
        assertEquals(3, p.subState());
        // '8' moves down: 3 to 4, wraps to 0, then 1.
        p.keys('8', '8', '8');
        assertEquals(1, p.subState());
        boolean sound = (Boolean) p.get("TreasureCanvas", "sfxEnabled");
        p.key(Phone.STAR);
        assertEquals(!sound, p.get("TreasureCanvas", "sfxEnabled"));

        // FIRE on entry 1 opens help, state 4. There up and down move menuIndex, and F2 returns to
        // state 0.
        p.key(Phone.FIRE);
        assertEquals(4, p.state());
        p.keys(Phone.DOWN, Phone.DOWN, Phone.UP);
        assertEquals(1, p.get("TreasureCanvas", "menuIndex"));
        p.key(Phone.F2);
        assertEquals(0, p.state());

        // Entry 2 is chosen with '5', the same as FIRE, and leads to state 8.
        p.keys(Phone.DOWN, '5');
        assertEquals(8, p.state());
        p.key(Phone.DOWN);
        assertEquals(1, p.get("TreasureCanvas", "menuIndex"));
        p.key(Phone.F1);
        assertEquals(0, p.state());
        // Leaving with F1 resets menuIndex to 0.
        assertEquals(0, p.get("TreasureCanvas", "menuIndex"));
    }

    @Test
    public void exitAsksThenMoreGamesQuits() throws Exception {
        Phone p = Phone.atMenu();
        // Up from entry 0 wraps to the last entry, whose FIRE asks in state 9.
        p.keys(Phone.UP, Phone.FIRE);
        assertEquals(9, p.state());
        p.key(Phone.F2);
        assertEquals(0, p.state());
        // FIRE again, then F1 leads to state 10, where F2 ends the program.
        p.keys(Phone.FIRE, Phone.F1);
        assertEquals(10, p.state());
        p.key(Phone.F2);
        assertFalse(p.running());
    }

    @Test
    public void moreGamesScreenOpensTheSiteAndQuits() throws Exception {
        // F1 in state 10 opens the site and quits.
        opensTheSiteAndQuits(Phone.UP, Phone.FIRE, Phone.F1, Phone.F1);
    }

    @Test
    public void moreGamesEntryOpensTheSiteAndQuits() throws Exception {
        // Entry 3 does the same from the menu directly.
        opensTheSiteAndQuits(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
    }

    private static void opensTheSiteAndQuits(int... keys) throws Exception {
        Phone p = Phone.atMenu();
        // Cleared first, so only requests made by this test can match.
        Phone.requests.clear();
        p.keys(keys);
        assertFalse(p.running());
        // Polled rather than checked once, so a request recorded after the program has stopped
        // still counts.
        p.await("the site request", new Phone.Check() {
            public boolean ok(Phone p) {
                return Phone.requests.toString().contains("http://games.example");
            }
        });
    }
}
