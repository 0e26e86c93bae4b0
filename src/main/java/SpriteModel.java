import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteModel {
    private final int[][] sheets;
    private final int[][] parts;
    public final int minX;
    public final int minY;
    public final int width;
    public final int height;

    public SpriteModel(int[][] sheets, int[][] parts) {
        this.sheets = sheets;
        this.parts = parts;
        if (parts.length > 0) {
            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxY = Integer.MIN_VALUE;
            for (int i2 = 0; i2 < parts.length; ++i2) {
                int[] sh2 = sheets[parts[i2][0]];
                if (parts[i2][1] < minX) {
                    minX = parts[i2][1];
                }
                if (parts[i2][2] < minY) {
                    minY = parts[i2][2];
                }
                // flags 4 and 0x10 rotate the part, swapping its width and height
                int x2 = (parts[i2][3] & 4) != 0 || (parts[i2][3] & 0x10) != 0 ? parts[i2][1] + sh2[4] : parts[i2][1] + sh2[3];
                int y2 = (parts[i2][3] & 4) != 0 || (parts[i2][3] & 0x10) != 0 ? parts[i2][2] + sh2[3] : parts[i2][2] + sh2[4];
                if (x2 > maxX) {
                    maxX = x2;
                }
                if (y2 > maxY) {
                    maxY = y2;
                }
            }
            this.minX = minX;
            this.minY = minY;
            this.width = maxX - minX;
            this.height = maxY - minY;
        } else {
            this.minX = 0;
            this.minY = 0;
            this.width = 0;
            this.height = 0;
        }
    }

    private boolean fits(int x2, int y2, int cx, int cy, int cw, int ch) {
        if (this.parts.length > 0) {
            if (Geometry.overlaps(x2 + this.minX, this.width, cx, cw) && Geometry.overlaps(y2 + this.minY, this.height, cy, ch)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final void draw(Graphics gc, Image[] images, int x2, int y2, int cx, int cy, int cw, int ch, Object countMode, Callback callback) {
        int i2;
        int[] sh;
        int x1;
        if (!this.fits(x2, y2, cx, cy, cw, ch)) {
            return;
        }
        int right = cx + cw;
        int bottom = cy + ch;
        for (i2 = 0; i2 < this.parts.length; ++i2) {
            sh = this.sheets[this.parts[i2][0]];
            int columns = sh[3];
            int rows = sh[4];
            int rot = this.parts[i2][3];
            x1 = x2 + this.parts[i2][1];
            int y1 = y2 + this.parts[i2][2];
            int w2 = (rot & 4) == 0 && (rot & 0x10) == 0 ? columns : rows;
            int h2 = (rot & 4) == 0 && (rot & 0x10) == 0 ? rows : columns;
            if (!Geometry.overlaps(x1, w2, cx, cw) || !Geometry.overlaps(y1, h2, cy, ch)) continue;
            int fx = sh[1];
            int fy = sh[2];
            int maxX = x1 + w2;
            int maxY = y1 + h2;
            int cutLeft = x1 >= cx ? 0 : cx - x1;
            int cutTop = y1 >= cy ? 0 : cy - y1;
            int cutRight = maxX <= right ? 0 : maxX - right;
            int cutBottom = maxY <= bottom ? 0 : maxY - bottom;
            int dx = x1 + cutLeft;
            int dy = y1 + cutTop;
            // map the clipped screen edges back onto the source region for each transform
            switch (rot) {
                case 0: {
                    fx += cutLeft;
                    fy += cutTop;
                    columns = columns - cutLeft - cutRight;
                    rows = rows - cutTop - cutBottom;
                    break;
                }
                case 1: 
                case 10: {
                    fx += cutRight;
                    fy += cutTop;
                    columns = columns - cutLeft - cutRight;
                    rows = rows - cutTop - cutBottom;
                    break;
                }
                case 2: 
                case 9: {
                    fx += cutLeft;
                    fy += cutBottom;
                    columns = columns - cutLeft - cutRight;
                    rows = rows - cutTop - cutBottom;
                    break;
                }
                case 3: 
                case 8: {
                    fx += cutRight;
                    fy += cutBottom;
                    columns = columns - cutLeft - cutRight;
                    rows = rows - cutTop - cutBottom;
                    break;
                }
                case 4: {
                    fx += cutTop;
                    fy += cutRight;
                    columns = columns - cutTop - cutBottom;
                    rows = rows - cutLeft - cutRight;
                    break;
                }
                case 5: 
                case 18: {
                    fx += cutTop;
                    fy += cutLeft;
                    columns = columns - cutTop - cutBottom;
                    rows = rows - cutLeft - cutRight;
                    break;
                }
                case 6: 
                case 17: {
                    fx += cutBottom;
                    fy += cutRight;
                    columns = columns - cutTop - cutBottom;
                    rows = rows - cutLeft - cutRight;
                    break;
                }
                case 16: {
                    fx += cutBottom;
                    fy += cutLeft;
                    columns = columns - cutTop - cutBottom;
                    rows = rows - cutLeft - cutRight;
                    break;
                }
                default: {
                    fx += cutLeft;
                    fy += cutTop;
                    columns = columns - cutLeft - cutRight;
                    rows = rows - cutTop - cutBottom;
                }
            }
            if (callback != null) continue;
            Layout.drawRegion(gc, images[sh[0]], fx, fy, columns, rows, rot, dx, dy, 20);
        }
    }

    public final boolean equals(Object other) {
        if (other instanceof SpriteModel) {
            SpriteModel m2 = (SpriteModel)other;
            if (this.minX == m2.minX && this.minY == m2.minY && this.width == m2.width && this.height == m2.height && this.sheets.length == m2.sheets.length && this.parts.length == m2.parts.length) {
                int i2;
                for (i2 = 0; i2 < this.sheets.length; ++i2) {
                    if (this.sheets[i2].length == m2.sheets[i2].length) {
                        for (int j2 = 0; j2 < this.sheets[i2].length; ++j2) {
                            if (this.sheets[i2][j2] == m2.sheets[i2][j2]) continue;
                            return false;
                        }
                        continue;
                    }
                    return false;
                }
                for (i2 = 0; i2 < this.parts.length; ++i2) {
                    if (this.parts[i2].length == m2.parts[i2].length) {
                        for (int j3 = 0; j3 < this.parts[i2].length; ++j3) {
                            if (this.parts[i2][j3] == m2.parts[i2][j3]) continue;
                            return false;
                        }
                        continue;
                    }
                    return false;
                }
                return true;
            }
            return false;
        }
        return false;
    }
}
