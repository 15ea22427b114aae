package sns;

import javax.microedition.lcdui.Graphics;

import SyvoDor.SyvoDorConfig;
import SyvoDor.SyvoDorCanvas;

/**
 * Floating text shown where a pickup was taken. Positions are in map pixels; the text rises one
 * pixel a frame and is gone after LIFE frames.
 */
public class cParticle {
	public static final int LIFE = 20;

	public int kind;
	public int x;
	public int y;
	public String text;
	public int timer;

	/**
	 * kind is 0 for plain text and -1 for experience, which is drawn in yellow.
	 */
	public cParticle(int kind, int x, int y, String text) {
		this.kind = kind;
		this.x = x;
		this.y = y;
		this.text = text;
	}

	/**
	 * Moves the text on one frame; true once it has finished.
	 */
	public boolean update() {
		y--;
		return ++timer > LIFE;
	}

	public void draw(Graphics g, int cameraX, int cameraY) {
		SyvoDorCanvas.drawString(g, text, x - cameraX, y - cameraY,
				kind == -1 ? 0xfff000 : 0xffffff, 0, SyvoDorConfig.HCENTERTOP);
	}
}
