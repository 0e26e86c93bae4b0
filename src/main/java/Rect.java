/**
 * Holds a rectangle as left, top, width and height; the constructor ignores its fifth argument,
 * and two Rects are equal only when all four fields match.
 */
public final class Rect {
	public int left;
	public int top;
	public int width;
	public int height;

	public Rect(int left, int top, int width, int height, Object ignored) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	public final boolean equals(Object other) {
		if (other instanceof Rect) {
            Rect rect = (Rect) other;

            return this.left == rect.left
                && this.top == rect.top
                && this.width == rect.width
                && this.height == rect.height;
        } else {
			return false;
		}
	}
}
