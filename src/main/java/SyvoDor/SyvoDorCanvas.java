package SyvoDor;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen game canvas. Its thread runs the frame loop: Game_update draws the frame into g, an
 * off-screen image, which is then shown. A frame lasts at least FPSLimiter ms.
 */
public abstract class SyvoDorCanvas extends Canvas implements Runnable, GLKey {

	public static Graphics g;

	private Object app;

	private Image buffer;

	private Thread loop;

	private boolean running;

	/**
	 * Bit n is set while key number n is held.
	 */
	private int keysHeld;

	private int lastKeyDown = -1;

	/**
	 * A press waits in keyPending until the next frame starts, then stays in keyPressed for that
	 * whole frame.
	 */
	private int keyPending = -1;

	private int keyPressed = -1;

	public SyvoDorCanvas(Object appInstance, Object addInfo) {
		app = appInstance;
		setFullScreenMode(true);
		buffer = Image.createImage(SyvoDorConfig.screenWidth, SyvoDorConfig.screenHeight);
		g = buffer.getGraphics();
	}

	public abstract void Game_update() throws Exception;

	/**
	 * Runs at every start and resume; only the first call starts the loop.
	 */
	public void Init() {
		if (loop == null) {
			running = true;
			loop = new Thread(this);
			loop.start();
		}
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			// While hidden the loop waits; resumeLoop() wakes it.
			synchronized (this) {
				if (!isShown()) {
					try {
						wait(100);
					} catch (InterruptedException e) {
					}
					continue;
				}
				keyPressed = keyPending;
				keyPending = -1;
			}
			try {
				Game_update();
			} catch (Exception e) {
				e.printStackTrace();
			}
			repaint();
			if (SyvoDorConfig.useServiceRepaints) {
				serviceRepaints();
			}
			long rest = SyvoDorConfig.FPSLimiter - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	public void paint(Graphics graphics) {
		graphics.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Resumes the loop.
	 */
	public synchronized void resumeLoop() {
		notify();
	}

	/**
	 * Ends the loop and the MIDlet.
	 */
	public void quit() {
		running = false;
		((MIDlet) app).notifyDestroyed();
	}

	public static int sinTimes256(int degrees) {
		return (int) (Math.sin(Math.toRadians(degrees)) * 256);
	}

	// ------------------------------------------------------------
	// Keys
	// ------------------------------------------------------------

	private static int keyNumber(int keyCode) {
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			return KEY_DIGIT0 + keyCode - Canvas.KEY_NUM0;
		}
		int[] codes = { SyvoDorConfig.keycodeUp, SyvoDorConfig.keycodeDown, SyvoDorConfig.keycodeLeft,
				SyvoDorConfig.keycodeRight, SyvoDorConfig.keycodeFire };
		for (int i = 0; i < codes.length; i++) {
			if (keyCode == codes[i]) {
				return KEY_UP + i;
			}
		}
		if (keyCode == SyvoDorConfig.keycodeLeftSoftkey) {
			return KEY_LEFT_SOFTKEY;
		}
		if (keyCode == SyvoDorConfig.keycodeRightSoftkey) {
			return KEY_RIGHT_SOFTKEY;
		}
		return -1;
	}

	protected synchronized void keyPressed(int keyCode) {
		int key = keyNumber(keyCode);
		if (key != -1) {
			keysHeld |= 1 << key;
			lastKeyDown = key;
			keyPending = key;
		}
	}

	protected synchronized void keyReleased(int keyCode) {
		int key = keyNumber(keyCode);
		if (key != -1) {
			keysHeld &= ~(1 << key);
		}
	}

	/**
	 * The key held now, the latest pressed first; -1 for none.
	 */
	public synchronized int IsAnyKeyDown() {
		if ((keysHeld & (1 << lastKeyDown)) != 0) {
			return lastKeyDown;
		}
		for (int key = 0; key < 32; key++) {
			if ((keysHeld & (1 << key)) != 0) {
				return key;
			}
		}
		return -1;
	}

	/**
	 * The key pressed before this frame started; -1 for none.
	 */
	public synchronized int WasAnyKeyPressed() {
		return keyPressed;
	}

	public synchronized void ResetKey() {
		keysHeld = 0;
		keyPending = -1;
		keyPressed = -1;
	}

	// ------------------------------------------------------------
	// Drawing on g
	// ------------------------------------------------------------

	public void SetColor(int color) {
		g.setColor(color);
	}

	public void FillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public void DrawString(String text, int x, int y, int anchor) {
		g.drawString(text, x, y, anchor);
	}

	public static void DrawImage(Image image, int x, int y, int anchor) {
		g.drawImage(image, x, y, anchor);
	}

	public static void DrawRegion(Image image, int sx, int sy, int w, int h, int transform, int x, int y,
			int anchor) {
		g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
	}

	/**
	 * Draws the w x h region of image at (sx, sy) at x, y.
	 */
	public static void drawClipImage(Image image, int x, int y, int sx, int sy, int w, int h, int anchor) {
		CSprite.drawRegion(g, image, sx, sy, w, h, CSprite.TRANS_NONE, x, y, anchor);
	}

	public static void drawStrokeString(String text, int x, int y, int outlineColor, int textColor, int anchor) {
		drawString(g, text, x, y, textColor, outlineColor, anchor);
	}

	/**
	 * Text with a one-pixel outline. An anchor that Graphics does not accept is taken as LEFT | TOP.
	 */
	public static void drawString(Graphics graphics, String text, int x, int y, int textColor,
			int outlineColor, int anchor) {
		if ((anchor & ~(Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT | Graphics.TOP | Graphics.BASELINE
				| Graphics.BOTTOM)) != 0) {
			anchor = Graphics.LEFT | Graphics.TOP;
		}
		graphics.setColor(outlineColor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.setColor(textColor);
		graphics.drawString(text, x, y, anchor);
	}

	// ------------------------------------------------------------
	// Resources
	// ------------------------------------------------------------

	/**
	 * The image "/" + name + ".png", or null if it cannot be read.
	 */
	public static Image loadImage(String name) {
		try {
			return Image.createImage("/" + name + ".png");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The lines of text, split at '\n'.
	 */
	public static String[] splitLines(String text) {
		Vector lines = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf('\n', start)) != -1) {
			lines.addElement(text.substring(start, end));
			start = end + 1;
		}
		if (start < text.length()) {
			lines.addElement(text.substring(start));
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static void Assert(boolean condition, String message) {
		if (!condition) {
			System.out.println("Assert: " + message);
		}
	}
}
