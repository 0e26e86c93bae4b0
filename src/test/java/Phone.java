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
    static final int F1 = -6, F2 = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42;
    /** What the MIDlet asked the phone to open (platformRequest). */
    static final List<String> requests = new ArrayList<String>();

    static {
        // the emulator logs every class it loads: keep the test output readable
        Logger.removeAllAppenders();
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
        final Object before = MIDletBridge.getCurrentMIDlet();
        Thread host = new Thread() {
            public void run() {
                Headless.main(new String[] {"-d", "org/microemu/device/large/device.xml", "PharaohTreasure"});
            }
        };
        host.setDaemon(true);
        host.start();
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

    interface Check {
        boolean ok(Phone p) throws Exception;
    }

    void await(String what, Check c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!c.ok(this)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Presses and releases a key, and lets the game handle it. */
    void key(int code) throws Exception {
        MIDletBridge.getMIDletAccess((javax.microedition.midlet.MIDlet) midlet).getDisplayAccess().keyPressed(code);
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
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    Object get(String type, String field) throws Exception {
        return type(type).getField(field).get(null);
    }

    void set(String type, String field, Object value) throws Exception {
        type(type).getField(field).set(null, value);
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
