/**
 * 创建动画附加数据的加载器。
 */
public interface Loader {
    /**
     * Returns Object, so each loader decides the type of data it creates.
     */
    Object create();
}
