/**
 * 精灵绘制回调；给出时精灵不绘制图片。
 */
public interface Callback {
}
