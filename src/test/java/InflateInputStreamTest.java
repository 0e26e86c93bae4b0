/*
 * Checks InflateInputStream against streams written by GZIPOutputStream. gzip compresses at a
 * chosen deflate level. inflate reads the result back through 700-byte reads until read returns 0
 * or less. assertFails passes only when reading throws IOException. The cases cover stored, fixed
 * and dynamic blocks, available() after the source is used up, optional header fields, and
 * rejection of bad headers, damaged trailers, stored lengths and invalid Huffman codes.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/**
 * The gzip reader that the animations are loaded through, against java.util.zip's writer.
 */
public class InflateInputStreamTest {
    private static byte[] gzip(byte[] data, final int level) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out) {
            {
                // def is the protected Deflater of DeflaterOutputStream. The initializer sets its
                // level before any byte is written.
                def.setLevel(level);
            }
        };
        gz.write(data);
        gz.close();
        return out.toByteArray();
    }

    private static byte[] inflate(byte[] gz) throws IOException {
        InflateInputStream in = new InflateInputStream(new ByteArrayInputStream(gz));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[700];
        int n;
        // The loop also stops on 0, so a read that returns 0 without reaching the end would end
        // the output early.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void assertFails(byte[] gz) {
        try {
            inflate(gz);
            fail("a damaged stream was read");
        } catch (IOException expected) {
        }
    }

    @Test
    public void inflatesStoredFixedAndDynamicBlocks() throws IOException {
        Random r = new Random(7);
        // 70000 random bytes are larger than the 32K window and than one stored block, which holds
        // at most 65535 bytes, so at least two stored blocks are read.
        byte[] noise = new byte[70000];
        r.nextBytes(noise);
        StringBuffer words = new StringBuffer();
        while (words.length() < 50000) {
            words.append("pharaoh").append(r.nextInt(300)).append(' ');
        }
        byte[] text = words.toString().getBytes("UTF-8");
        // stored blocks over the 32K window, a short fixed block with 9-bit literals, dynamic blocks
        assertArrayEquals(noise, inflate(gzip(noise, Deflater.NO_COMPRESSION)));
        // Literals 200 and 160 lie in 144 to 255, which the fixed Huffman code encodes in 9 bits.
        byte[] small = {(byte) 200, (byte) 200, (byte) 200, (byte) 200, (byte) 160, 0, 0, 0, 0, 0, 0, 0, 0, 1};
        assertArrayEquals(small, inflate(gzip(small, 9)));
        assertArrayEquals(text, inflate(gzip(text, 9)));
    }

    @Test
    public void keepsWhatIsDecodedWhenTheSourceIsUsedUp() throws IOException {
        byte[] text = "the treasure of the pharaoh".getBytes("UTF-8");
        InflateInputStream in = new InflateInputStream(new ByteArrayInputStream(gzip(text, 9)));
        // The whole text is available before the first read, so the reader has already decoded all
        // of it.
        assertEquals(text.length, in.available());
        assertEquals('t', in.read());
        // the source has nothing left, the rest is decoded already
        assertEquals(text.length - 1, in.available());
        byte[] rest = new byte[text.length - 1];
        assertEquals(rest.length, in.read(rest));
        assertArrayEquals(Arrays.copyOfRange(text, 1, text.length), rest);
        assertEquals(-1, in.read());
    }

    @Test
    public void readsOptionalHeaderFields() throws IOException {
        byte[] gz = gzip("ANT".getBytes("UTF-8"), 6);
        // XLEN 4 in little-endian, four extra bytes, then a name and a comment, each ending in 0.
        // The last two bytes fill the header CRC field.
        byte[] extra = {4, 0, 'a', 'b', 'c', 'd', 'n', 'a', 'm', 'e', 0, 'n', 'o', 't', 'e', 0, 0x12, 0x34};
        byte[] full = new byte[gz.length + extra.length];
        // The ten fixed header bytes are copied first, then the optional fields, then the deflate
        // data and trailer, shifted by the length of extra.
        System.arraycopy(gz, 0, full, 0, 10);
        // Flags FEXTRA 4, FNAME 8, FCOMMENT 16 and FHCRC 2. The header CRC bytes are not a real
        // checksum, so the read succeeds only if they are skipped unchecked.
        full[3] = 4 | 8 | 16 | 2;
        System.arraycopy(extra, 0, full, 10, extra.length);
        System.arraycopy(gz, 10, full, 10 + extra.length, gz.length - 10);
        assertEquals("ANT", new String(inflate(full), "UTF-8"));
    }

    @Test
    public void rejectsBadHeaders() throws IOException {
        byte[] gz = gzip("ANT".getBytes("UTF-8"), 6);
        byte[] magic = gz.clone();
        // Changes the second gzip magic byte.
        magic[1] = (byte) 0x8c;
        assertFails(magic);
        byte[] method = gz.clone();
        // Compression method 7 instead of deflate's 8.
        method[2] = 7;
        assertFails(method);
        byte[] reserved = gz.clone();
        // Sets a reserved flag bit.
        reserved[3] = (byte) 0x80;
        assertFails(reserved);
        // Six bytes end the stream partway through the ten-byte header.
        assertFails(Arrays.copyOf(gz, 6));
    }

    @Test
    public void rejectsDamagedData() throws IOException {
        byte[] gz = gzip("the treasure of the pharaoh, the treasure".getBytes("UTF-8"), 9);
        byte[] crc = gz.clone();
        // The trailer is CRC-32 then ISIZE, four little-endian bytes each. length-6 is in the CRC
        // and length-3 is in ISIZE.
        crc[gz.length - 6] ^= 1;
        assertFails(crc);
        byte[] length = gz.clone();
        length[gz.length - 3] ^= 1;
        assertFails(length);
        // block type 3 is reserved
        byte[] type = gz.clone();
        // Byte 10 starts the deflate data. Bits 1 and 2 are BTYPE, so setting both gives 3.
        type[10] |= 6;
        assertFails(type);
        byte[] stored = gzip(new byte[100], Deflater.NO_COMPRESSION);
        // In a stored stream, byte 10 is the block header and LEN and NLEN follow in bytes 11 to
        // 14. Flipping byte 13 makes NLEN no longer the complement of LEN.
        stored[13] ^= 1;
        assertFails(stored);
    }

    @Test
    public void rejectsCodeLengthsThatAreNoPrefixCode() throws IOException {
        byte[] header = gzip(new byte[0], 9);
        // one final dynamic block: HLIT 257, HDIST 1, four code length codes all of length 1
        int bits = 1 | 2 << 1 | 0 << 3 | 0 << 8 | 0 << 13 | 1 << 17 | 1 << 20 | 1 << 23 | 1 << 26;
        byte[] gz = Arrays.copyOf(header, 10 + 12);
        for (int i = 0; i < 4; i++) {
            // Writes the bits little-endian, the low bit first, as deflate reads them.
            gz[10 + i] = (byte) (bits >>> (8 * i));
        }
        assertFails(gz);
        // fixed block whose first code is 11000110, literal/length 286, which no stream may use
        gz = Arrays.copyOf(header, 10 + 12);
        // BFINAL 1 and BTYPE 01 in bits 0 to 2. Huffman bits are read from bit 3 on, so bits 3 to
        // 7 give 11000 and gz[11]'s low three bits give 110.
        gz[10] = 1 | 1 << 1 | 1 << 3 | 1 << 4;
        gz[11] = 1 | 1 << 1;
        assertFails(gz);
    }
}
