/*
 * Keeps one level's tile grid and scroll offsets in static fields, and draws the visible window of
 * tiles with extra light and decoration images over it. setLevel must run before draw. It resets
 * the offsets, sets up or clears the level-0 decoration tables and images, and then fills mapData
 * from a map resource. loadImages loads the shared tile and light images. Load failures are
 * printed and swallowed, which leaves the affected arrays or images null or partly filled.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapRenderer {
    public static Image[] tiles = new Image[6];
    public static Image lightImage;
    public static Image zhuziImage;
    public static Image[] bihuaImages;
    public static byte[][] mapData;
    /**
     * The current scroll position, added to every drawn x and y. baseX and baseY keep the start
     * values passed to setLevel.
     */
    public static int offsetX;
    public static int offsetY;
    public static int baseX;
    public static int baseY;
    /**
     * The level passed to setLevel. Signs and columns are drawn only when it is 0.
     */
    public static byte mode = 0;
    public static int[] zhuziX;
    public static int[] bihuaX;
    public static int[] bihuaTypes;

    public static void loadImages() {
        try {
            MapRenderer.lightImage = Image.createImage("/images/maplight.png");
            int i2 = 0;
            while (i2 < tiles.length) {
                MapRenderer.tiles[i2] = Image.createImage(("/images/mapt" + i2 + ".png"));
                ++i2;
            }
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
        if (bihuaImages == null) {
            bihuaImages = new Image[2];
            try {
                int i3 = 0;
                while (i3 < bihuaImages.length) {
                    MapRenderer.bihuaImages[i3] = Image.createImage(("/images/bihua" + i3 + ".png"));
                    ++i3;
                }
            }
            catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }

    public final void setLevel(byte level, int x, int y) {
        offsetX = x;
        offsetY = y;
        baseX = x;
        baseY = y;
        mode = level;
        zhuziImage = null;
        zhuziX = null;
        bihuaX = null;
        bihuaTypes = null;
        if (level == 0) {
            // Column x positions and sign x positions are in level pixels and are listed in
            // ascending order. drawSigns relies on that order to stop at the first entry past the
            // right edge.
            MapRenderer.zhuziX = new int[]{101, 189, 268, 356, 444, 806, 894, 982, 1060};
            MapRenderer.bihuaX = new int[]{32, 120, 287, 375, 825, 913, 1001};
            // Sign types for the seven entries are 0, 1, 3, 2, 3, 2, 1. Types 0 and 1 pick an
            // image directly, and types 2 and 3 pick the same images mirrored.
            int[] types = new int[7];
            types[1] = 1;
            types[2] = 3;
            types[3] = 2;
            types[4] = 3;
            types[5] = 2;
            types[6] = 1;
            MapRenderer.bihuaTypes = types;
            // zhuziImage was set to null a few lines above, so this condition always holds and the
            // image reloads on each level-0 setLevel.
            if (zhuziImage == null) {
                try {
                    zhuziImage = Image.createImage("/images/mapzhuzi.png");
                }
                catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            zhuziX = null;
            bihuaX = null;
            bihuaTypes = null;
            // Dropping the sign images here means drawSigns reloads them lazily if level 0 is set
            // again later.
            if (bihuaImages != null) {
                bihuaImages = null;
            }
            if (zhuziImage != null) {
                zhuziImage = null;
            }
        }
        this.loadMap(level);
    }

    private void loadMap(int level) {
        byte[] head = new byte[4];
        try {
            DataInputStream din = new DataInputStream(this.getClass().getResourceAsStream("/maps/level" + level + ".map"));
            din.readFully(head);
            // header holds two two-digit ASCII numbers: column count, then row count
            int cols = (head[0] - 48) * 10 + (head[1] - 48);
            int rows = (head[2] - 48) * 10 + (head[3] - 48);
            byte[] row = new byte[cols];
            MapRenderer.mapData = null;
            MapRenderer.mapData = new byte[rows][cols];
            for (int i2 = 0; i2 < rows; ++i2) {
                // Two bytes before each row are read and discarded before the row's digit
                // characters.
                din.read();
                din.read();
                din.readFully(row);
                for (int k2 = 0; k2 < cols; ++k2) {
                    // Each ASCII digit becomes its numeric value, so '0' through '9' become cell
                    // values 0 through 9. The grid is stored as mapData[row][column].
                    MapRenderer.mapData[i2][k2] = (byte)(row[k2] - 48);
                }
            }
            din.close();
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private static void drawSigns(Graphics g2) {
        if (bihuaImages == null) {
            bihuaImages = new Image[2];
            try {
                int i2 = 0;
                while (i2 < bihuaImages.length) {
                    MapRenderer.bihuaImages[i2] = Image.createImage(("/images/bihua" + i2 + ".png"));
                    ++i2;
                }
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // Signs are drawn only while offsetY is above -63. Columns are drawn at any vertical
        // offset.
        if (offsetY + 63 > 0) {
            // The loop ends at the first sign whose screen x passes 236. Signs at or left of -84
            // are skipped.
            for (int j2 = 0; j2 < bihuaX.length && bihuaX[j2] + offsetX <= 236; ++j2) {
                if (bihuaX[j2] + offsetX <= -84) continue;
                if (bihuaTypes[j2] < 2) {
                    g2.drawImage(bihuaImages[bihuaTypes[j2]], bihuaX[j2] + offsetX, 8 + offsetY, 20);
                    continue;
                }
                // types 2 and 3 draw the same images mirrored horizontally
                DirectGraphics dg = DirectUtils.getDirectGraphics(g2);
                // type % 2 maps type 2 to image 0 and type 3 to image 1.
                dg.drawImage(bihuaImages[bihuaTypes[j2] % 2], bihuaX[j2] + offsetX, 8 + offsetY, 20, DirectGraphics.FLIP_HORIZONTAL);
            }
        }
        int i2 = 0;
        while (i2 < zhuziX.length) {
            if (zhuziX[i2] + offsetX > 236) {
                return;
            }
            if (zhuziX[i2] + offsetX > -30) {
                g2.drawImage(zhuziImage, zhuziX[i2] + offsetX, offsetY, 20);
                // Anchor 0 is treated as TOP | LEFT, so the light sits 6 pixels right of and 16
                // pixels below the column's top-left corner.
                g2.drawImage(lightImage, 6 + (zhuziX[i2] + offsetX), 16 + offsetY, 0);
            }
            ++i2;
        }
    }

    public final void draw(Graphics g2) {
        // Integer division turns the scroll into the first visible cell indices. offsetX -100
        // gives leftIndex 3, and the loop then covers at most 9 indices in that dimension and 20
        // in the other.
        int leftIndex = (0 - offsetX) / 32;
        int topIndex = (0 - offsetY) / 16;
        int i2 = leftIndex;
        while (i2 < leftIndex + 9 && i2 < MapRenderer.mapData.length) {
            for (int j2 = topIndex; j2 < topIndex + 20 && j2 < MapRenderer.mapData[0].length; ++j2) {
                // The first index steps 32 pixels horizontally and the second steps 16 vertically.
                // A cell value modulo 6 selects one of the six tile images.
                g2.drawImage(tiles[MapRenderer.mapData[i2][j2] % 6], offsetX + i2 * 32, offsetY + j2 * 16, 20);
            }
            ++i2;
        }
        int i3 = 0;
        // Lights are spaced 64 pixels apart for up to 18 positions. The loop stops once a position
        // passes x 146, and positions at or left of -18 are skipped.
        while (i3 < 18 && i3 * 64 + offsetX <= 146) {
            if (i3 * 64 + offsetX > -18) {
                // A light is drawn at y 96 when mapData[i3 * 2][6] is 0, and at y 240 when
                // mapData[i3 * 2][11] is 0.
                if (MapRenderer.mapData[i3 * 2][6] == 0) {
                    g2.drawImage(lightImage, i3 * 64 + offsetX, 96 + offsetY, 20);
                }
                if (MapRenderer.mapData[i3 * 2][11] == 0) {
                    g2.drawImage(lightImage, i3 * 64 + offsetX, 240 + offsetY, 20);
                }
            }
            ++i3;
        }
        if (mode == 0) {
            MapRenderer.drawSigns(g2);
        }
    }
}
