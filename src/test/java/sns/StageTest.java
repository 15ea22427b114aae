package sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static sns.GameHost.*;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Stage 1 of the shipped maps: ground top at y 176, a block at column 12, a one-way step over
 * columns 16-19 at row 7, pickups at columns 22, 24, 26, 38 and 40, the gap at columns 31-32,
 * traps from column 42, monsters at columns 52 and 56, the map 960 px wide.
 */
public class StageTest {

	@BeforeClass
	public static void launch() throws Exception {
		start();
	}

	@Before
	public void enterStage() throws Exception {
		newRun(1);
		// Equipment outlives a stage, so each test starts without any.
		setStatic("sns.cActor", "equipped", new boolean[4]);
		setStatic("sns.cActor", "equipLevel", new int[4]);
		waitStanding(175);
	}

	@After
	public void leaveStage() throws Exception {
		if (state() == 14) {
			toMainMenu();
		}
		waitState(6);
	}

	static void waitStanding(final int y) throws Exception {
		waitUntil(new Check() {
			public boolean ok() throws Exception {
				return getInt(hero, "actorY") == y && getInt(hero, "actorState") == 0;
			}
		});
	}

	static void waitInt(final Object o, final String name, final int value) throws Exception {
		waitUntil(new Check() {
			public boolean ok() throws Exception {
				return getInt(o, name) == value;
			}
		});
	}

	static Vector list(String name) throws Exception {
		return (Vector) get(game, name);
	}

	static Object monster(int type) throws Exception {
		Vector monsters = list("monsters");
		for (int i = 0; i < monsters.size(); i++) {
			if (getInt(monsters.elementAt(i), "type") == type) {
				return monsters.elementAt(i);
			}
		}
		return null;
	}

	@Test
	public void heroRunsJumpsTwiceAndLandsOnAStep() throws Exception {
		hold(RIGHT);
		// The block at column 12 stops him; the camera keeps him in the middle.
		waitInt(hero, "actorX", 191);
		release(RIGHT);
		assertEquals(191 - 120, getStaticInt("SyvoDor.GLMap", "cameraX"));
		waitStanding(175);

		press(UP);
		assertEquals(1, getInt(hero, "jumpCount"));
		press(UP);
		assertEquals(2, getInt(hero, "jumpCount"));
		int velocity = getInt(hero, "jumpVel");
		press(UP);
		assertEquals(2, getInt(hero, "jumpCount"));
		assertTrue(getInt(hero, "jumpVel") >= velocity);
		waitStanding(175);

		// Under the step, a jump goes up through it and comes down on it.
		placeHero(280, 175);
		press(UP);
		waitStanding(111);
	}

	@Test
	public void attacksComboAndFightsHurtBothSides() throws Exception {
		press(FIRE);
		assertEquals(6, getInt(hero, "animId"));
		waitUntil(new Check() {
			public boolean ok() throws Exception {
				return is(hero, "isAttacking_Comb_1");
			}
		});
		press(FIRE);
		assertEquals(7, getInt(hero, "animId"));
		waitUntil(new Check() {
			public boolean ok() throws Exception {
				return is(hero, "isAttacking_Comb_2");
			}
		});
		press(FIRE);
		assertEquals(8, getInt(hero, "animId"));
		waitUntil(new Check() {
			public boolean ok() throws Exception {
				return is(hero, "m_bIdle") && getInt(hero, "actorState") == 0;
			}
		});

		// The hero's attack lowers the green monster's hp, and the monster goes once it is empty.
		final Object green = monster(10);
		placeHero(getInt(green, "actorX") - 24, 175);
		set(hero, "flipX", Boolean.FALSE);
		setInt(green, "hp", 3);
		press(FIRE);
		waitUntil(new Check() {
			public boolean ok() throws Exception {
				return getInt(green, "hp") < 3;
			}
		});
		for (int i = 0; i < 30 && list("monsters").contains(green); i++) {
			placeHero(getInt(green, "actorX") - 24, getInt(green, "actorY"));
			press(FIRE);
			Thread.sleep(100);
		}
		assertFalse(list("monsters").contains(green));

		// The red monster hurts the hero, who then stays unhurt while invincible.
		placeHero(getInt(monster(11), "actorX") - 40, 175);
		waitUntil(new Check() {
			public boolean ok() throws Exception {
				return getInt(hero, "hp") < 10;
			}
		});
		assertTrue(is(hero, "invincible"));
		int hp = getInt(hero, "hp");
		Thread.sleep(200);
		assertEquals(hp, getInt(hero, "hp"));

		// So does a trap.
		placeHero(42 * 16 + 8, 175);
		waitUntil(new Check() {
			public boolean ok() throws Exception {
				return getInt(hero, "hp") < 10;
			}
		});
		assertTrue(is(hero, "invincible"));
	}

