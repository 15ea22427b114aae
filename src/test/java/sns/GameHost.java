package sns;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator in-process, once per JVM, and reaches its objects. The game's
 * classes come from the MIDlet class loader, so they are read and called by reflection.
 */
public class GameHost {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
			SOFT_RIGHT = -7;

	public static MIDlet midlet;
	public static Object game;
	public static Object hero;
	static DisplayAccess display;

	public interface Check {
		boolean ok() throws Exception;
	}

	public static synchronized void start() throws Exception {
		if (midlet != null) {
			return;
		}
		Headless.main(new String[] { "--rms", "memory", "--device", "org/microemu/device/large/device.xml",
				"--appclasspath", "target/classes", "sns.GameMIDlet" });
		waitUntil(new Check() {
			public boolean ok() {
				return MIDletBridge.getCurrentMIDlet() != null;
			}
		});
		midlet = MIDletBridge.getCurrentMIDlet();
		// Frames of 10 ms instead of 100 keep the tests short; the game counts frames, not time.
		setStatic("SyvoDor.SyvoDorConfig", "FPSLimiter", new Integer(10));
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		game = getStatic("sns.GameMIDlet", "_game");
		hero = get(game, "hero");
		waitState(6);
	}

	public static Class type(String name) throws Exception {
		return midlet.getClass().getClassLoader().loadClass(name);
	}

	static Field field(Class c, String name) throws Exception {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	public static Object get(Object o, String name) throws Exception {
		return field(o.getClass(), name).get(o);
	}

	public static int getInt(Object o, String name) throws Exception {
		return ((Number) get(o, name)).intValue();
	}

	public static boolean is(Object o, String name) throws Exception {
		return ((Boolean) get(o, name)).booleanValue();
	}

	public static void set(Object o, String name, Object value) throws Exception {
		field(o.getClass(), name).set(o, value);
	}

	public static void setInt(Object o, String name, int value) throws Exception {
		set(o, name, new Integer(value));
	}

	public static Object getStatic(String cls, String name) throws Exception {
		return field(type(cls), name).get(null);
	}

	public static int getStaticInt(String cls, String name) throws Exception {
		return ((Number) getStatic(cls, name)).intValue();
	}

	public static void setStatic(String cls, String name, Object value) throws Exception {
		field(type(cls), name).set(null, value);
	}

	/**
	 * Calls the method of that name taking as many arguments; target is an object, or a class
	 * name for a static method.
	 */
	public static Object call(Object target, String name, Object[] args) throws Exception {
		Class c = target instanceof String ? type((String) target) : target.getClass();
		for (; c != null; c = c.getSuperclass()) {
			Method[] methods = c.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
					methods[i].setAccessible(true);
					return methods[i].invoke(target instanceof String ? null : target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	public static Object call(Object target, String name) throws Exception {
		return call(target, name, new Object[0]);
	}

	public static Object make(String cls, Object[] args) throws Exception {
		Constructor[] cs = type(cls).getConstructors();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i].getParameterTypes().length == args.length) {
				return cs[i].newInstance(args);
			}
		}
		throw new NoSuchMethodException(cls);
	}

	public static Object[] ints(int a, int b) {
		return new Object[] { new Integer(a), new Integer(b) };
	}

	public static int state() throws Exception {
		return getStaticInt("sns.cGame", "game_iCurrentState");
	}

	public static void waitUntil(Check check) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(2);
		}
	}

	public static void waitState(final int wanted) throws Exception {
		waitUntil(new Check() {
			public boolean ok() throws Exception {
				return state() == wanted && !((Boolean) getStatic("sns.cGame", "game_bEnterNextState")).booleanValue();
			}
		});
		// The flag clears as ENTER begins; the frame ends when the loop sleeps in run.
		final Thread loop = (Thread) get(game, "loop");
		waitUntil(new Check() {
			public boolean ok() throws Exception {
				StackTraceElement[] stack = loop.getStackTrace();
				int i = 0;
				while (i < stack.length && stack[i].getClassName().startsWith("java.")) {
					i++;
				}
				return loop.getState() == Thread.State.TIMED_WAITING && i < stack.length
						&& stack[i].getMethodName().equals("run");
			}
		});
	}

	/**
	 * Waits for the game to take the key press and finish the frame that read it.
	 */
	static void settle() throws Exception {
		long end = System.currentTimeMillis() + 500;
		while (getInt(game, "keyPending") == -1 && getInt(game, "keyPressed") == -1
				&& System.currentTimeMillis() < end) {
			Thread.sleep(1);
		}
		waitUntil(new Check() {
			public boolean ok() throws Exception {
				return getInt(game, "keyPending") == -1 && getInt(game, "keyPressed") == -1;
			}
		});
	}

	public static void press(int code) throws Exception {
		display.keyPressed(code);
		display.keyReleased(code);
		settle();
	}

	public static void press(int code, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			press(code);
		}
	}

	public static void hold(int code) throws Exception {
		display.keyPressed(code);
		settle();
	}

	public static void release(int code) throws Exception {
		display.keyReleased(code);
		Thread.sleep(30);
	}

	/**
	 * From the main menu, starts a run at the given stage and skips the story.
	 */
	public static void newRun(int stage) throws Exception {
		setStatic("sns.cGame", "stage", new Integer(stage));
		press(FIRE);
		waitState(12);
		press(SOFT_RIGHT);
		waitState(14);
	}

	/**
	 * From a stage, back to the main menu through the pause menu.
	 */
	public static void toMainMenu() throws Exception {
		press(SOFT_RIGHT);
		waitState(13);
		press(DOWN, 3);
		press(FIRE);
		waitState(6);
	}

	/**
	 * Puts the hero at x, y in map pixels, standing and unhurt.
	 */
	public static void placeHero(int x, int y) throws Exception {
		setInt(hero, "actorX", x);
		setInt(hero, "actorY", y);
		setInt(hero, "hp", 10);
		set(hero, "invincible", Boolean.FALSE);
		setInt(hero, "hurtTimer", 0);
	}
}
