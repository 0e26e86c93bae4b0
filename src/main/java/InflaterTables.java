/*
 * Parses gzip headers and builds the Huffman decoding trees for DEFLATE data. countCodeLengths
 * writes counts into the array that assignCodes then overwrites with canonical codes, buildTable
 * turns those codes into the tree array, and decodeSymbol walks the tree one bit at a time.
 * buildFixedCodes runs the first two steps for the fixed block type.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * <code> InflateInputStream </code>所用的gzip头(RFC 1952)与DEFLATE哈夫曼表(RFC 1951)。
 * <p/>
 * 哈夫曼表是一棵二叉树：节点k占<code> table[2k] </code>(位0)与<code> table[2k+1] </code>(位1)，
 * 值为0表示空，正数为子节点，负数-(符号+1)为叶子。
 */
public final class InflaterTables {
    /** 长度代码257..285的[额外位数, 基数] */
    public static final int[] LENGTH_TABLE = {
            0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0, 8, 0, 9, 0, 10,
            1, 11, 1, 13, 1, 15, 1, 17, 2, 19, 2, 23, 2, 27, 2, 31,
            3, 35, 3, 43, 3, 51, 3, 59, 4, 67, 4, 83, 4, 99, 4, 115,
            5, 131, 5, 163, 5, 195, 5, 227, 0, 258 };
    /** 距离代码0..29的[额外位数, 基数] */
    public static final int[] DISTANCE_TABLE = {
            0, 1, 0, 2, 0, 3, 0, 4, 1, 5, 1, 7, 2, 9, 2, 13,
            3, 17, 3, 25, 4, 33, 4, 49, 5, 65, 5, 97, 6, 129, 6, 193,
            7, 257, 7, 385, 8, 513, 8, 769, 9, 1025, 9, 1537, 10, 2049, 10, 3073,
            11, 4097, 11, 6145, 12, 8193, 12, 12289, 13, 16385, 13, 24577 };

    /**
     * Header flag bits from RFC 1952; bits 5 to 7 are reserved and rejected.
     */
    private static final int FHCRC = 2;
    private static final int FEXTRA = 4;
    private static final int FNAME = 8;
    private static final int FCOMMENT = 16;

    private InflaterTables() {
    }

