/*
 * Builds sprite models and named animations from a binary resource read through InflateInputStream
 * and DataInputStream. After checking a fixed header, parse reads three tables in order: sheet
 * regions, sprite models whose parts point into those regions, and animations whose keyframes
 * point at the sprites. Keyframes also carry listener and observer rectangles. The results sit in
 * two public arrays. find looks up an animation by name, and equals compares two loaders element
 * by element.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AnimationLoader {
    public final SpriteModel[] sprites;
    public final Animation[] animations;

    private AnimationLoader(SpriteModel[] sprites, Animation[] animations, int[][] sheets) {
        this.sprites = sprites;
        this.animations = animations;
    }

    public static final AnimationLoader load(String resourceName) throws IOException, IllegalArgumentException {
        return AnimationLoader.loadResource(resourceName, null);
    }

    private static AnimationLoader loadResource(String name, Loader loader) throws IOException, IllegalArgumentException {
        // Class.getResourceAsStream on the String class resolves a relative name against the
        // java.lang package, so callers must pass an absolute name starting with '/'.
        return AnimationLoader.parse(name.getClass().getResourceAsStream(name), loader);
    }

    private static AnimationLoader parse(InputStream input, Loader loader) throws IOException, IllegalArgumentException {
        // The finally block closes this stream on every path and ignores any IOException from the
        // close, so a parse error is what reaches the caller.
        DataInputStream in = new DataInputStream(new InflateInputStream(input));
        try {
            int i2;
            int j2;
            int k2;
            // header: 0x88 'A' 'N' 'T' followed by format version 2
            if ((in.readByte() & 0xFF) != 0x88 || in.readByte() != 'A' || in.readByte() != 'N' || in.readByte() != 'T' || (in.readByte() & 0xFF) != 2) {
                throw new IllegalArgumentException("\u52a8\u753b\u6570\u636e\u4e0d\u6b63\u786e\u3002");
            }
            // An optional pair of shorts follows the header flag. Both are consumed only to keep
            // the stream aligned and are then dropped.
            if (in.readBoolean()) {
                in.readShort();
                in.readShort();
            }
            // Each sheet record is a short followed by four ints. SpriteModel reads them as image
            // index, source x, source y, width and height.
            int[][] sheets = new int[in.readShort()][5];
            for (i2 = 0; i2 < sheets.length; ++i2) {
                sheets[i2] = new int[]{in.readShort(), in.readInt(), in.readInt(), in.readInt(), in.readInt()};
            }
            SpriteModel[] sprites = new SpriteModel[in.readShort()];
            for (i2 = 0; i2 < sprites.length; ++i2) {
                // Each part record is a sheet index, x and y offsets, and a transform byte. That
                // byte is sign-extended, so values above 127 come out negative.
                int[][] pt = new int[in.readShort()][4];
                for (j2 = 0; j2 < pt.length; ++j2) {
                    pt[j2] = new int[]{in.readShort(), in.readInt(), in.readInt(), in.readByte()};
                }
                sprites[i2] = new SpriteModel(sheets, pt);
            }
            Animation[] animations = new Animation[in.readShort()];
            for (i2 = 0; i2 < animations.length; ++i2) {
                String name = in.readUTF();
                Object data = null;
                // With a null loader, which is always the case through load, the optional string
                // is stored as the animation's data. With a loader, the string is still read to
                // advance the stream, and the data comes from loader.create().
                if (in.readBoolean()) {
                    if (loader == null) {
                        data = in.readUTF();
                    } else {
                        in.readUTF();
                        data = loader.create();
                    }
                }
                Snapshot[] keyframes = new Snapshot[in.readShort()];
                for (j2 = 0; j2 < keyframes.length; ++j2) {
                    short sprite = in.readShort();
                    int x2 = in.readInt();
                    int y2 = in.readInt();
                    long dur = in.readLong();
                    Object trans = null;
                    if (in.readBoolean()) {
                        if (loader == null) {
                            trans = in.readUTF();
                        } else {
                            in.readUTF();
                            trans = loader.create();
                        }
                    }
                    // Keyframe fields are read in the fixed order sprite, x, y, duration, then the
                    // optional transform string. Any change to that order misreads every byte that
                    // follows.
                    keyframes[j2] = new Snapshot(sprite, x2, y2, dur, trans, sprites);
                    short subs = in.readShort();
                    for (k2 = 0; k2 < subs; ++k2) {
                        // Arguments are evaluated left to right, so the stream yields x, y, width,
                        // height and a flagged optional string. The first two are shifted by the
                        // keyframe's posX and posY.
                        keyframes[j2].addListener(new Rect(in.readInt() + keyframes[j2].posX, in.readInt() + keyframes[j2].posY, in.readInt(), in.readInt(), in.readBoolean() ? in.readUTF() : null));
                    }
                    subs = in.readShort();
                    for (k2 = 0; k2 < subs; ++k2) {
                        // Unlike listener rectangles, an observer rectangle always carries a
                        // string, with no presence flag before it.
                        keyframes[j2].addObserver(new Rect(in.readInt() + keyframes[j2].posX, in.readInt() + keyframes[j2].posY, in.readInt(), in.readInt(), in.readUTF()));
                    }
                }
                animations[i2] = new Animation(keyframes, name, data, -1, (short)0, sprites, null);
            }
            return new AnimationLoader(sprites, animations, sheets);
        }
        finally {
            try {
                in.close();
            }
            catch (IOException e) {}
        }
    }

    /**
     * Searches linearly and returns the first animation whose name equals animName. If nothing
     * matches, it returns null.
     */
    public final Animation find(String animName) {
        int i2 = 0;
        while (i2 < this.animations.length) {
            if (this.animations[i2].name.equals(animName)) {
                return this.animations[i2];
            }
            ++i2;
        }
        return null;
    }

    /**
     * Two loaders are equal only if their sprite and animation arrays have the same lengths and
     * match at every index. Order matters, so the same animations in a different order compare
     * unequal.
     */
    public final boolean equals(Object other) {
        if (other instanceof AnimationLoader) {
            AnimationLoader loader = (AnimationLoader)other;
            if (this.sprites.length == loader.sprites.length && this.animations.length == loader.animations.length) {
                int i2;
                for (i2 = 0; i2 < this.sprites.length; ++i2) {
                    if (this.sprites[i2].equals(loader.sprites[i2])) continue;
                    return false;
                }
                for (i2 = 0; i2 < this.animations.length; ++i2) {
                    if (Animation.areEqual(this.animations[i2], loader.animations[i2])) continue;
                    return false;
                }
                return true;
            }
            return false;
        }
        return false;
    }
}
