import java.util.ArrayList;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.log.Logger;

/**
 * Runs the PharaohTreasure MIDlet in MicroEmulator's Headless host and drives it with key codes.
 * The game's classes are the emulator loader's copies, so they are reached by reflection.
 */
final class Phone {
    /**
     * STAR is the character code of '*'. Digit keys are passed as their characters.
     */
    static final int F1 = -6, F2 = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42;
    /** What the MIDlet asked the phone to open (platformRequest). */
    static final List<String> requests = new ArrayList<String>();

    static {
        // the emulator logs every class it loads: keep the test output readable
        Logger.removeAllAppenders();
        // Every message the emulator shows is recorded, platformRequest texts among them; the lock
        // guards against the emulator's thread.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                synchronized (requests) {
                    requests.add(text);
                }
            }
        });
    }

    final Object midlet;

    private Phone(Object midlet) {
        this.midlet = midlet;
    }

    /** Starts the MIDlet as the phone does and waits until it runs. */
    static Phone start() throws Exception {
        // A MIDlet left running by an earlier test must not be taken for the new one.
        final Object before = MIDletBridge.getCurrentMIDlet();
        Thread host = new Thread() {
            public void run() {
                Headless.main(new String[] {"-d", "org/microemu/device/large/device.xml", "PharaohTreasure"});
            }
        };
        // Daemon, so the host thread never keeps the JVM alive after the tests.
        host.setDaemon(true);
        host.start();
        // Polls every 20 ms for up to 20 s, as await does.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Object m = MIDletBridge.getCurrentMIDlet();
            if (m != null && m != before && m.getClass().getName().equals("PharaohTreasure")) {
                return new Phone(m);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    /** Starts the MIDlet and waits through the splash for the main menu. */
    static Phone atMenu() throws Exception {
        Phone p = start();
        p.await("the main menu", new Check() {
            public boolean ok(Phone p) throws Exception {
                return p.current() == p.canvas() && p.state() == 0;
            }
        });
        return p;
    }

    /** Starts the MIDlet, chooses the first menu entry and waits for level 1 to open. */
    static Phone play() throws Exception {
        Phone p = atMenu();
        p.key(FIRE);
        p.await("level 1", new Check() {
            public boolean ok(Phone p) throws Exception {
                return p.state() == 1 && !(Boolean) p.get("TreasureCanvas", "wipePending");
            }
        });
        return p;
    }

    interface Check {
        boolean ok(Phone p) throws Exception;
    }

    void await(String what, Check c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The check runs before the first sleep. An exception from it ends the wait.
        while (!c.ok(this)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Presses and releases a key, and lets the game handle it. */
    void key(int code) throws Exception {
        // one display for both: a key that quits takes the MIDlet's display away at once
        org.microemu.DisplayAccess display = MIDletBridge.getMIDletAccess((javax.microedition.midlet.MIDlet) midlet).getDisplayAccess();
        display.keyPressed(code);
        display.keyReleased(code);
        // Gives the game loop time to act on the key.
        Thread.sleep(150);
    }

    /** Holds a key down for a while, as a thumb does. */
    void hold(int code, long ms) throws Exception {
        MIDletBridge.getMIDletAccess((javax.microedition.midlet.MIDlet) midlet).getDisplayAccess().keyPressed(code);
        Thread.sleep(ms);
        MIDletBridge.getMIDletAccess((javax.microedition.midlet.MIDlet) midlet).getDisplayAccess().keyReleased(code);
        Thread.sleep(150);
    }

    void keys(int... codes) throws Exception {
        for (int c : codes) {
            key(c);
        }
    }

    Object current() {
        return MIDletBridge.getMIDletAccess((javax.microedition.midlet.MIDlet) midlet).getDisplayAccess().getCurrent();
    }

    boolean running() {
        return MIDletBridge.getCurrentMIDlet() == midlet;
    }

    Class<?> type(String name) throws Exception {
        // The emulator's loader must be used; the test loader's class of the same name is a
        // different class.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    Object get(String type, String field) throws Exception {
        // get(null): only static fields are reached this way.
        return type(type).getField(field).get(null);
    }

    void set(String type, String field, Object value) throws Exception {
        type(type).getField(field).set(null, value);
    }

    static Object field(Object o, String name) throws Exception {
        return o.getClass().getField(name).get(o);
    }

    static void setField(Object o, String name, Object value) throws Exception {
        o.getClass().getField(name).set(o, value);
    }

    int number(String type, String field) throws Exception {
        // Number covers the byte, short and int fields alike.
        return ((Number) get(type, field)).intValue();
    }

    Object player() throws Exception {
        return get("TreasureCanvas", "player");
    }

    int px() throws Exception {
        return (Integer) field(player(), "x");
    }

    int py() throws Exception {
        return (Integer) field(player(), "y");
    }

    /** The player's x in the world, that scrolls under the screen. */
    int wx() throws Exception {
        return px() - number("MapRenderer", "offsetX");
    }

    /** Walks to the middle of a world column. */
    void walkTo(int column) throws Exception {
        // Column c spans world x c*32 to c*32+31, and the target window is c*32+10 to c*32+22.
        // Column 7 gives 234 to 246 around 240. Holds are 150 ms when over 24 px off, 90 ms
        // otherwise, and at most 80 of them.
        for (int i = 0; i < 80 && (wx() < column * 32 + 10 || wx() > column * 32 + 22); i++) {
            hold(wx() < column * 32 + 10 ? RIGHT : LEFT, Math.abs(wx() - column * 32 - 16) > 24 ? 150 : 90);
        }
    }

    /** Keeps the enemies away, so that a test of moving is not cut short by a bite. */
    void calm() throws Exception {
        set("TreasureCanvas", "snakesAndBats", java.lang.reflect.Array.newInstance(type("Walker"), 0));
        // The replacement above is built with Walker as its component type so reflection can
        // assign it to the field. Mummies are kept but moved 5000 px left.
        for (Object m : (Object[]) get("TreasureCanvas", "mummies")) {
            type("Walker").getMethod("move", int.class, int.class).invoke(m, -5000, 0);
        }
    }

    Object canvas() throws Exception {
        return get("PharaohTreasure", "gameCanvas");
    }

    int state() throws Exception {
        return ((Number) get("TreasureCanvas", "state")).intValue();
    }

    int subState() throws Exception {
        return ((Number) get("TreasureCanvas", "subState")).intValue();
    }
}
