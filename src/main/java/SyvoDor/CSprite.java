/*
 * Loads a sprite from a binary resource and draws its animation frames, mirrored as requested.
 * Load opens the stream, and readData fills in order the module rectangles, each frame's module
 * list with its collision and attack boxes, and each action's (frame, delay) pairs, then an
 * optional embedded image. drawAction turns the shared frameCounter into a frame, and draw places
 * each module of that frame, mirroring the offsets around x,y. getColBox and getAttBox copy one
 * frame's boxes for isColl to compare. The static drawRegion helpers take their image as an
 * argument and do not touch instance state.
 */
package SyvoDor;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CSprite {

	/**
	 * Four shorts per module: x, y, width and height of its rectangle in the sheet, so module m
	 * starts at index 4*m.
	 */
	private short[] moduleRects;

	/**
	 * One array per frame, in groups of four shorts per placed module: module index, transform
	 * bits (low byte), x offset and y offset from the frame origin.
	 */
	private short[][] frameModules;

	/**
	 * One array per action, as (frame id, delay) pairs, so entry k of an action sits at 2k and
	 * 2k+1.
	 */
	private short[][] actionFrames;

	/**
	 * Number of (frame, delay) pairs in each action; its length is the action count.
	 */
	private byte[] framesPerAction;

	/**
	 * Shared by every drawAction call on this sprite and reset only by Load, so it carries over
	 * when the caller switches actions.
	 */
	public int frameCounter = 0;

	public int moduleCount;

	private Image[] moduleImages;

	/**
	 * Four signed bytes per frame at 4*frame: left, top, right and bottom relative to the frame
	 * origin, in the order the flip code in getColBox swaps them.
	 */
	public byte[] collisionBoxes;

	public byte[] attackBoxes;

	public static final int TRAN_TYPE = CSprite.TRANS_NONE;

	// Transform definitions.
	public static final int TRANS_NONE = 0;

	/**
	 * These values are the MIDP Sprite transform codes passed straight to drawRegion: 1 flips
	 * vertically, 2 mirrors horizontally, and 3 (both bits) is a 180-degree turn, the same as
	 * mirroring both axes.
	 */
	public static final int TRANS_MIRROR_Y = 1;

	public static final int TRANS_MIRROR_X = 2;

	public static final int TRANS_ROT180 = 3;

	private Image image;

	/**
	 * Set from the first byte of the resource; when true, the sheet image follows the action data.
	 */
	private boolean hasEmbeddedImage;

	// ------------------------------------------------------------
	// CSprite
	// ------------------------------------------------------------

	// ------------------------------------------------------------
	public void Load(String fileName) {
		try {
			// getResourceAsStream returns null for a missing resource, so the first read throws,
			// the catch prints it, and the sprite stays unloaded.
			DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(fileName));
			readData(dis);
			dis.close();
			// Restarts animation at the first frame of whatever action is drawn next.
			frameCounter = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------
	public void SetImage(Image pImage) {
		image = pImage;
	}

	// ------------------------------------------------------------
	public Image GetImage() {
		return image;
	}

	// -----------------------------------------------------

	private void readData(DataInputStream dis) throws Exception {

		// The sections have no markers, so the reads must follow the file order exactly: flag
		// byte, modules, frames, actions, image.
		int aux, aux2, aux3;
		hasEmbeddedImage = (dis.readByte() != 0);

		System.out.println(hasEmbeddedImage);

		// MODULE
		aux = dis.readUnsignedShort();
		moduleCount = aux;
		moduleRects = new short[aux * 4];
		for (aux2 = 0; aux2 < aux; ++aux2) {
			for (aux3 = 0; aux3 < 4; ++aux3) {
				moduleRects[(aux2 * 4) + aux3] = dis.readShort();
			}
		}

		// FRAMES
		aux3 = dis.readUnsignedShort();
		this.frameModules = new short[aux3][];
		collisionBoxes = new byte[aux3 * 4];
		attackBoxes = new byte[aux3 * 4];
		for (aux2 = 0; aux2 < aux3; ++aux2) {
			// The module count is an unsigned byte (0..255), four shorts each; a frame with 3
			// modules reads 12 shorts.
			short[] sArray = new short[dis.readUnsignedByte() * 4];
			frameModules[aux2] = sArray;
			for (aux = 0; aux < sArray.length; ++aux) {
				sArray[aux] = dis.readShort();
			}

			// Each frame's boxes follow its own module list, stored at frame*4 (aux2 << 2).
			dis.readFully(collisionBoxes, aux2 << 2, 4);
			dis.readFully(attackBoxes, aux2 << 2, 4);
		}

		// ACTIONS
		aux3 = dis.readUnsignedShort();
		framesPerAction = new byte[aux3];

		actionFrames = new short[aux3][];
		for (aux2 = 0; aux2 < aux3; ++aux2) {
			short[] aux_ActionFrames;
			// Each action holds up to 255 frames, read as two shorts per frame.
			int aux_frames = dis.readUnsignedByte();

			framesPerAction[aux2] = (byte) aux_frames;

			aux_ActionFrames = new short[aux_frames * 2];
			for (aux = 0; aux < (aux_frames * 2); ++aux) {
				aux_ActionFrames[aux] = dis.readShort();
			}

			actionFrames[aux2] = aux_ActionFrames;
		}

		// IMAGE
		if (hasEmbeddedImage) {
			// The length is an unsigned short, so an embedded image can be at most 65535 bytes.
			aux = dis.readUnsignedShort();
			byte[] imageData = new byte[aux];
			dis.readFully(imageData);
			image = Image.createImage(imageData, 0, imageData.length);
			System.out.println(image);

		}

		// Split the sprite sheet into one image per module
		if (SyvoDorConfig.newsprites_use_num_modules) {
			// Here image must already hold the sheet, embedded or set earlier with SetImage; each
			// module is cut into its own image, and the sheet is then dropped, so GetImage returns
			// null and drawModule cannot be used afterwards.
			moduleImages = new Image[moduleCount];
			for (aux = 0; aux < moduleCount; aux++) {
				moduleImages[aux] = Image.createImage(image, moduleRects[(aux * 4)], moduleRects[(aux * 4) + 1],
						moduleRects[(aux * 4) + 2], moduleRects[(aux * 4) + 3], TRANS_NONE);
			}
			image = null;
		}

	}

	public int getFrameID(int action, int index) {
		// The even slot of the pair; unlike getDelay, out-of-range arguments throw
		// ArrayIndexOutOfBoundsException.
		return actionFrames[action][index << 1];
	}

	public int getDelay(int action, int index) {

		// Out-of-range action or index gives -1 instead of throwing.
		if ((action < 0) || (action >= framesPerAction.length))
			return -1;
		if ((index < 0) || (index >= framesPerAction[action]))
			return -1;

		return actionFrames[action][(index << 1) + 1];
	}

	public final int getFramesInAcion(int indexRow) {
		return framesPerAction[indexRow];
	}

	public final boolean isActionFinish(int action, int frame) {
		// An action with 4 frames is finished once frame reaches 4.
		if (frame >= framesPerAction[action])
			return true;

		return false;
	}

	/**
	 * Returns a new array, so the caller may change it; flipX mirrors the box around the origin,
	 * e.g. left -5, right 10 becomes left -10, right 5.
	 */
	public int[] getColBox(int frmID, boolean flipX, boolean flipY) {
		int kk[] = new int[4];
		for (int aux = 0; aux < 4; aux++) {
			kk[aux] = collisionBoxes[(frmID * 4) + aux];
		}

		int aux2, aux3;

		if (flipX) {
			aux2 = -kk[2];
			kk[2] = -kk[0];
			kk[0] = aux2;
		}

		if (flipY) {
			aux3 = -kk[3];
			kk[3] = -kk[1];
			kk[1] = aux3;
		}

		return kk;
	}

	public int[] getAttBox(int frmID, boolean flipX, boolean flipY) {
		int kk[] = new int[4];
		for (int aux = 0; aux < 4; aux++) {
			kk[aux] = attackBoxes[(frmID * 4) + aux];
		}

		int aux2, aux3;

		if (flipX) {
			aux2 = -kk[2];
			kk[2] = -kk[0];
			kk[0] = aux2;
		}

		if (flipY) {
			aux3 = -kk[3];
			kk[3] = -kk[1];
			kk[1] = aux3;
		}

		return kk;
	}

	/**
	 * Boxes are [left, top, right, bottom]; one whose two corners are the same point never
	 * collides, and edges that only touch do: [0,0,10,10] and [10,5,20,15] return true.
	 */
	public static boolean isColl(int[] collBox1, int[] collBox2) {

		if (collBox1[0] == collBox1[2] && collBox1[1] == collBox1[3])
			return false;

		if (collBox2[0] == collBox2[2] && collBox2[1] == collBox2[3])
			return false;

		if (collBox1[0] > collBox2[2])
			return false;
		if (collBox1[2] < collBox2[0])
			return false;
		if (collBox1[1] > collBox2[3])
			return false;
		if (collBox1[3] < collBox2[1]) {
			return false;
		}
		return true;
	}

	public void drawAction(Graphics g, Image img, int x, int y, boolean flipX, boolean flipY, int action,
			boolean startFromZero) {

		// The action must have at least one frame, or the modulo throws ArithmeticException; with
		// 4 frames and counter 6, frame 2 is drawn.
		byte ik = framesPerAction[action];
		int aux = frameCounter % ik;

		draw(g, x, y, flipX, flipY, actionFrames[action][aux << 1]);

		// Counting on cycles the action forever; otherwise the counter stops at the last index, so
		// the last frame holds.
		if (startFromZero) {
			frameCounter++;
		}

		else {
			if (frameCounter < (ik - 1))
				frameCounter++;
		}
	}

	public int GetAFrames(int whatAction) {
		return framesPerAction[whatAction];
	}

	public int GetAllActionCounter() {
		return framesPerAction.length;
	}

	/**
	 * Draws the given frame index directly and leaves frameCounter alone.
	 */
	public void drawAction(Graphics g, int x, int y, boolean flipX, boolean flipY, int action, int i_FrameID) {
		draw(g, x, y, flipX, flipY, actionFrames[action][i_FrameID << 1]);
	}

	public void draw(Graphics g, int x, int y, boolean flipX, boolean flipY, int frame) {

		int i;
		short[] frmDefinition = frameModules[frame];

		for (i = 0; i < frmDefinition.length; i += 4) {
			int mod = frmDefinition[i] << 2;
			// Bit value 2 mirrors the module horizontally and 1 vertically; XOR with the
			// whole-frame flip means a module already mirrored in the frame is drawn unmirrored
			// when the frame is flipped.
			int trans = frmDefinition[i + 1] & 0xFF;
			short sx = moduleRects[mod + 0];
			short sy = moduleRects[mod + 1];
			short sw = moduleRects[mod + 2];
			short sh = moduleRects[mod + 3];

			boolean mirrorX = flipX;
			boolean mirrorY = flipY;

			mirrorX = mirrorX ^ ((trans & 2) != 0);
			mirrorY = mirrorY ^ ((trans & 1) != 0);

			int tmpx = x, tmpy = y;

			if (flipX)
				tmpx -= frmDefinition[i + 2];
			else
				tmpx += frmDefinition[i + 2];

			if (flipY)
				tmpy -= frmDefinition[i + 3];
			else
				tmpy += frmDefinition[i + 3];

			// With a LEFT|TOP anchor, a module of a flipped frame starts one width further left,
			// whatever its own mirror flag. Flipped, x 100, offset 10, width 16: 100 - 10 - 16 =
			// 74, so it covers 74..90, the mirror of 110..126.
			tmpx -= flipX ? sw : 0;
			tmpy -= flipY ? sh : 0;

			trans = getTrans(mirrorX, mirrorY);
			// The flag is read again here, so it must equal its value at load time: set, draw
			// needs the module images; cleared, it needs the sheet, which loading with the flag
			// set discards.
			if (SyvoDorConfig.newsprites_use_num_modules)
				drawModuleImage(g, frmDefinition[i], 0, 0, trans, tmpx, tmpy, Graphics.LEFT | Graphics.TOP);
			else
				drawModule(g, sx, sy, sw, sh, trans, tmpx, tmpy, Graphics.LEFT | Graphics.TOP);
		}
		frmDefinition = null;
	}

	public void DrawFrameRect() {

	}

	public void GetAFrameRect(int[] dest, int i_Action, int i_FrameID, int x, int y, int cAlignH, int cAlignV,
			int depth, boolean flipX, boolean flipY) {
		int x0, y0, x1, y1;
		int w, h;

		// Bounding box of all modules in the frame chosen by action and frame index; dest receives
		// left, top, width, height.
		short[] frmDefinition = frameModules[actionFrames[i_Action][i_FrameID << 1]];

		// Extremes start at plus and minus 9999 so any real offset replaces them; a frame with no
		// modules leaves width and height at -19998.
		x1 = y1 = -9999;
		x0 = y0 = 9999;
		x = dest[0] = x;
		y = dest[1] = y;

		for (int i = 0; i < frmDefinition.length; i += 4) {
			int mod = frmDefinition[i] << 2;
			w = moduleRects[mod + 2];
			h = moduleRects[mod + 3];

			if (frmDefinition[i + 2] < x0)
				x0 = frmDefinition[i + 2];

			if (frmDefinition[i + 2] + w > x1)
				x1 = frmDefinition[i + 2] + w;

			if (frmDefinition[i + 3] < y0)
				y0 = frmDefinition[i + 3];

			if (frmDefinition[i + 3] + h > y1)
				y1 = frmDefinition[i + 3] + h;
		}

		dest[2] = ((x1 - x0)); // width
		dest[3] = ((y1 - y0)); // height

		// Flipped, the right edge becomes the left: modules spanning offsets 5..30 at x 100 give
		// left 105 normally and 70 flipped, width 25 either way.
		if (flipX)
			dest[0] -= x1;
		else
			dest[0] += x0;

		if (flipY)
			dest[1] -= y1;
		else
			dest[1] += y0;

	}

	/**
	 * Both flags map to TRANS_ROT180, which is the same picture as mirroring both axes.
	 */
	public static int getTrans(boolean mirrorX, boolean mirrorY) {
		if (!mirrorX && !mirrorY)
			return TRANS_NONE;

		if (mirrorX && !mirrorY)
			return TRANS_MIRROR_X;

		if (!mirrorX && mirrorY)
			return TRANS_MIRROR_Y;

		if (mirrorX && mirrorY)
			return TRANS_ROT180;

		return TRANS_NONE;
	}

	// **************************************************************************************************
	// **************************************************************************************************
	// **************************************************************************************************

	public final void drawModule(Graphics g, int sx, int sy, int sw, int sh, int trans, int x, int y, int anc) {
		g.drawRegion(image, sx, sy, sw, sh, trans, x, y, anc);
	}

	public final void drawModuleImage(Graphics g, int idx, int sx, int sy, int trans, int x, int y, int anc) {
		// The source size is the whole module image, so sx and sy only shift within it.
		int sw = moduleImages[idx].getWidth();
		int sh = moduleImages[idx].getHeight();
		g.drawRegion(moduleImages[idx], sx, sy, sw, sh, trans, x, y, anc);
	}

	public static void drawRegion(Graphics g, Image img, int sx, int sy, int sw, int sh, int transform, int x, int y,
			int anchor) {

		// Untransformed regions are drawn via clipping instead of drawRegion
		if (transform == TRANS_NONE) {
			// TRANS_NONE takes the clipping path; every other transform goes to
			// Graphics.drawRegion.
			drawRegionWithClip(g, img, sx, sy, sw, sh, transform, x, y, anchor);
			return;
		}
		g.drawRegion(img, sx, sy, sw, sh, transform, x, y, anchor);
	}

	private static void drawRegionWithClip(Graphics g, Image img, int sx, int sy, int sw, int sh, int transform, int x,
			int y, int anchor) {
		// The whole image is drawn shifted so the region's corner lands at x,y, and the clip hides
		// the rest: a region at sx 32 drawn at x 100 puts the image at 68.
		int[] pos = computeDrawPos(img, sx, sy, sw, sh, transform, x, y, anchor);
		g.setClip(x, y, sw, sh);
		g.drawImage(img, pos[0], pos[1], anchor);
		// The clip becomes the full screen taken from SyvoDorConfig, not the caller's previous clip.
		g.setClip(0, 0, SyvoDorConfig.screenWidth, SyvoDorConfig.screenHeight);
	}

	private static int[] computeDrawPos(Image img, int sx, int sy, int sw, int sh, int transform, int x, int y,
			int anchor) {
		int px = x, py = y;

		// Mirrored, the region's corner is measured from the far edge: image width 64, sx 16, sw
		// 16 gives px = x - 32.
		if ((transform & TRANS_MIRROR_X) != 0)
			px -= (img.getWidth() - sx - sw);
		else
			px -= sx;

		if ((transform & TRANS_MIRROR_Y) != 0)
			py -= (img.getHeight() - sy - sh);
		else
			py -= sy;

		// Moves the position so the given anchor point of the region, not of the whole image,
		// lands at x,y.
		if ((anchor & Graphics.HCENTER) != 0)
			px -= sw / 2;
		else if ((anchor & Graphics.RIGHT) != 0)
			px -= sw;

		if ((anchor & Graphics.VCENTER) != 0)
			py -= sh / 2;
		else if ((anchor & Graphics.BOTTOM) != 0)
			py -= sh;

		int[] d = { px, py };
		return d;
	}

	// **************************************************************************************************
	// **************************************************************************************************
	// **************************************************************************************************
} // class
