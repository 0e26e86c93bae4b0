/*
 * Describes a sprite as a list of parts, each taken from a sheet region and placed at an offset
 * with a transform. The constructor computes the sprite's bounding box from the parts. draw first
 * rejects the whole sprite if that box misses the clip rectangle. It then trims each part against
 * the clip, maps the trimmed screen edges back onto the source region according to the transform,
 * and hands the region to Layout.drawRegion. equals compares the bounds and every sheet and part
 * value.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteModel {
    private final int[][] sheets;
    /**
     * Each part is {sheet index, x offset, y offset, transform}, as read by the constructor and by
     * draw.
     */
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
            // Each part's sheet row supplies image index, source x, source y, width and height in
            // slots 0 through 4.
            for (int i2 = 0; i2 < parts.length; ++i2) {
                int[] sheet = sheets[parts[i2][0]];
                if (parts[i2][1] < minX) {
                    minX = parts[i2][1];
                }
                if (parts[i2][2] < minY) {
                    minY = parts[i2][2];
                }
                // flags 4 and 0x10 rotate the part, swapping its width and height
                int right = (parts[i2][3] & 4) != 0 || (parts[i2][3] & 0x10) != 0 ? parts[i2][1] + sheet[4] : parts[i2][1] + sheet[3];
                // A part at (-4, 2) on a 10 by 6 region with transform 4 spans 6 wide and 10 tall.
                // If it is the only part, it gives minX -4, minY 2, width 6 and height 10.
                int bottom = (parts[i2][3] & 4) != 0 || (parts[i2][3] & 0x10) != 0 ? parts[i2][2] + sheet[3] : parts[i2][2] + sheet[4];
                if (right > maxX) {
                    maxX = right;
                }
                if (bottom > maxY) {
                    maxY = bottom;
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

    /**
     * Reports true only when the sprite has parts and Geometry.overlaps holds on both the x axis
     * and the y axis against the clip rectangle.
     */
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
            int srcWidth = sh[3];
            int srcHeight = sh[4];
            int rot = this.parts[i2][3];
            x1 = x2 + this.parts[i2][1];
            int y1 = y2 + this.parts[i2][2];
            // With transform bit 4 or 0x10 set, the part occupies the region's height horizontally
            // and its width vertically.
            int drawWidth = (rot & 4) == 0 && (rot & 0x10) == 0 ? srcWidth : srcHeight;
            int drawHeight = (rot & 4) == 0 && (rot & 0x10) == 0 ? srcHeight : srcWidth;
            if (!Geometry.overlaps(x1, drawWidth, cx, cw) || !Geometry.overlaps(y1, drawHeight, cy, ch)) continue;
            int fx = sh[1];
            int fy = sh[2];
            int maxX = x1 + drawWidth;
            int maxY = y1 + drawHeight;
            // Cuts measure how far the part sticks out past each clip edge. A part at x1 -5
            // against a clip from 0 to 20 has cutLeft 5 and is drawn from dx 0.
            int cutLeft = x1 >= cx ? 0 : cx - x1;
            int cutTop = y1 >= cy ? 0 : cy - y1;
            int cutRight = maxX <= right ? 0 : maxX - right;
            int cutBottom = maxY <= bottom ? 0 : maxY - bottom;
            int dx = x1 + cutLeft;
            int dy = y1 + cutTop;
            // map the clipped screen edges back onto the source region for each transform
            switch (rot) {
                case 0: {
                    // With no transform, the left and top cuts move the source origin directly. A
                    // cutLeft of 5 means fx advances by 5 and the width shrinks to 15.
                    fx += cutLeft;
                    fy += cutTop;
                    srcWidth = srcWidth - cutLeft - cutRight;
                    srcHeight = srcHeight - cutTop - cutBottom;
                    break;
                }
                case 1: 
                case 10: {
                    // For these transforms the horizontal source offset comes from the right-side
                    // cut, while the vertical offset still comes from the top.
                    fx += cutRight;
                    fy += cutTop;
                    srcWidth = srcWidth - cutLeft - cutRight;
                    srcHeight = srcHeight - cutTop - cutBottom;
                    break;
                }
                case 2: 
                case 9: {
                    fx += cutLeft;
                    fy += cutBottom;
                    srcWidth = srcWidth - cutLeft - cutRight;
                    srcHeight = srcHeight - cutTop - cutBottom;
                    break;
                }
                case 3: 
                case 8: {
                    fx += cutRight;
                    fy += cutBottom;
                    srcWidth = srcWidth - cutLeft - cutRight;
                    srcHeight = srcHeight - cutTop - cutBottom;
                    break;
                }
                case 4: {
                    // For these rotated transforms, the source width is trimmed by the vertical
                    // cuts and the source height by the horizontal cuts, matching the swapped draw
                    // size.
                    fx += cutTop;
                    fy += cutRight;
                    srcWidth = srcWidth - cutTop - cutBottom;
                    srcHeight = srcHeight - cutLeft - cutRight;
                    break;
                }
                case 5: 
                case 18: {
                    fx += cutTop;
                    fy += cutLeft;
                    srcWidth = srcWidth - cutTop - cutBottom;
                    srcHeight = srcHeight - cutLeft - cutRight;
                    break;
                }
                case 6: 
                case 17: {
                    fx += cutBottom;
                    fy += cutRight;
                    srcWidth = srcWidth - cutTop - cutBottom;
                    srcHeight = srcHeight - cutLeft - cutRight;
                    break;
                }
                case 16: {
                    fx += cutBottom;
                    fy += cutLeft;
                    srcWidth = srcWidth - cutTop - cutBottom;
                    srcHeight = srcHeight - cutLeft - cutRight;
                    break;
                }
                default: {
                    fx += cutLeft;
                    fy += cutTop;
                    srcWidth = srcWidth - cutLeft - cutRight;
                    srcHeight = srcHeight - cutTop - cutBottom;
                }
            }
            // With a callback present, the clipped region is computed but nothing is drawn.
            if (callback != null) continue;
            // The image comes from the part's sheet index. Anchor 20 is TOP | LEFT at the clipped
            // screen corner.
            Layout.drawRegion(gc, images[sh[0]], fx, fy, srcWidth, srcHeight, rot, dx, dy, 20);
        }
    }

    /**
     * Two models are equal only if their bounds match and their sheet and part arrays are equal
     * value by value. Shared array identity is not required.
     */
    public final boolean equals(Object other) {
        if (other instanceof SpriteModel) {
            SpriteModel model = (SpriteModel)other;
            if (this.minX == model.minX && this.minY == model.minY && this.width == model.width && this.height == model.height && this.sheets.length == model.sheets.length && this.parts.length == model.parts.length) {
                int i2;
                for (i2 = 0; i2 < this.sheets.length; ++i2) {
                    if (this.sheets[i2].length == model.sheets[i2].length) {
                        for (int j2 = 0; j2 < this.sheets[i2].length; ++j2) {
                            if (this.sheets[i2][j2] == model.sheets[i2][j2]) continue;
                            return false;
                        }
                        continue;
                    }
                    return false;
                }
                for (i2 = 0; i2 < this.parts.length; ++i2) {
                    if (this.parts[i2].length == model.parts[i2].length) {
                        for (int j3 = 0; j3 < this.parts[i2].length; ++j3) {
                            if (this.parts[i2][j3] == model.parts[i2][j3]) continue;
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
