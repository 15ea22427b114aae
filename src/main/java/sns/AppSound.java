/*
 * Plays background music from a fixed table of MIDI resources through a single MMAPI Player;
 * soundOn, which AppRecord saves, controls whether anything plays.
 */
package sns;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class AppSound {

	/**
	 * Each row holds a resource path and its MIME type; the row index is the track number passed
	 * to loadSound and playSound.
	 */
	public static String[][] tracks = { { "/Snd/menu.mid", "audio/midi" },
			{ "/Snd/level1.mid", "audio/midi" },
			{ "/Snd/level2.mid", "audio/midi" },
			{ "/Snd/level3.mid", "audio/midi" },
			{ "/Snd/level4.mid", "audio/midi" },
			{ "/Snd/pass.mid", "audio/midi" },
			{ "/Snd/shop.mid", "audio/midi" }, };

	public static boolean soundOn;

	public Player player;

	public void setSndFlag(boolean flag) {
		soundOn = flag;
	}

	public AppSound() {
		loadSound(0);
	}

	/**
	 * Creates and prefetches a player for track i; if that fails, player keeps its old value.
	 */
	public void loadSound(int i) {
		try {

			player = Manager.createPlayer(getClass().getResourceAsStream(
					tracks[i][0]), tracks[i][1]);
			player.prefetch();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setVibrate(int durationMs) {
	}

	/**
	 * Synchronized so calls from separate SoundThreads cannot tear down each other's player. A
	 * loop count of -1 repeats until stopped; 1 plays once.
	 */
	public synchronized void playSound(int i, boolean loop) {

		if (!soundOn) {
			return;
		}
		
		// Every play stops and closes the current player and builds a new one.
		stopSound();
		if (player != null) {
			player.close();
		}

		loadSound(i);

		VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
		vc.setLevel(100);

		try {

			int loopCount = 0;

			if (loop == true) {
				loopCount = -1;
			} else {
				loopCount = 1;
			}

			player.setLoopCount(loopCount);

			player.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startSound() {
		try {
			if (!soundOn) {
				return;
			}
			player.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	public boolean isPlaying() {
		if (player.getState() == Player.STARTED) {
			return true;
		} else {
			return false;
		}
	}

	public void stopSound() {
		if (player == null) {
			return;
		}
		try {
			player.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
