import java.util.Vector;

/**
 * 施放点快照。
 * <p/>
 */
public final class Snapshot {
    /**
     * 效果代码。
     */
    public final short code;
    /**
     * 施放点X轴坐标。
     */
    public final int posX;
    /**
     * 施放点Y轴坐标。
     */
    public final int posY;
    /**
     * 时间戳。
     */
    public long stamp;
    /**
     * 附加数据。
     */
    public Object payload;
    /**
     * 监听器。
     */
    private Vector listeners;
    /**
     * 观察者。
     */
    private Vector observers;
    /**
     * 效果脚本。
     */
    private SpriteModel[] handlers;

    /**
     * 构造<code> Snapshot </code>类的新实例。
     *
     * @param code     Snapshot: 代码。
     * @param x        Snapshot: X轴坐标。
     * @param y        Snapshot: Y轴坐标。
     * @param stamp    Snapshot: 时间戳。
     * @param payload  Snapshot: 附加数据。
     * @param handlers Snapshot: 效果脚本。
     */
    public Snapshot(short code, int x, int y, long stamp, Object payload,
                    SpriteModel[] handlers) {
        this.code = code;
        posX = x;
        posY = y;
        this.stamp = stamp;
        this.payload = payload;
        this.handlers = handlers;

        // 实例化变量
        listeners = new Vector();
        observers = new Vector();
    }

    /**
     * 得到效果脚本。
     *
     * @return 与效果代码对应的效果脚本。
     */
    public SpriteModel getHandler() {
        // code indexes handlers directly, so it must lie within 0 to handlers.length-1.
        return handlers[code];
    }

    /**
     * 添加监听器。
     *
     * @param mod 要添加的监听器。
     */
    public void addListener(Rect mod) {
        listeners.addElement(mod);
    }

    /**
     * 添加观察者。
     *
     * @param mod 要添加的观察者。
     */
    public void addObserver(Rect mod) {
        observers.addElement(mod);
    }

    public boolean equals(Object o) {
        return equalsSnapshot(this, o);
    }

    /**
     * 判断两个对象是否相等。
     *
     * @param s1 当前 Snapshot.
     * @param s2 另一个 Snapshot 比较。
     * @return 如果两个对象相等，返回true；否则，返回false。
     */
    public static boolean sameAs(Snapshot s1, Snapshot s2) {
        // Compares code, position and stamp, then listeners and observers element by element in
        // insertion order. Unlike equals, it ignores handlers; neither compares payload.
        if (s1.code != s2.code || s1.posX != s2.posX || s1.posY != s2.posY ||
                s1.stamp != s2.stamp
                || s1.listeners.size() != s2.listeners.size() ||
                s1.observers.size() != s2.observers.size())
            return false;

        // 比较监听器
        int k = s1.listeners.size();
        for (int i = 0; i < k; i++) {
            // Elements are compared with their own equals, so the same listeners added in a
            // different order are unequal.
            if (!s1.listeners.elementAt(i).equals(s2.listeners.elementAt(i)))
                return false;
        }

        // 比较观察者
        k = s1.observers.size();
        for (int j = 0; j < k; j++) {
            if (!s1.observers.elementAt(j).equals(s2.observers.elementAt(j)))
                return false;
        }

        return true;
    }

    /**
     * 判断两个对象是否相等。
     *
     * @param s1 当前 Snapshot。
     * @param o  另一个 Snapshot 比较。
     * @return 如果两个对象相等，返回true；否则，返回false。
     */
    private static boolean equalsSnapshot(Snapshot s1, Object o) {
        if (!(o instanceof Snapshot))
            return false;

        Snapshot s2 = (Snapshot) o;

        // Also requires handler arrays of equal length. Each handler is compared in order below.
        if (s1.code != s2.code || s1.posX != s2.posX || s1.posY != s2.posY ||
                s1.stamp != s2.stamp
                || s1.listeners.size() != s2.listeners.size() ||
                s1.observers.size() != s2.observers.size() ||
                s1.handlers.length != s2.handlers.length)
            return false;

        // 比较监听器
        int k = s1.listeners.size();
        for (int i = 0; i < k; i++) {
            if (!s1.listeners.elementAt(i).equals(s2.listeners.elementAt(i)))
                return false;
        }

        // 比较观察者
        k = s1.observers.size();
        for (int j = 0; j < k; j++) {
            if (!s1.observers.elementAt(j).equals(s2.observers.elementAt(j)))
                return false;
        }
        // 比较效果脚本
        for (int j = 0; j < s1.handlers.length; j++)
            if (!s1.handlers[j].equals(s2.handlers[j]))
                return false;

        return true;
    }
}
