/*
 * Base for screens drawn with MIDP Graphics. The four lifecycle hooks do nothing unless a subclass
 * overrides them, while paint, isDone and getIndex must be supplied. paintProgress draws a shared
 * loading bar sized from the Layout singleton.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
	public void onEnter()
	{
	}

	public void onExit()
	{
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	public abstract void paint(Graphics g);

	public abstract boolean isDone();

	public abstract int getIndex();

	/**
	 * Draw progress bar with percentage
	 */
	public void paintProgress(Graphics g, int value, int range)
	{
		drawProgressBar(g, value, range, Layout.getInstance());
	}

	private static final void drawProgressBar(
		Graphics g, int value, int range, Layout layout)
	{
		// The bar is three quarters of the screen wide: width 240 gives 180, and value 50 of range
		// 200 shows 25% and fills 178·50/200 = 44 px.
		int w = layout.width - (layout.width >> 2);
		// Clears the screen in whatever colour is set on entry, then draws a grey shadow 2 px
		// right and down, a light bar, and the orange fill 1 px inside it.
		g.fillRect(0, 0, layout.width, layout.height);
		g.setColor(0x808080);
		g.drawString(String.valueOf(100 * value / range) + "%",
			layout.centerX + (w >> 1), layout.centerY + 3,
				Graphics.TOP | Graphics.RIGHT);
		g.fillRect(layout.centerX - (w >> 1) + 2, layout.centerY - 3, w, 5);
		g.setColor(0xeeeeee);
		g.fillRect(layout.centerX - (w >> 1), layout.centerY - 5, w, 5);
		g.setColor(0xFF8000);
		g.fillRect(layout.centerX - ((w >> 1) - 1), layout.centerY - 4,
			(w - 2) * value / range, 3);
	}
}
