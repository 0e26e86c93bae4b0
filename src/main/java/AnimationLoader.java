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
        return AnimationLoader.parse(name.getClass().getResourceAsStream(name), loader);
    }

    private static AnimationLoader parse(InputStream input, Loader loader) throws IOException, IllegalArgumentException {
        DataInputStream in = new DataInputStream(new InflateInputStream(input));
        try {
            int i2;
            int j2;
            int k2;
            // header: 0x88 'A' 'N' 'T' followed by format version 2
            if ((in.readByte() & 0xFF) != 136 || in.readByte() != 65 || in.readByte() != 78 || in.readByte() != 84 || (in.readByte() & 0xFF) != 2) {
                throw new IllegalArgumentException("\u52a8\u753b\u6570\u636e\u4e0d\u6b63\u786e\u3002");
            }
            if (in.readBoolean()) {
                in.readShort();
                in.readShort();
            }
            int[][] sh2 = new int[in.readShort()][5];
            for (i2 = 0; i2 < sh2.length; ++i2) {
                sh2[i2] = new int[]{in.readShort(), in.readInt(), in.readInt(), in.readInt(), in.readInt()};
            }
            SpriteModel[] sprites = new SpriteModel[in.readShort()];
            for (i2 = 0; i2 < sprites.length; ++i2) {
                int[][] pt = new int[in.readShort()][4];
                for (j2 = 0; j2 < pt.length; ++j2) {
                    pt[j2] = new int[]{in.readShort(), in.readInt(), in.readInt(), in.readByte()};
                }
                sprites[i2] = new SpriteModel(sh2, pt);
            }
            Animation[] animations = new Animation[in.readShort()];
            for (i2 = 0; i2 < animations.length; ++i2) {
                String name = in.readUTF();
                Object o2 = null;
                if (in.readBoolean()) {
                    if (loader == null) {
                        o2 = in.readUTF();
                    } else {
                        in.readUTF();
                        o2 = loader.create();
                    }
                }
                Snapshot[] kfs = new Snapshot[in.readShort()];
                for (j2 = 0; j2 < kfs.length; ++j2) {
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
                    kfs[j2] = new Snapshot(sprite, x2, y2, dur, trans, sprites);
                    short subs = in.readShort();
                    for (k2 = 0; k2 < subs; ++k2) {
                        kfs[j2].addListener(new Rect(in.readInt() + kfs[j2].posX, in.readInt() + kfs[j2].posY, in.readInt(), in.readInt(), in.readBoolean() ? in.readUTF() : null));
                    }
                    subs = in.readShort();
                    for (k2 = 0; k2 < subs; ++k2) {
                        kfs[j2].addObserver(new Rect(in.readInt() + kfs[j2].posX, in.readInt() + kfs[j2].posY, in.readInt(), in.readInt(), in.readUTF()));
                    }
                }
                animations[i2] = new Animation(kfs, name, o2, -1, (short)0, sprites, null);
            }
            return new AnimationLoader(sprites, animations, sh2);
        }
        finally {
            try {
                in.close();
            }
            catch (IOException iOException) {}
        }
    }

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

    public final boolean equals(Object other) {
        if (other instanceof AnimationLoader) {
            AnimationLoader l2 = (AnimationLoader)other;
            if (this.sprites.length == l2.sprites.length && this.animations.length == l2.animations.length) {
                int i2;
                for (i2 = 0; i2 < this.sprites.length; ++i2) {
                    if (this.sprites[i2].equals(l2.sprites[i2])) continue;
                    return false;
                }
                for (i2 = 0; i2 < this.animations.length; ++i2) {
                    if (Animation.areEqual(this.animations[i2], l2.animations[i2])) continue;
                    return false;
                }
                return true;
            }
            return false;
        }
        return false;
    }
}
