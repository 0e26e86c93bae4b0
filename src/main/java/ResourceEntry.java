/**
 * 资源包的条目类。
 * 
 */
public final class ResourceEntry {
	/**
	 * 条目名。
	 */
	public final String name;
	/**
	 * 数据本身。
	 */
	public final byte[] data;

	/**
	 * 构造<code> ResourceEntry </code>类的新实例。
	 * 
	 * @param n
	 *            条目名字。
	 * @param d
	 *            条目内含数据。
	 */
	public ResourceEntry(String n, byte[] d) {
		// Keeps the caller's array as is, without copying it.
		name = n;
		data = d;
	}
}
