/*
 * Calls the game's own classes by reflection to check lower-level rules on the shipped files:
 * sprite data and its boxes, map script lookups and camera limits, actor movement against the map,
 * and the save record. Each test builds its own objects. GLMap's lookups are static and act on the
 * map built last, and the record, equipment and stage are shared with the running game in its main
 * menu.
 */
package sns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sns.GameHost.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules under the jobs, on the shipped data, run while the game waits in its main menu.
 */
public class RulesTest {

	@BeforeClass
	public static void launch() throws Exception {
		start();
	}

	static Object[] args(Object a) {
		return new Object[] { a };
	}

	/**
	 * A box comes back as left, top, right, bottom relative to the sprite's origin, mirrored about
	 * that origin when flipped.
	 */
	static int[] box(Object sprite, String name, int frame, boolean flipX, boolean flipY) throws Exception {
		return (int[]) call(sprite, name, new Object[] { new Integer(frame), Boolean.valueOf(flipX),
				Boolean.valueOf(flipY) });
	}

	@Test
	public void spriteFileIsReadAndItsBoxesFlip() throws Exception {
		Object sprite = make("SyvoDor.CSprite", new Object[0]);
		call(sprite, "Load", args("/hero.Jsprite"));
		// The file holds two modules and nine actions; action 6 has three frames, its first
		// showing frame 1, and frame index 3, past the end, gives a delay of -1.
		assertEquals(2, getInt(sprite, "moduleCount"));
		assertEquals(new Integer(9), call(sprite, "GetAllActionCounter"));
		assertEquals(new Integer(3), call(sprite, "GetAFrames", args(new Integer(6))));
		assertEquals(new Integer(1), call(sprite, "getFrameID", ints(6, 0)));
		assertEquals(new Integer(-1), call(sprite, "getDelay", ints(6, 3)));

		assertArrayEquals(new int[] { 8, -32, 34, -12 }, box(sprite, "getAttBox", 1, false, false));
		// Mirroring negates and swaps an edge pair: x 8..34 becomes -34..-8, and on a vertical
		// flip y -32..-12 becomes 12..32.
		assertArrayEquals(new int[] { -34, -32, -8, -12 }, box(sprite, "getAttBox", 1, true, false));
		assertArrayEquals(new int[] { 8, 12, 34, 32 }, box(sprite, "getAttBox", 1, false, true));
		assertArrayEquals(new int[] { -10, 1, 10, 38 }, box(sprite, "getColBox", 0, false, true));

		// Boxes that only touch collide; an empty box never does.
		Object[] touching = { new int[] { 0, 0, 10, 10 }, new int[] { 10, 0, 20, 10 } };
		assertEquals(Boolean.TRUE, call("SyvoDor.CSprite", "isColl", touching));
		Object[] apart = { new int[] { 0, 0, 10, 10 }, new int[] { 11, 0, 20, 10 } };
		assertEquals(Boolean.FALSE, call("SyvoDor.CSprite", "isColl", apart));
		Object[] empty = { new int[] { 5, 5, 5, 5 }, new int[] { 0, 0, 10, 10 } };
		assertEquals(Boolean.FALSE, call("SyvoDor.CSprite", "isColl", empty));

		// The attack frame spans the body (-12..12) and the sword (12..32).
		int[] rect = new int[4];
		// The arguments are the rect to fill, action 6, frame 0, the position 100, 200, three
		// zeros, then flipX and flipY; the rect is filled in place as x, y, width, height.
		Object[] plain = { rect, new Integer(6), new Integer(0), new Integer(100), new Integer(200),
				new Integer(0), new Integer(0), new Integer(0), Boolean.FALSE, Boolean.FALSE };
		call(sprite, "GetAFrameRect", plain);
		// 88 = 100 - 12 and width 44 = 12 + 32; flipped, the left edge becomes 100 - 32 = 68 with
		// the same width, and top 160 lies 40 above y 200.
		assertArrayEquals(new int[] { 88, 160, 44, 40 }, rect);
		plain[8] = Boolean.TRUE;
		call(sprite, "GetAFrameRect", plain);
		assertArrayEquals(new int[] { 68, 160, 44, 40 }, rect);

		// A module with its own mirror flag (2) stays where the frame puts it: the sword covers
		// 112..131, or 68..87 flipped.
		((short[][]) get(sprite, "frameModules"))[1][5] = 2;
		assertEquals(0x3060ff, pixelOfFrame(sprite, false, 125));
		assertEquals(0x3060ff, pixelOfFrame(sprite, true, 75));

		// A stream that returns the image in short reads, as a compressed one may.
		InputStream file = getClass().getResourceAsStream("/hero.Jsprite");
		byte[] bytes = new byte[file.available()];
		new DataInputStream(file).readFully(bytes);
		InputStream chunked = new ByteArrayInputStream(bytes) {
			public synchronized int read(byte[] b, int off, int len) {
				// Each read returns at most 16 bytes, so readData has to keep reading until each
				// block is complete; the image must still come out 24 pixels wide.
				return super.read(b, off, Math.min(len, 16));
			}
		};
		Object other = make("SyvoDor.CSprite", new Object[0]);
		call(other, "readData", args(new DataInputStream(chunked)));
		assertEquals(24, ((Image) call(other, "GetImage")).getWidth());
	}