    /**
     * 读取并检查gzip头，停在压缩数据之前。
     */
    public static void readHeader(InputStream in) throws IOException {
        // Requires the two magic bytes and compression method 8 (deflate); the || chain stops
        // reading at the first mismatch.
        if (readByte(in) != 0x1f || readByte(in) != 0x8b || readByte(in) != 8)
            throw new IOException("not gzip");
        int flags = readByte(in);
        if ((flags & 0xe0) != 0)
            throw new IOException("reserved gzip flags");
        // MTIME, XFL, OS
        for (int i = 0; i < 6; i++)
            readByte(in);
        if ((flags & FEXTRA) != 0) {
            // The extra-field length is a 16-bit value, low byte first.
            int length = readByte(in) | readByte(in) << 8;
            for (int i = 0; i < length; i++)
                readByte(in);
        }
        // Optional fields must be skipped in this order: extra, name, comment, header CRC; name
        // and comment end at a zero byte.
        if ((flags & FNAME) != 0)
            while (readByte(in) != 0) ;
        if ((flags & FCOMMENT) != 0)
            while (readByte(in) != 0) ;
        if ((flags & FHCRC) != 0) {
            readByte(in);
            readByte(in);
        }
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0)
            throw new IOException("truncated gzip header");
        return b;
    }

    /**
     * 固定哈夫曼码(块类型1)的码长与代码。
     */
    public static void buildFixedCodes(int[] litCodes, byte[] litLengths, int[] distCodes, byte[] distLengths) {
        for (int i = 0; i < litLengths.length; i++)
            litLengths[i] = (byte) (i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8);
        for (int i = 0; i < distLengths.length; i++)
            distLengths[i] = 5;
        countCodeLengths(litCodes, litLengths);
        // 代码286、287不会出现，但占用8位代码，决定9位代码的起点
        litCodes[8] += 2;
        assignCodes(litCodes, litLengths);
        countCodeLengths(distCodes, distLengths);
        assignCodes(distCodes, distLengths);
    }

    /**
     * 统计每种码长的符号数：<code> counts[len] </code>。
     */
    public static void countCodeLengths(int[] counts, byte[] lengths) {
        for (int i = 0; i < counts.length; i++)
            counts[i] = 0;
        for (int i = 0; i < lengths.length; i++)
            if (lengths[i] > 0)
                counts[lengths[i]]++;
    }

    /**
     * 由码长统计给出规范哈夫曼码，写回<code> codes[符号] </code>。
     */
    public static void assignCodes(int[] codes, byte[] lengths) {
        // Precondition: codes holds counts from countCodeLengths and every length is below 16.
        // Counts of one length-1 and two length-2 symbols give next[1] = 0 and next[2] = (0+1)<<1
        // = 2, so codes 0, 10 and 11.
        int[] next = new int[16];
        int code = 0;
        for (int bits = 1; bits < 16; bits++) {
            code = (code + codes[bits - 1]) << 1;
            next[bits] = code;
        }
        // next is filled first because this loop overwrites the counts in codes; symbols sharing a
        // length get consecutive codes in symbol order.
        for (int i = 0; i < lengths.length; i++)
            codes[i] = lengths[i] > 0 ? next[lengths[i]]++ : 0;
    }

    /**
     * 把第i个符号(值为<code> symbols[i] </code>，码长<code> lengths[i] </code>，代码<code> codes[i] </code>)放入树中。
     *
     * @throws IOException 如果码长集合不构成前缀码。
     */
    public static void buildTable(int[] codes, byte[] lengths, int[] symbols, short[] table) throws IOException {
        for (int i = 0; i < table.length; i++)
            table[i] = 0;
        // Node 0 is the root and nodes counts nodes handed out, so new node k uses slots 2k and
        // 2k+1.
        int nodes = 1;
        for (int i = 0; i < lengths.length; i++) {
            int len = lengths[i];
            if (len == 0)
                continue;
            int code = codes[i];
            // A code wider than its length means the lengths ask for more codes than fit.
            if (code >> len != 0)
                throw new IOException("over-subscribed code");
            int node = 0;
            // Bits go from the most significant end; each bit but the last descends to an inner
            // node, creating it if empty, and meeting a leaf on the way means one code is a prefix
            // of another.
            for (int bit = len - 1; bit > 0; bit--) {
                int slot = 2 * node + (code >> bit & 1);
                if (table[slot] < 0)
                    throw new IOException("over-subscribed code");
                if (table[slot] == 0) {
                    if (2 * nodes + 1 >= table.length)
                        throw new IOException("code too large");
                    table[slot] = (short) nodes++;
                }
                node = table[slot];
            }
            int slot = 2 * node + (code & 1);
            if (table[slot] != 0)
                throw new IOException("over-subscribed code");
            // Stored as -(symbol+1) so symbol 0 is -1 and stays distinct from an empty slot.
            table[slot] = (short) -(symbols[i] + 1);
        }
    }

    /**
     * 从位缓冲(<code> bitBuffer[0] </code>为待读位，低位在先；<code> bitBuffer[1] </code>为位数)解码一个符号。
     *
     * @throws IOException 如果代码无效或位不够。
     */
    public static int decodeSymbol(long[] bitBuffer, short[] table) throws IOException {
        int node = 0;
        while (true) {
            if (bitBuffer[1] <= 0)
                throw new IOException("unexpected end of data");
            // Takes the lowest buffered bit first; a buffer of 0b10 with count 2 yields bit 0 then
            // bit 1.
            int bit = (int) (bitBuffer[0] & 1);
            bitBuffer[0] >>>= 1;
            bitBuffer[1]--;
            int child = table[2 * node + bit];
            if (child < 0)
                return -child - 1;
            // An empty slot means the bits match no assigned code.
            if (child == 0)
                throw new IOException("invalid code");
            node = child;
        }
    }
}
