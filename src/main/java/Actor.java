/**
 * Base for positioned game objects, with a direction, a state byte, a width/height pair (10 by 10
 * by default) and a canvas reference that all actors share.
 */
public abstract class Actor {
    public static TreasureCanvas game;
    public int x;
    public int y;
    public byte direction;
    public byte state = 0;
    public byte[] size = new byte[]{10, 10};

    public final void setPosition(int x2, int y2) {
        this.x = x2;
        this.y = y2;
    }

    /**
     * The horizontal gap may not exceed the sum of both half-widths, so two 10-wide actors touch
     * up to 10 pixels apart. Vertically, this.y may sit up to its own height below y2, or up to
     * the other's height above it.
     */
    public final boolean collidesWith(int x2, int y2, byte[] size2) {
        if (this.x >= x2 && this.x <= x2 + size2[0] / 2 + this.size[0] / 2 && this.y >= y2 && this.y <= y2 + this.size[1] || this.x <= x2 && this.x + this.size[0] / 2 + size2[0] / 2 >= x2 && this.y >= y2 && this.y <= y2 + this.size[1] || this.x >= x2 && this.x <= x2 + size2[0] / 2 + this.size[0] / 2 && this.y <= y2 && this.y >= y2 - size2[1] || this.x <= x2 && this.x + this.size[0] / 2 + size2[0] / 2 >= x2 && this.y <= y2 && this.y >= y2 - size2[1]) {
            return true;
        }
        return false;
    }
}