	/**
	 * Draws the attack frame at 100, 100 on white and reads the colour at x, 74, the sword's row.
	 */
	static int pixelOfFrame(Object sprite, boolean flipX, int x) throws Exception {
		Image image = Image.createImage(240, 320);
		call(sprite, "draw", new Object[] { image.getGraphics(), new Integer(100), new Integer(100),
				Boolean.valueOf(flipX), Boolean.FALSE, new Integer(1) });
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, 74, 1, 1);
		return pixel[0] & 0xffffff;
	}

	static int script(int x, int y) throws Exception {
		return ((Number) call("SyvoDor.GLMap", "getScriptID", ints(x, y))).intValue();
	}

	static void loadMap() throws Exception {
		make("SyvoDor.GLMap", new Object[] { "/screen01.map", "/screen01.png" });
	}

	@Test
	public void mapLooksUpScriptsAndClampsTheCamera() throws Exception {
		loadMap();
		assertEquals(960, ((Number) call("SyvoDor.GLMap", "getMapWidth")).intValue());
		// The boundary between y 175 and 176 is a cell edge: 176 / 16 = 11 holds script 6 at x 50,
		// while row 10 above holds none.
		assertEquals(6, script(50, 176));
		assertEquals(-1, script(50, 175));
		assertEquals(2, script(260, 112));
		assertEquals(-1, script(50, 0));
		assertEquals(-1, script(50, 320));
		Object map = make("SyvoDor.GLMap", new Object[] { "/screen01.map", "/screen01.png" });
		// A script's position is the centre of its cell: column 52 gives 52 * 16 + 8, and 168 = 10
		// * 16 + 8 is the centre of row 10; an id absent from the map gives the centre of cell 0,
		// 0.
		assertArrayEquals(new int[] { 52 * 16 + 8, 168 }, (int[]) call(map, "getScriptPosition", args(new Integer(10))));
		assertArrayEquals(new int[] { 8, 8 }, (int[]) call(map, "getScriptPosition", args(new Integer(99))));

		// The camera is clamped to the map: negatives become 0, x reaches at most 960 - 240 = 720,
		// and y stays 0 on this map.
		call("SyvoDor.GLMap", "SetCammerXY", ints(-5, -5));
		assertEquals(0, getStaticInt("SyvoDor.GLMap", "cameraX"));
		assertEquals(0, getStaticInt("SyvoDor.GLMap", "cameraY"));
		call("SyvoDor.GLMap", "SetCammerXY", ints(900, 900));
		assertEquals(960 - 240, getStaticInt("SyvoDor.GLMap", "cameraX"));
		assertEquals(0, getStaticInt("SyvoDor.GLMap", "cameraY"));
		call("SyvoDor.GLMap", "setCameraX", args(new Integer(100)));
		assertEquals(100, getStaticInt("SyvoDor.GLMap", "cameraX"));
	}

	static boolean move(Object actor, String name, int by) throws Exception {
		return ((Boolean) call(actor, name, args(new Integer(by)))).booleanValue();
	}

	@Test
	public void actorIsBlockedLandsOnOneWayFloorsAndJumpsTwice() throws Exception {
		loadMap();
		Object actor = make("sns.cActor", args(new Integer(0)));
		setInt(actor, "actorX", 180);
		setInt(actor, "actorY", 175);
		// The block at column 12 starts at x 192, so a move of 20 from 180 stops at 191 and
		// returns false; an unblocked move returns true.
		assertFalse(move(actor, "SetActorAX", 20));
		assertEquals(191, getInt(actor, "actorX"));
		assertTrue(move(actor, "SetActorAX", -20));
		assertEquals(171, getInt(actor, "actorX"));

		// The step stops a fall on its top row and lets a rise through.
		setInt(actor, "actorX", 280);
		setInt(actor, "actorY", 100);
		// A fall of 30 from y 100 stops at 111, just above the step's top row at 112; a rise of 40
		// from 140 passes up through the step to 100.
		assertFalse(move(actor, "SetActorAY", 30));
		assertEquals(111, getInt(actor, "actorY"));
		setInt(actor, "actorY", 140);
		assertTrue(move(actor, "SetActorAY", -40));
		assertEquals(100, getInt(actor, "actorY"));

		call(actor, "jumpRight");
		assertEquals(1, getInt(actor, "jumpCount"));
		assertEquals(2, getInt(actor, "actorState"));
		// A second jump in the air turns the actor left; a third is refused, so the actor keeps
		// facing left.
		call(actor, "jumpLeft");
		assertEquals(2, getInt(actor, "jumpCount"));
		assertTrue(is(actor, "moveLeft"));
		assertFalse(is(actor, "moveRight"));
		assertTrue(is(actor, "flipX"));
		call(actor, "jumpRight");
		assertFalse(is(actor, "moveRight"));
		assertEquals(-7, getInt(actor, "jumpVel"));
	}

	@Test
	public void recordIsWrittenOverAndReadBack() throws Exception {
		// The record goes to the emulator's in-memory record store, the same one the running game
		// uses.
		Object record = make("sns.AppRecord", new Object[0]);
		Object actor = make("sns.cActor", args(new Integer(0)));
		boolean[] equipped = (boolean[]) getStatic("sns.cActor", "equipped");
		int[] levels = (int[]) getStatic("sns.cActor", "equipLevel");
		setStatic("sns.AppSound", "soundOn", Boolean.FALSE);
		equipped[3] = true;
		levels[0] = 1;
		setInt(actor, "level", 9);
		setStatic("sns.cGame", "stage", new Integer(4));
		// writeData saves the sound setting, the static equipment flags and levels, the actor's
		// level, exp and nextLevelExp, and the stage.
		assertEquals(Boolean.TRUE, call(record, "writeData", args(actor)));
		// A second save takes the place of the first.
		setStatic("sns.AppSound", "soundOn", Boolean.TRUE);
		levels[0] = 3;
		setInt(actor, "exp", 11);
		setInt(actor, "nextLevelExp", 12);
		assertEquals(Boolean.TRUE, call(record, "writeData", args(actor)));

		setStatic("sns.AppSound", "soundOn", Boolean.FALSE);
		equipped[3] = false;
		levels[0] = 0;
		// Everything is reset and a fresh actor is read into, so each asserted value must come
		// from the second save.
		Object other = make("sns.cActor", args(new Integer(0)));
		setStatic("sns.cGame", "stage", new Integer(1));
		assertEquals(Boolean.TRUE, call(record, "readData", args(other)));
		assertTrue(((Boolean) getStatic("sns.AppSound", "soundOn")).booleanValue());
		assertTrue(((boolean[]) getStatic("sns.cActor", "equipped"))[3]);
		assertEquals(3, ((int[]) getStatic("sns.cActor", "equipLevel"))[0]);
		assertEquals(9, getInt(other, "level"));
		assertEquals(11, getInt(other, "exp"));
		assertEquals(12, getInt(other, "nextLevelExp"));
		assertEquals(4, getStaticInt("sns.cGame", "stage"));
		assertEquals(1, RecordStore.openRecordStore("XXXX", false).getNumRecords());
	}
}
