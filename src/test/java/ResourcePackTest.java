/*
 * Builds a ResourcePack by hand and reads it back from a stream that gives at most three bytes per
 * read or skip. The layout is five leading bytes, a short entry count, and then for each entry a
 * UTF name, an int length and the data. Reading the whole pack and reading a single entry must
 * both loop until every byte has arrived.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The pack that the splash images come in, from a stream that hands its bytes over a few at a time.
 */
public class ResourcePackTest {
    private static byte[] pack(byte[] first, byte[] second) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Five leading bytes come before the entry count.
        out.write(new byte[] {(byte) 0x88, 'B', 'I', 'N', 9});
        out.writeShort(2);
        out.writeUTF("first");
        out.writeInt(first.length);
        out.write(first);
        out.writeUTF("second");
        out.writeInt(second.length);
        out.write(second);
        return bytes.toByteArray();
    }

    private static InputStream inChunks(byte[] data) {
        return new ByteArrayInputStream(data) {
            public int read(byte[] b, int off, int len) {
                // Capping each read at 3 makes any reader that expects a full buffer from one call
                // come up short.
                return super.read(b, off, Math.min(len, 3));
            }

            public long skip(long n) {
                // skip is capped too, so skipping past an entry takes several calls.
                return super.skip(Math.min(n, 3));
            }
        };
    }

    @Test
    public void readsEntriesThatArriveInChunks() throws Exception {
        byte[] first = "0123456789abcdef".getBytes("UTF-8");
        byte[] second = "the second entry".getBytes("UTF-8");
        byte[] data = pack(first, second);

        Constructor<ResourcePack> open = ResourcePack.class.getDeclaredConstructor(InputStream.class);
        open.setAccessible(true);
        // A pack read all at once and one read in 3-byte pieces must compare equal.
        assertEquals(open.newInstance(new ByteArrayInputStream(data)), open.newInstance(inChunks(data)));

        Method entry = ResourcePack.class.getDeclaredMethod("readEntryFrom", InputStream.class, int.class);
        entry.setAccessible(true);
        // Index 1 makes the reader skip the first entry, 16 bytes, through the capped skip before
        // reading the second.
        ResourceEntry e = (ResourceEntry) entry.invoke(null, inChunks(data), 1);
        assertEquals("second", e.name);
        assertArrayEquals(second, e.data);
    }
}