	static void pickUp(int column, int hp) throws Exception {
		final int count = list("pickups").size();
		placeHero(column * 16 + 8, 175);
		setInt(hero, "hp", hp);
		waitUntil(new Check() {
			public boolean ok() throws Exception {
				return list("pickups").size() == count - 1;
			}
		});
		assertTrue(((Vector) getStatic("sns.cGame", "particles")).size() > 0);
	}

	@Test
	public void eachPickupHasItsEffect() throws Exception {
		pickUp(22, 10);
		assertEquals(2, getInt(hero, "hp"));

		setInt(hero, "level", 1);
		setInt(hero, "exp", 20);
		setInt(hero, "nextLevelExp", 60);
		pickUp(24, 10);
		assertEquals(2, getInt(hero, "level"));
		assertEquals(0, getInt(hero, "exp"));
		assertEquals(90, getInt(hero, "nextLevelExp"));

		int[] gems = (int[]) get(hero, "gemCounts");
		int total = 0;
		for (int i = 0; i < gems.length; i++) {
			total -= gems[i];
		}
		pickUp(26, 10);
		for (int i = 0; i < gems.length; i++) {
			total += gems[i];
		}
		assertEquals(1, total);

		pickUp(38, 4);
		assertEquals(6, getInt(hero, "hp"));
		pickUp(40, 12);
		assertEquals(10, getInt(hero, "hp"));
	}

	@Test
	public void aBlowOrAFallCostsALifeAndTheLastOneEndsTheGame() throws Exception {
		// A blow at 1 hp kills at once and costs one life. Slow frames let the hero be taken away
		// from the green monster before it strikes again.
		setStatic("SyvoDor.SyvoDorConfig", "FPSLimiter", new Integer(100));
		placeHero(getInt(monster(10), "actorX") - 40, 175);
		setInt(hero, "hp", 1);
		waitUntil(new Check() {
			public boolean ok() throws Exception {
				return getInt(hero, "hp") != 1;
			}
		});
		int state = getInt(hero, "actorState");
		placeHero(100, 175);
		setStatic("SyvoDor.SyvoDorConfig", "FPSLimiter", new Integer(10));
		assertEquals(5, state);
		waitUntil(new Check() {
			public boolean ok() throws Exception {
				return getInt(hero, "actorState") != 5;
			}
		});
		Thread.sleep(100);
		assertEquals(3, getStaticInt("sns.cActor", "HERO_LIFE"));

		call("sns.cActor", "setHeroLife", new Object[] { new Integer(4) });
		placeHero(510, 175);
		waitUntil(new Check() {
			public boolean ok() throws Exception {
				return getStaticInt("sns.cActor", "HERO_LIFE") == 3;
			}
		});
		waitStanding(175);
		assertEquals(494, getInt(hero, "actorX"));

		call("sns.cActor", "setHeroLife", new Object[] { new Integer(1) });
		placeHero(510, 175);
		waitUntil(new Check() {
			public boolean ok() throws Exception {
				return is(game, "gameOver");
			}
		});
		waitState(6);
	}

	static void assertEachActorOnce() throws Exception {
		byte[] script = (byte[]) call("SyvoDor.GLMap", "getScriptLayer");
		int cells = 0;
		for (int i = 0; i < script.length; i++) {
			if (script[i] >= 10 && script[i] < 40) {
				cells++;
			}
		}
		assertEquals(cells, list("monsters").size() + list("strikes").size()
				+ list("pickups").size());
	}

	@Test
	public void theRightEdgeClearsEachStageUntilTheWin() throws Exception {
		for (int stage = 1; stage <= 4; stage++) {
			assertEachActorOnce();
			placeHero(940, 175);
			hold(RIGHT);
			waitState(stage < 4 ? 20 : 18);
			release(RIGHT);
			if (stage < 4) {
				assertEquals(stage + 1, getStaticInt("sns.cGame", "stage"));
				press(FIRE);
				waitState(14);
				assertEquals(50, getInt(hero, "actorX"));
			}
		}
		waitState(6);
	}

