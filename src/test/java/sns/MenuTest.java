/*
 * Drives the running game with key presses to check the launch, the main and pause menus, the help
 * pages, the sound setting with its save, hiding the game, and the exit. The tests run in name
 * order on one shared game, so each starts where the previous left it, mostly at the main menu
 * with its cursor on the first entry. The last test ends the MIDlet, so no test can run after it.
 */
package sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sns.GameHost.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menus, the sound setting with the save, and the exit; the exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	@BeforeClass
	public static void launch() throws Exception {
		// Returns at once if another test class has already launched the game in this JVM.
		start();
	}

	@Test
	public void test1LaunchGoesThroughLogosAndLoadingToTheMainMenu() throws Exception {
		assertEquals(6, state());
		assertEquals(4, getStaticInt("sns.cGame", "game_iLastState"));
		assertEquals(100, getInt(game, "logoTimer"));
	}

	@Test
	public void test2MainMenuCyclesAndStartsARun() throws Exception {
		// The cursor has four entries and wraps: one RIGHT gives 1, three more give 0, and LEFT
		// from 0 gives 3.
		press(RIGHT);
		assertEquals(1, getInt(game, "mainCursor"));
		press(RIGHT, 3);
		assertEquals(0, getInt(game, "mainCursor"));
		press(LEFT);
		assertEquals(3, getInt(game, "mainCursor"));
		press(RIGHT);

		// With no lives left, a new run must put HERO_LIFE back to 4, as asserted below.
		call("sns.cActor", "setHeroLife", new Object[] { new Integer(0) });
		press(FIRE);
		waitState(4);
		waitState(12);
		// The story ends by itself.
		waitState(14);
		assertEquals(1, getStaticInt("sns.cGame", "stage"));
		assertEquals(4, getStaticInt("sns.cActor", "HERO_LIFE"));
		toMainMenu();

		// The right soft key skips it.
		press(FIRE);
		waitState(12);
		press(SOFT_RIGHT);
		waitState(14);
		toMainMenu();
	}

	@Test
	public void test3HelpPagesOpenFromBothMenus() throws Exception {
		press(RIGHT);
		press(FIRE);
		waitState(16);
		// FIRE on each of the four help entries opens its page with helpState set to the page
		// number, and the right soft key returns to the list with helpState 0; after four DOWNs
		// the cursor is on the entry that leads back to the main menu.
		for (int page = 1; page <= 4; page++) {
			press(FIRE);
			assertEquals(page, getInt(game, "helpState"));
			press(SOFT_RIGHT);
			assertEquals(0, getInt(game, "helpState"));
			press(DOWN);
		}
		press(FIRE);
		waitState(6);

		// newRun presses FIRE at once, so this relies on the main menu's cursor being on its first
		// entry again after help.
		newRun(1);
		press(SOFT_RIGHT);
		waitState(13);
		// The pause menu's second entry opens help straight at page 3, and the right soft key
		// returns to the pause menu, not the main menu.
		press(DOWN);
		press(FIRE);
		waitState(16);
		assertEquals(3, getInt(game, "helpState"));
		press(SOFT_RIGHT);
		waitState(13);
		press(DOWN, 3);
		press(FIRE);
		waitState(6);
	}

	static void openSoundScreen() throws Exception {
		press(RIGHT, 2);
		press(FIRE);
		waitState(11);
	}

	static void waitPlaying(final int track) throws Exception {
		waitUntil(new Check() {
			public boolean ok() throws Exception {
				// soundId is the last track asked for; the player must also be STARTED, since
				// playing happens on the sound thread.
				Object thread = get(game, "soundThread");
				Player player = (Player) get(get(game, "sound"), "player");
				return getInt(thread, "soundId") == track && player.getState() == Player.STARTED;
			}
		});
	}

	@Test
	public void test4SoundSettingIsSavedAndReadBack() throws Exception {
		Class actor = type("sns.cActor");
		openSoundScreen();
		// DOWN turns sound off, and the right soft key leaves the screen keeping it.
		press(DOWN);
		press(SOFT_RIGHT);
		waitState(6);
		assertFalse(((Boolean) getStatic("sns.AppSound", "soundOn")).booleanValue());

		// The save made on the way back to the main menu holds the values set here while the
		// screen is open, which the read-back below checks.
		openSoundScreen();
		((boolean[]) getStatic("sns.cActor", "equipped"))[1] = true;
		((int[]) getStatic("sns.cActor", "equipLevel"))[2] = 2;
		setInt(hero, "level", 3);
		setInt(hero, "exp", 7);
		setInt(hero, "nextLevelExp", 120);
		setStatic("sns.cGame", "stage", new Integer(2));
		press(SOFT_RIGHT);
		waitState(6);
		waitPlaying(0);

		// Forget it all, then enter the main menu again: the record is read back.
		setStatic("sns.AppSound", "soundOn", Boolean.FALSE);
		// Fresh arrays replace the static ones, so the asserts below can only pass if reading the
		// record puts the saved values back.
		field(actor, "equipped").set(null, new boolean[4]);
		field(actor, "equipLevel").set(null, new int[4]);
		setInt(hero, "level", 0);
		setInt(hero, "exp", 0);
		setInt(hero, "nextLevelExp", 0);
		setStatic("sns.cGame", "stage", new Integer(1));
		press(RIGHT);
		press(FIRE);
		waitState(16);
		press(SOFT_RIGHT);
		waitState(6);
		assertTrue(((Boolean) getStatic("sns.AppSound", "soundOn")).booleanValue());
		assertTrue(((boolean[]) getStatic("sns.cActor", "equipped"))[1]);
		assertEquals(2, ((int[]) getStatic("sns.cActor", "equipLevel"))[2]);
		assertEquals(3, getInt(hero, "level"));
		assertEquals(7, getInt(hero, "exp"));
		assertEquals(120, getInt(hero, "nextLevelExp"));
		assertEquals(2, getStaticInt("sns.cGame", "stage"));

		// Each screen starts its track.
		newRun(1);
		waitPlaying(1);
		Player first = (Player) get(get(game, "sound"), "player");
		// Holding RIGHT from x 940 reaches the map's right edge, which ends the stage in state 20
		// with track 5.
		placeHero(940, 175);
		hold(RIGHT);
		waitState(20);
		release(RIGHT);
		waitPlaying(5);
		// The track it replaced is closed.
		assertEquals(Player.CLOSED, first.getState());
		// DOWN and FIRE open state 19, which has its own track 6; the right soft key goes back to
		// state 20, and FIRE goes on to the next stage.
		press(DOWN);
		press(FIRE);
		waitState(19);
		waitPlaying(6);
		press(SOFT_RIGHT);
		waitState(20);
		press(FIRE);
		waitState(14);

		// Sound off from the pause menu stops the music, and no screen plays.
		press(SOFT_RIGHT);
		waitState(13);
		press(DOWN, 2);
		press(FIRE);
		waitState(11);
		press(DOWN);
		press(SOFT_RIGHT);
		waitState(13);
		Player player = (Player) get(get(game, "sound"), "player");
		assertTrue(player.getState() != Player.STARTED);
		press(DOWN, 3);
		press(FIRE);
		waitState(6);
		// The main menu still asks for track 0, but with sound off its player is not started; the
		// pause gives the sound thread time to act.
		Thread.sleep(300);
		assertEquals(0, getInt(get(game, "soundThread"), "soundId"));
		assertTrue(((Player) get(get(game, "sound"), "player")).getState() != Player.STARTED);
	}

	@Test
	public void test5HidingTheGameInAStageOpensThePauseMenu() throws Exception {
		newRun(1);
		Display display = Display.getDisplay(midlet);
		// Showing another screen hides the canvas; when the canvas comes back during a stage, the
		// game opens the pause menu.
		display.setCurrent(new Form("call"));
		Thread.sleep(200);
		display.setCurrent((javax.microedition.lcdui.Displayable) game);
		waitState(13);
		press(DOWN, 3);
		press(FIRE);
		waitState(6);
	}

	@Test
	public void test6ExitEndsTheMidlet() throws Exception {
		// From entry 0, LEFT wraps to entry 3, whose FIRE ends the MIDlet.
		press(LEFT);
		// The loop ends with the MIDlet, so the press is not waited for.
		display.keyPressed(FIRE);
		display.keyReleased(FIRE);
		waitUntil(new Check() {
			public boolean ok() throws Exception {
				return ((Boolean) field(MIDlet.class, "destroyed").get(midlet)).booleanValue();
			}
		});
	}
}
