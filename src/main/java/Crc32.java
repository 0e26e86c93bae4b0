/**
 * 计算CRC校验值。
 * <p/>
 */
public final class Crc32 {
    /**
     * Lookup table shared by every call, filled once by the static block below.
     */
    private static final int[] table = new int[256];

    static {
        // Each entry is the index shifted right eight times, XORing in the reflected polynomial
        // 0xEDB88320 whenever the bit shifted out was 1.
        for (int i = 0; i < 256; i++) {
            int r = i;
            int k = 8;
            while (--k >= 0) {
                if ((r & 1) != 0)
                    r = r >>> 1 ^ 0xEDB88320;
                else
                    r >>>= 1;
            }
            table[i] = r;
        }
    }

    public static int crc32(byte[] b, int crc, int offset, int length) {
        int i = offset + length;
        crc = ~crc;
        // Clamping to b.length makes an overlong length stop at the array's end instead of
        // throwing.
        int k = Math.min(i, b.length);
        i = offset;
        for (; i < k;)
            crc = table[(crc ^ b[i++]) & 0xFF] ^ crc >>> 8;

        crc = ~crc;
        return crc;
    }
}
