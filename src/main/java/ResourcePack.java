import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 资源包。资源包即把多个资源文件合并为一项数据，一般以bin为后缀。
 * <p/>
 * 资源包看起来象:
 * <p/>
 * <blockquote><code> [0000] &nbsp 88 42 49 4E 09 <font color = 0000ff>[88] [ BIN魔数 ] [09] [版本号]</font>
 * <br> &nbsp 00 00 <font color = 0000ff> [短整数] [条目数量]</font>
 * <br> &nbsp ... <font color = 0000ff> [资源文件条目1] [资源文件条目2] ...</font> </code></blockquote>
 * <blockquote><code> 条目1:
 * <br> &nbsp 00 00 ... <font color = ff0000>[ UTF8字符串 ]</font>
 * <br> &nbsp 00 00 00 00 <font color = ff0000>[ 大端整数 ]</font>
 * <br> &nbsp FF FF ... <font color = ff0000>[ 数据 ]</font> </code></blockquote>
 * <p/>
 * 每一条目的名字用<code> DataInputStream.readUTF() </code>读取,数据的长度占4个字节.
 * <p>
 */
public final class ResourcePack {
    /**资源包中的页*/
    private ResourceEntry[] pages;

    /**
     * 资源包打开
     *
     * @param n 资源包名字。
     * @throws IOException              如果IO发生错误。
     * @throws IllegalArgumentException 如果资源包格式不正确。
     */
    public ResourcePack(String n) throws IOException,
            IllegalArgumentException {
        // n.getClass() is String's class, so names must be absolute, with a leading slash as in
        // "/xjoy.bin".
        this(n.getClass().getResourceAsStream(n));
    }

    /**
     * 从输入流中打开资源包。
     *
     * @param in 数据。
     * @throws IOException              如果IO发生错误。
     * @throws IllegalArgumentException 如果资源包格式不正确。
     */
    private ResourcePack(InputStream in) throws IOException,
            IllegalArgumentException {
        pages = readAll(in);
    }

    /**
     *  返回资源条目数量
     *
     * @return 资源条目数量。
     */
    public short getCount() {
        return (short) pages.length;
    }

    /**
     * 读取资源包中的指定列表。
     *
     * @param n 资源包名字。
     * @param i 列表索引(以0起始)。
     * @return 指定的条目；索引不存在时返回null。
     * @throws IOException              如果IO发生错误。
     * @throws IllegalArgumentException 如果资源包格式不正确。
     */
    public static ResourceEntry readEntry(String n, int i)
            throws IOException, IllegalArgumentException {
        // Opens the pack afresh on each call and scans from the start. Reading entry i therefore
        // reads past all earlier entries.
        return readEntryFrom(n.getClass().getResourceAsStream(n), i);
    }

    /**
     * 从输入流读取资源包中的指定列表。
     *
     * @param in 输入流。
     * @param i  列表索引(以0起始)。
     * @return ResourceEntry.
     * @throws IOException              如果IO发生错误。
     * @throws IllegalArgumentException 如果资源包格式不正确。
     */
    private static ResourceEntry readEntryFrom(InputStream in, int i)
            throws IOException, IllegalArgumentException {
        // Wraps only when needed. Closing ds also closes the underlying stream.
        DataInputStream ds = !(in instanceof DataInputStream) ? new DataInputStream(
                in) : (DataInputStream) in;

        try {
            // 读取 [ BIN魔数 ]
            checkHeader(ds);

            // 读取条目数量，寻找指定条目...
            short num = ds.readShort();
            // Each skipped entry is a UTF name (a 2-byte length, then its bytes) and a 4-byte data
            // length followed by the data. The loop stops at k == i, leaving the stream at entry
            // i's name.
            for (int k = 0; k < num; k++) {
                if (k == i)
                    break;

                // 不寻找；跳过此条目...
                ds.skipBytes(ds.readUnsignedShort());
                ds.skipBytes(ds.readInt());
            }
            // The range check comes after the scan. An index at or beyond the count reads through
            // every entry and then returns null. A negative count skips the loop and returns null.
            if (i < 0 || i >= num)
                return null;

            // 读取 [ UTF8字符串 ]，条目名
            String fn = ds.readUTF();

            // 读取 [大端整数] ，创建数据对象
            byte[] data = new byte[ds.readInt()];
            ds.readFully(data);
            return new ResourceEntry(fn, data);
        } finally {
            if (ds != null) {
                try {
                    // Close errors are swallowed so they never replace the result or an exception
                    // already thrown.
                    ds.close();
                } catch (IOException _e) {
                }
            }
        }
    }

    /**
     * 从数据列表读取所有页。
     *
     * @param in 数据。
     * @return 所有页，每页含[UTF8字符串]（页名）与[数据] (数据内容，长度为[大端整数])。
     */
    private static ResourceEntry[] readAll(InputStream in)
            throws IOException, IllegalArgumentException {
        // Loads all entries into memory in one pass. The whole pack stays held by the instance.
        DataInputStream ds = !(in instanceof DataInputStream) ? new DataInputStream(
                in) : (DataInputStream) in;

        try {
            // 读取 [ BIN魔数 ]
            checkHeader(ds);

            // 读取条目数量，分配空间
            ResourceEntry[] p = new ResourceEntry[ds.readShort()];

            // 读取所有列表.
            for (int i = 0; i < p.length; i++) {

                // 读取 [ UTF8字符串 ]，条目名
                String fn = ds.readUTF();

                // 读取 [大端整数] ，创建数据对象
                byte[] data = new byte[ds.readInt()];
                ds.readFully(data);
                p[i] = new ResourceEntry(fn, data);
            }
            return p;
        } finally {
            if (ds != null)
                try {
                    ds.close();
                } catch (IOException _e) {
                }
        }
    }

    /**
     * Packs are equal only when entries match in order, by name and by every data byte.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ResourcePack))
            return false;

        ResourcePack rp = (ResourcePack) o;
        if (pages.length != rp.pages.length)
            return false;

        for (int i = 0; i < pages.length; i++) {
            if (!pages[i].name.equals(rp.pages[i].name))
                return false;
        }

        for (int i = 0; i < pages.length; i++) {
            if (pages[i].data.length != rp.pages[i].data.length)
                return false;
            for (int j = 0; j < pages[i].data.length; j++)
                if (pages[i].data[j] != rp.pages[i].data[j])
                    return false;
        }

        return true;
    }

    /**
     * 确保头信息<code> { 0x88, 'B', 'I', 'N', 0x09 } </code>是正确的。 <br>
     * 头的最后一个字节是版本号。
     *
     * @param ins 从<code> ins </code>读取数据。
     * @throws IOException              如果IO发生错误。
     * @throws IllegalArgumentException 如果头信息不正确。
     */
    private static void checkHeader(DataInputStream ins) throws IOException,
            IllegalArgumentException {
        final int code_version = 0x9;
        // The header is five bytes: 0x88, 'B', 'I', 'N', version 9. readByte is signed, so the
        // first and last bytes are masked to 0..255. Reading stops at the first mismatch.
        if ((ins.readByte() & 0xFF) != 0x88 || ins.readByte() != 'B'
                || ins.readByte() != 'I' || ins.readByte() != 'N'
                || (ins.readByte() & 0xFF) != code_version)
            throw new IllegalArgumentException(
                    "\u8D44\u6E90\u5305\u6570\u636E\u4E0D\u6B63\u786E\u3002");/* 资源包数据不正确。 */
    }
}