	@Test
	public void pauseMenuResumesTheStageAsItWas() throws Exception {
		Object map = get(game, "map");
		int monsters = list("monsters").size();
		press(SOFT_RIGHT);
		waitState(13);
		press(FIRE);
		waitState(14);
		assertSame(map, get(game, "map"));
		assertEquals(50, getInt(hero, "actorX"));
		assertEquals(monsters, list("monsters").size());
	}

	@Test
	public void equipScreenEquipsAndUnequips() throws Exception {
		press(SOFT_LEFT);
		waitState(9);
		int attack = getStaticInt("sns.cActor", "heroAttack");
		int defense = getStaticInt("sns.cActor", "heroDefense");
		boolean[] equipped = (boolean[]) getStatic("sns.cActor", "equipped");

		// 使用 on slot 0.
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertTrue(equipped[0]);
		assertEquals(attack + 1, getStaticInt("sns.cActor", "heroAttack"));

		// 使用 on slot 2 raises the defence too; 取消 takes both back.
		press(RIGHT, 2);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertTrue(equipped[2]);
		assertEquals(attack + 2, getStaticInt("sns.cActor", "heroAttack"));
		assertEquals(defense + 8, getStaticInt("sns.cActor", "heroDefense"));
		press(FIRE);
		press(DOWN, 2);
		press(FIRE);
		assertFalse(equipped[2]);
		assertEquals(attack + 1, getStaticInt("sns.cActor", "heroAttack"));
		assertEquals(defense, getStaticInt("sns.cActor", "heroDefense"));

		// 查看 shows the description and changes nothing.
		press(LEFT, 2);
		press(FIRE);
		press(FIRE);
		assertTrue(is(game, "showingDetails"));
		assertEquals(attack + 1, getStaticInt("sns.cActor", "heroAttack"));
		press(SOFT_RIGHT);
		assertFalse(is(game, "showingDetails"));
		press(UP);
		press(FIRE);
		assertFalse(equipped[0]);

		press(SOFT_RIGHT);
		waitState(14);
	}

	@Test
	public void shopCraftsOnlyAGemThatFits() throws Exception {
		int[] gems = (int[]) get(hero, "gemCounts");
		for (int i = 0; i < gems.length; i++) {
			gems[i] = 0;
		}
		// Gem 0 is for hats, gem 6 for clothes at level 0.
		gems[0] = 1;
		gems[6] = 1;
		setInt(hero, "level", 0);
		// Clothes put on here are still on in the shop, which shows their badge.
		press(SOFT_LEFT);
		waitState(9);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		press(SOFT_RIGHT);
		waitState(14);
		int attack = getStaticInt("sns.cActor", "heroAttack");
		placeHero(940, 175);
		hold(RIGHT);
		waitState(20);
		release(RIGHT);
		press(DOWN);
		press(FIRE);
		waitState(19);
		assertTrue(((boolean[]) getStatic("sns.cActor", "equipped"))[0]);
		assertEquals(attack, getStaticInt("sns.cActor", "heroAttack"));
		int[] levels = (int[]) getStatic("sns.cActor", "equipLevel");
		int gold = getStaticInt("sns.cActor", "heroGold");

		// Clothes, then 合成 to choose a gem.
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertEquals(1, getInt(game, "craftMode"));

		// Gem 0 does not fit clothes.
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertFalse(is(game, "confirmingCraft"));
		assertEquals(1, gems[0]);
		press(SOFT_RIGHT);

		// There is no gem 1.
		press(RIGHT);
		press(FIRE);
		assertTrue(is(game, "noGemsWarning"));
		press(FIRE);

		// Gem 6 fits: it is spent and the clothes rise a level.
		press(RIGHT, 5);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertTrue(is(game, "confirmingCraft"));
		press(FIRE);
		assertEquals(0, gems[6]);
		assertEquals(1, levels[0]);
		assertEquals(gold + 1, getStaticInt("sns.cActor", "heroGold"));

		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		waitState(20);
		press(FIRE);
		waitState(14);
		assertEachActorOnce();
	}
}
