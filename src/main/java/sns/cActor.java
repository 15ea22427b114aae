/*
 * Models one actor on a tile map: the hero (type 0) or a monster (type 10 or 11). Each actor keeps
 * world coordinates in actorX/actorY and a screen position in posX/posY, which is those
 * coordinates minus the camera. Each frame the hero runs updateActor and a monster runs updateAI.
 * Both of these apply Gravity and then drive a state machine whose transitions wait on
 * animFinished, which SetAnim and Update maintain. All movement goes through
 * SetActorAX/SetActorAY, which test GLMap collision tiles one pixel at a time. The static
 * equipment, gold, attack, defense and life fields are shared by every instance.
 */
package sns;

import SyvoDor.CSprite;
import SyvoDor.SyvoDorConfig;
import SyvoDor.SyvoDorCanvas;
import SyvoDor.GLMap;

import javax.microedition.lcdui.Graphics;

public class cActor {
	public int actorX;
	public int actorY;
	public int type;
	public int level;
	public int exp;
	public int nextLevelExp;
	/**
	 * Shared by all actors and indexed by equipment part. Constructing a type 0 actor replaces
	 * this array with four unequipped slots.
	 */
	public static boolean[] equipped;
	/**
	 * Level of each part, used as the column into m_nEquipmentLevelData, so each value must stay
	 * within 0..2.
	 */
	public static int[] equipLevel;
	public static int heroGold;
	public static int heroAttack;
	public static int heroDefense;
	public int[] gemCounts;
	public int hp;
	public int maxHp = 100;
	/**
	 * Lives left, shared by all actors. Callers check it for 0 before decrementing it, so it does
	 * not go below zero here.
	 */
	public static int HERO_LIFE = 4;
	public boolean isDie = false;
	public boolean isHidden;
	public boolean flipX = false;
	public boolean flipY = false;
	public int posX;
	public int posY;
	public CSprite sprite;
	public int animId;
	public int frameIndex;
	public int curTime;
	private int loopCount;
	public boolean animFinished;

	public static int getHeroLife() {
		return HERO_LIFE;
	}

	public static void setHeroLife(int val) {
		HERO_LIFE = val;
	}
	
	// 按装备部位调整主角攻防属性
	public void setHeroAttackPower(int part){
		// Call this after flipping equipped[part]: it adds the bonus when the part is now equipped
		// and subtracts it when not, using the level at call time. Example: part 0 at level 1 adds
		// 5 to heroAttack, and unequipping at the same level takes 5 away. Changing the level
		// between the two calls leaves the totals off. Part 2 also moves heroDefense. Any other
		// part does nothing.
		switch(part){
		case 0:
			if(equipped[part]){
				heroAttack +=m_nEquipmentLevelData[0][equipLevel[part]];
			}else{
				heroAttack -=m_nEquipmentLevelData[0][equipLevel[part]];
			}			
		break;
		case 1:
			if(equipped[part]){
				heroAttack +=m_nEquipmentLevelData[1][equipLevel[part]];
			}else{
				heroAttack -=m_nEquipmentLevelData[1][equipLevel[part]];
			}
		break;
		case 2:
			if(equipped[part]){
				heroAttack +=m_nEquipmentLevelData[2][equipLevel[part]];
				heroDefense +=m_nEquipmentLevelData[3][equipLevel[part]];
			}else{
				heroAttack -=m_nEquipmentLevelData[2][equipLevel[part]];
				heroDefense -=m_nEquipmentLevelData[3][equipLevel[part]];
			}
		break;
		default:
		break;
		}
	}
	
	/**
	 * Rows 0, 1 and 2 hold attack bonuses for parts 0, 1 and 2, and row 3 holds part 2's defense
	 * bonus. Columns are levels 0 to 2.
	 */
	public int m_nEquipmentLevelData [][] = {{1,5,10} , {1,2,5} , {1,3,6},{8,7,6}};
	
	public int[] m_nRealtimePropData = {};
	
	public void realTimeProp( int index ) {
	}

	/**
	 * 检测角色是否死亡或掉出地图
	 */
	public final boolean isDead() {
		// The fall limit is map height plus a quarter of screenHeightD2, which is lower than
		// updateActor's limit of half. With screenHeightD2 = 160 this returns true 40 px below the
		// map, while the hero's respawn only starts at 80 px.
		if (isDie)
			return true;
		if (GetActorY() > GLMap.getMapHeight() + (SyvoDorConfig.screenHeightD2 >> 2))
			return true;
		return false;
	}

	public cActor(int type) {
		// resetFields nulls the sprite, so the sprite has to be created after this call.
		resetFields();
		this.type = type;
		this.sprite = new CSprite();
		// Starting hp by type is 0→10, 10→40 and 11→20; any other type gets 0. maxHp copies this
		// value, and drawActor only draws the HP bar for types 10 and 11, whose maxHp is nonzero.
		if (type == 0){
			hp = 10;
		}
		else if (type == 10){
			hp = 40;
		}
		else if (type == 11){
			hp = 20;
		}
		this.maxHp = hp;
		// Only a new hero resets the shared equipment arrays, gold and attack to their start
		// values; monsters made for a stage leave them.
		if (type == 0) {
			equipped = new boolean[4];
			equipLevel = new int[4];
			heroGold = 10;
			heroAttack = 5;
		}
		// Gem counts belong to each actor; they are not shared like the equipment fields.
		gemCounts = new int[12];
	}
	
	/**
	 * animFinished is left true so the first SetAnim always takes effect, even for animation id
	 * -1.
	 */
	public final void resetFields() {
		posX = 0;
		posY = 0;
		animId = -1;
		frameIndex = 0;
		this.sprite = null;
		this.curTime = 0;
		loopCount = 1;
		animFinished = true;
	}

	/**
	 * Needs a non-null sprite, which the constructor provides.
	 */
	public void Load(String spriteName) {
		this.sprite.Load(spriteName);
	}

	public final void SetPos(int x, int y) {
		posX = x;
		posY = y;
	}

	public final int GetPosX() {
		return posX;
	}

	public final int GetPosY() {
		return posY;
	}

	/**
	 * Resets the animation to -1, which turns off drawing and frame counting until SetAnim is
	 * called with a real id.
	 */
	public void SetSprite(CSprite sprite) {
		this.sprite = sprite;
		SetAnim(-1, -1);
	}

	public final void SetAnim(int animId) {
		SetAnim(animId, -1);
	}

	/**
	 * Calling this again with the animation already playing does nothing, so per-frame calls do
	 * not restart it. The count is stored minus one. Loop 1 becomes 0, which plays once and
	 * finishes. Loop 3 becomes 2, which plays three times. The default -1 becomes -2, and Update
	 * never decrements a negative count, so it loops forever.
	 */
	public void SetAnim(int animId, int loopCount) {
		if (!animFinished && animId == this.animId) {
			return;
		}
		this.animId = animId;
		setFrame(0);
		this.loopCount = loopCount - 1;
		animFinished = false;
	}

	/**
	 * Wraps the frame by subtracting the frame count while it is strictly greater. With 4 frames,
	 * frame 9 becomes 5 and then 1, while frame 4 stays 4. Returns -1 when no animation is set.
	 */
	public final int setFrame(int frame) {
		if (animId < 0) {
			return -1;
		}
		int FrameCount = getFrameCount();
		while (frame > FrameCount) {
			frame -= FrameCount;
		}
		frameIndex = frame;
		curTime = 0;
		return frame;
	}

	public final int getFrameCount() {
		if (animId >= 0) {
			return sprite.GetAFrames(animId);
		}
		return -1;
	}

	/**
	 * Draws at posX/posY, so SetPos or updateScreenPos must already have run this frame.
	 */
	public final void drawActor() {
		if (animId < 0 || frameIndex < 0 || isHidden) {
			// Do nothing
		} else {
			sprite.drawAction(SyvoDorCanvas.g, posX, posY, flipX, flipY, animId,
					frameIndex);
			if (this.type == 10 || this.type == 11) {
				DrawHP(SyvoDorCanvas.g);
			}
		}
	}

	// 无敌时闪烁绘制
	public final void drawIfVisible() {
		// During invincibility, frames whose hurtTimer is a multiple of 3 or 5 are skipped.
		// Counting down from 50: 50 and 48 are hidden, 49 and 47 are drawn, 45 is hidden.
		if (invincible && (hurtTimer % 3 == 0 || hurtTimer % 5 == 0)) {

		} else {
			drawActor();
		}
	}

	public void GetAFrameRect(int[] rect, int aframe, int fx, int fy, int dx,
			int dy, int frame, int subframe) {
		sprite.GetAFrameRect(rect, aframe, fx, fy, dx, dy, frame, subframe,
				this.flipX, this.flipY);
	}

	/**
	 * Advances one frame per call and needs a valid animId. On the last frame, a count of 0 marks
	 * the animation finished and holds that frame; otherwise it restarts at 0 and lowers a
	 * positive count. Example: SetAnim(id, 1) with 3 frames shows 0, 1 and 2, and the next call
	 * sets animFinished.
	 */
	public final void Update() {
		if (frameIndex < sprite.GetAFrames(animId) - 1) {
			frameIndex++;
		} else if (loopCount == 0) {
			animFinished = true;
		} else {
			if (loopCount > 0) {
				loopCount--;
			}
			frameIndex = 0;
		}
	}

	/**
	 * These state ids are also passed as animation ids in setIdle, BreakActor and updateAI.
	 */
	public final int STATE_SPRITES_HERO_STAND = 0; // 主角静止

	public final int STATE_SPRITES_HERO_RUN = 1; // 主角移动

	public final int STATE_SPRITES_HERO_JUMP = 2; // 主角跳跃

	public final int STATE_SPRITES_HERO_ATTACK = 3; // 主角攻击

	public final int STATE_SPRITES_HERO_BREAK = 4; // 主角破坏

	public final int STATE_SPRITES_HERO_DIE = 5; // 主角死亡

	public int HERO_RUN_MOVE_CELL = 4;// 主角移动单位

	public int HERO_JMUP_MOVE_CELL = 4; // 主角跳动时前后移动单位

	public int HERO_JMUP_MOVE_LEFT_RIGNT_CELL = 2; // 主角跳动时左右移动单位

	/**
	 * Negative means upward, since SetActorAY moves up for negative dy. The first jump uses -9 and
	 * the second uses -7.
	 */
	public int HERO_JUMP_V1_Y = -9; // 主角跳动时跳跃单位第一次

	public int HERO_JUMP_V2_Y = -7; // 主角跳动时跳跃单位第二次

	public static final int MONSTER_GREEN_RUN_CELL = 2; // 怪物移动的单位

	public int actorState; // 状态

	/**
	 * CheckMapBorderCollision uses this to choose which map edge to clamp.
	 */
	public int moveDir = 0; // 主角移动方向 0 向上 1向下 2向左 3 向右

	/**
	 * Set by setState and by the jump and run calls, and it stops runLeft/runRight from changing
	 * state. setIdle clears it, and so does updateAI once an animation finishes.
	 */
	public boolean stateLocked; // 状态锁定

	public boolean runRight;

	/**
	 * Passed to SyvoDorCanvas.sinTimes256 in Gravity. It is reset when a jump starts and when
	 * vertical movement is blocked.
	 */
	public int fallTick; // 下落计时

	public int jumpVel = 0; // 跳跃速度

	public int dieTick;

	/**
	 * Invincibility countdown in frames, set to 50 after a hit or a respawn.
	 */
	public int hurtTimer;

	public int attackKnock = 2; // 碰撞时后移动的距离

	public int jumpPower = 10; // 被击中时向上弹起的距离

	public int jumpCount; // 跳跃次数

	public boolean invincible; // 无敌

	public int knockback = 8; // 伤害时身体击退的距离

	public boolean wasAirborne;

	public boolean moveRight = false; // 是否向右移动

	public boolean moveLeft = false; // 是否向左移动

	public boolean isRunning;

	public boolean isAttacking_A = false;

	public boolean isAttacking_B = false;

	public boolean isAttacking_C = false;

	public boolean m_bIdle = true;

	public boolean isAttacking_Comb_1 = false;

	public boolean isAttacking_Comb_2 = false;

	public int attackTimer;

	/**
	 * Offsets and size of the HP bar, measured from the screen position.
	 */
	public int hpBarX = -15;

	public int hpBarY = -50;

	public int hpBarWidth = 30;

	public int hpBarHeight = 5;

	/**
	 * 设置角色坐标
	 * 
	 * @param x
	 * @param y
	 */
	public void SetActorPosX(int x) {
		actorX = x;
	}

	public void SetActorPosY(int y) {
		actorY = y;
	}

	public int GetActorX() {
		return actorX;
	}

	public int GetActorY() {
		return actorY;
	}

	/**
	 * Walks the move one pixel at a time at the current y. At the first blocked pixel it stops one
	 * pixel short and returns false. Example: dx = 4 with a block at actorX+3 checks +1 and +2 as
	 * free, hits +3, then adds 2 and returns false. dx = 0 returns true without moving.
	 */
	public boolean SetActorAX(int dx) {
		boolean goRight = false;
		boolean goLeft = false;
		if (dx < 0) {
			goLeft = true;
		}
		if (dx > 0) {
			goRight = true;
		}
		if (goRight) {
			int count = 1;
			for (int step = dx; step != 0; step--) {
				if (IsTryBlock(GetActorX() + count, GetActorY(), 3)) {
					actorX += count - 1;
					return false;
				}
				count++;
			}
		}
		if (goLeft) {
			int count = -1;
			for (int step = dx; step != 0; step++) {
				if (IsTryBlock(GetActorX() + count, GetActorY(), 2)) {
					actorX += count + 1;
					return false;
				}
				count--;
			}
		}
		actorX += dx;
		return true;
	}

	/**
	 * Same walk vertically. Going down uses check direction 0, which also lands on step tops.
	 * Going up uses direction 1, which only stops at PHY_BLOCK, so a rising actor passes through
	 * steps.
	 */
	public boolean SetActorAY(int dy) {
		boolean goDown = false;
		boolean goUp = false;
		if (dy < 0) {
			goUp = true;
		}
		if (dy > 0) {
			goDown = true;
		}
		if (goDown) {
			int count = 1;
			for (int step = dy; step != 0; step--) {
				if (IsTryBlock(GetActorX(), GetActorY() + count, 0)) {
					actorY += count - 1;
					return false;
				}
				count++;
			}
		}
		if (goUp) {
			int count = -1;
			for (int step = dy; step != 0; step++) {
				if (IsTryBlock(GetActorX(), GetActorY() + count, 1)) {
					actorY += count + 1;
					return false;
				}
				count--;
			}
		}
		actorY += dy;
		return true;
	}

	/**
	 * Tests only the single point at the actor's world position.
	 */
	public boolean IsBlock() {
		if (GLMap.getScriptID(GetActorX(), GetActorY()) == GLMap.PHY_BLOCK) {
			return true;
		}
		return false;
	}

	// 被攻击事件
	public boolean BreakActor(cActor attacker, cActor hero) {
		// The hero loses 2 hp per hit, or 1 when hp was 1, and is pushed knockback px away from
		// the attacker. While invincible, every call returns false. Monsters lose 1 hp, and the
		// monster branch always returns false.
		if (this.type == 0) {
			if (this.invincible) {
				return false;
			} else {
				if (attackHits(attacker)) {
					this.hp--;
					// The second decrement runs only when the first left hp above zero.
					if (this.hp <= 0) {
						this.hp = 0;
					} else {
						this.hp--;
					}
					if (hero.GetActorX() < attacker.GetActorX()) {
						hero.SetActorAX(-knockback);
					} else {
						hero.SetActorAX(knockback);
					}
					// At 0 hp with no lives left, this returns false and leaves hp at 0 and the
					// state unchanged. Otherwise one life is spent, hp is refilled and the die
					// animation plays once.
					if (this.hp == 0) {
						if (HERO_LIFE == 0)
							return false;
						HERO_LIFE--;
						this.hp = this.maxHp;
						setState(STATE_SPRITES_HERO_DIE,
								STATE_SPRITES_HERO_DIE, 1);
					} else {
						// For 50 frames after a hit, the invincible check above returns false.
						this.hurtTimer = 50;
						this.invincible = true;
						hero.setState(STATE_SPRITES_HERO_BREAK,
								STATE_SPRITES_HERO_BREAK, 1);
					}
					return true;
				}
			}
		} else {
			if (this.attackHits(attacker)) {
				this.hp--;
				if (this.hp < 0) {
					this.hp = 0;
				}
				// Pushes this monster left when the attacker is to the right of the hero, and
				// right otherwise.
				if (attacker.GetActorX() > hero.GetActorX()) {
					SetActorAX(-attackKnock);
				} else {
					SetActorAX(attackKnock);
				}
				if (this.hp <= 0) {
					setState(STATE_SPRITES_HERO_DIE, STATE_SPRITES_HERO_DIE);
				} else {
					// The state is ATTACK while the animation id is BREAK, played once. updateAI's
					// ATTACK case returns the monster to state 1 when it finishes.
					setState(STATE_SPRITES_HERO_ATTACK,
							STATE_SPRITES_HERO_BREAK, 1);
				}

			}
		}
		return false;
	}

	/**
	 * 角色角碰撞事件
	 * 
	 * @param item
	 * @return
	 */
	public boolean TouchItems(cActor item) {
		if (this.collidesWith(item)) {
			return true;
		}
		return false;
	}

	/**
	 * 检测指定方向上的坐标是否为障碍物
	 * 
	 * @param x
	 * @param y
	 * @param dir
	 * @return 碰撞的是否障碍物
	 */
	public boolean IsTryBlock(int x, int y, int dir) {
		// Direction 0 (down) also stops on a step tile, but only at its top surface, where the
		// pixel above is not a step. Directions 1 to 3 check only PHY_BLOCK, and any other
		// direction returns false.
		if (dir == 1) {
			if (GLMap.getScriptID(x, y) == GLMap.PHY_BLOCK) {
				return true;
			}
		}
		if (dir == 0) {
			// 人物碰撞阻挡
			if (GLMap.getScriptID(x, y) == GLMap.PHY_BLOCK) {
				return true;
			}
			// 人物碰撞地板
			if (GLMap.getScriptID(x, y) == GLMap.PHY_STEP
					&& GLMap.getScriptID(x, y - 1) != GLMap.PHY_STEP) {
				return true;
			}

		}
		if (dir == 2) {
			if (GLMap.getScriptID(x, y) == GLMap.PHY_BLOCK) {
				return true;
			}
		}
		if (dir == 3) {
			if (GLMap.getScriptID(x, y) == GLMap.PHY_BLOCK) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 重力事件
	 */
	public void Gravity() {
		// dy is the canvas curve term for fallTick divided by 8, plus jumpVel. jumpVel is reset
		// only when movement is blocked, so a -9 impulse keeps lifting the actor until the curve
		// term outgrows it.
		int dy = 0;
		fallTick++;
		dy += (SyvoDorCanvas.sinTimes256(fallTick)) >> 3;
		dy += jumpVel;
		// Blocked movement, whether landing or hitting a ceiling, ends the fall or jump. A jumping
		// hero then returns to idle with mid-air steering cleared.
		if (!SetActorAY(dy)) {
			fallTick = 0;
			jumpVel = 0;
			if (this.type == 0 && this.actorState == STATE_SPRITES_HERO_JUMP) {
				moveRight = false;
				moveLeft = false;
				setIdle();
			}
		}

		// A falling hero shows HERO_JUMP4 and a rising one shows HERO_JUMP1. wasAirborne, set on
		// each standing frame, makes the first rising frame skip the animation change once. A
		// standing hero whose dy exceeds 1 has walked off a ledge and switches to the jump state.
		if (this.type == 0) {
			if (this.actorState == STATE_SPRITES_HERO_JUMP) {
				if (dy > 0) {
					setState(STATE_SPRITES_HERO_JUMP, DSpriteID.HERO_JUMP4);
				} else if (wasAirborne) {
					wasAirborne = !wasAirborne;
					return;
				} else {
					setState(STATE_SPRITES_HERO_JUMP, DSpriteID.HERO_JUMP1);
				}

			} else if (this.actorState == STATE_SPRITES_HERO_STAND) {
				if (dy > 1) {
					setState(STATE_SPRITES_HERO_JUMP, DSpriteID.HERO_JUMP4);
				}
				wasAirborne = true;
			}
		}
	}

	/**
	 * The hero's per-frame update runs in this order: attack window, screen position, Gravity,
	 * border clamp, invincibility, fall-off respawn, then the state switch.
	 */
	public final void updateActor() {

		if (attackTimer > 0) {
			attackTimer--;
		}
		// The attack flags clear 30 frames after attackA, attackB or attackC, so combo state lasts
		// only within that window.
		if (attackTimer == 0) {
			isAttacking_A = false;
			isAttacking_B = false;
			isAttacking_C = false;
			m_bIdle = true;

			isAttacking_Comb_1 = false;
			isAttacking_Comb_2 = false;
		}

		/**
		 * 调整坐标到画面中来
		 * */
		SetPos(GetActorX() - GLMap.GetCammerX(), GetActorY() - GLMap.GetCammerY());

		Gravity();
		CheckMapBorderCollision();
		if (this.invincible) {
			hurtTimer--;
			if (this.hurtTimer <= 0) {
				this.invincible = false;
			}
		}

		/**
		 * 掉入地图中时减一条命
		 */
		if (GetActorY() > GLMap.getMapHeight() + (SyvoDorConfig.screenHeightD2 >> 1)) {
			hurtTimer = 50;
			hp = this.maxHp;
			invincible = true;
			setIdle();
			if (HERO_LIFE == 0)
				return;
			HERO_LIFE--;
			findSafePosition();
		}

		switch (actorState) {
		case STATE_SPRITES_HERO_STAND:
			break;
		case STATE_SPRITES_HERO_RUN:
			// isRunning is set true by runLeft and runRight.
			if (this.isRunning == false) {
				setIdle();
				break;
			}
			int dx = HERO_RUN_MOVE_CELL;
			if (runRight) {

				SetAnim(STATE_SPRITES_HERO_RUN, 1);
				flipX = false;
				SetActorAX(dx);
				// If the new point is inside a block, the move is undone. Otherwise the camera is
				// flagged to scroll, and moveDir is recorded for border clamping.
				if (IsBlock()) {
					SetActorAX(-dx);
				} else {
					GLMap._camerMove[GLMap.CAMMER_RIGHT] = true;
					moveDir = 3;
				}
				break;
			} else {

				SetAnim(STATE_SPRITES_HERO_RUN, 1);
				flipX = true;
				SetActorAX(-dx);
				if (IsBlock()) {
					SetActorAX(dx);
				} else {
					GLMap._camerMove[GLMap.CAMMER_LEFT] = true;
					moveDir = 2;
				}
				break;
			}
		case STATE_SPRITES_HERO_JUMP:
			// Steers 2 px per frame in the air, in the direction set by jumpRight or jumpLeft.
			if (this.moveRight) {
				SetActorAX(HERO_JMUP_MOVE_LEFT_RIGNT_CELL);
			}
			if (this.moveLeft) {
				SetActorAX(-HERO_JMUP_MOVE_LEFT_RIGNT_CELL);
				break;
			}
			break;
		case STATE_SPRITES_HERO_ATTACK:
			// Finishing attack A sets Comb_1 and finishing B sets Comb_2. Finishing C clears both.
			// Every finished attack returns to idle.
			if (animFinished) {
				if (isAttacking_A) {
					isAttacking_A = false;
					isAttacking_Comb_1 = true;
					m_bIdle = false;
					isAttacking_Comb_2 = false;
				}
				if (isAttacking_B) {
					isAttacking_B = false;
					isAttacking_Comb_2 = true;
					m_bIdle = false;
					isAttacking_Comb_1 = false;
				}
				if (isAttacking_C) {
					isAttacking_C = false;
					m_bIdle = true;

					isAttacking_Comb_1 = false;
					isAttacking_Comb_2 = false;
				}
				setIdle();
			}
			break;
		case STATE_SPRITES_HERO_BREAK:
			if (animFinished) {
				setIdle();
			}
			break;
		case STATE_SPRITES_HERO_DIE:
			// After the die animation, the hero gets 50 invincible frames and stays in place.
			if (animFinished) {
				hurtTimer = 50;
				hp = this.maxHp;
				invincible = true;
				setIdle();
			}
			break;
		}
	}

	/** 掉入地图时的寻找可站立的地方 */
	public final void findSafePosition() {

		// Looks for a block or step tile whose point 16 px above is PHY_NONE, and puts the actor
		// on that empty spot. The first check is at the current position.
		int curBlockX = GetActorX();
		int curBlockY = GetActorY();
		GLMap.getMapIDX(GetActorX());
		GLMap.getMapIDX(GetActorY());
		for (int i = 1; i < GLMap.getMapWidthCount(); i++) {
			for (int j = 0; j < GLMap.getMapHeightCount(); j++) {

				if (GLMap.getScriptID(curBlockX, curBlockY) == GLMap.PHY_BLOCK
						&& GLMap.getScriptID(curBlockX, curBlockY - 16) == GLMap.PHY_NONE) {
					SetActorPosX(curBlockX);
					SetActorPosY(curBlockY - 16);
					return;
				} else if (GLMap.getScriptID(curBlockX, curBlockY) == GLMap.PHY_STEP
						&& GLMap.getScriptID(curBlockX, curBlockY - 16) == GLMap.PHY_NONE) {
					SetActorPosX(curBlockX);
					SetActorPosY(curBlockY - 16);
					return;
				}
				// Each later y probe restarts from the map bottom and climbs in 16 px rows: j=0
				// gives the map height and j=1 gives height-16.
				curBlockY = GLMap.getMapHeight() - (j * 16);
			}
			// The left shift accumulates: after i=1 x is 16 px left, after i=2 it is 48 px left,
			// after i=3 it is 96 px left.
			curBlockX -= i * 16;
		}
	}

	/**
	 * Allows a double jump. From any other state it starts at -9 with count 1. While already
	 * jumping it reapplies -7 once, and further calls are ignored until the next ground jump.
	 * Locking the state keeps runLeft/runRight from replacing the jump.
	 */
	public final void jump() {
		if (actorState == STATE_SPRITES_HERO_JUMP) {
			if (jumpCount == 2)
				return;
			jumpVel = HERO_JUMP_V2_Y;
			fallTick = 0;
			jumpCount++;
			return;
		}
		jumpCount = 1;
		jumpVel = HERO_JUMP_V1_Y;
		fallTick = 0;
		actorState = STATE_SPRITES_HERO_JUMP;
		stateLocked = true;
	}

	/**
	 * Same as jump, plus rightward air steering. A second jump while steering left turns the hero
	 * to face right.
	 */
	public final void jumpRight() {
		if (actorState == STATE_SPRITES_HERO_JUMP) {
			if (jumpCount == 2)
				return;
			if (moveLeft) {
				moveLeft = false;
				flipX = false;
			}
			moveRight = true;
			jumpVel = HERO_JUMP_V2_Y;
			fallTick = 0;
			jumpCount++;
			return;
		}
		moveRight = true;
		flipX = false;
		jumpCount = 1;
		jumpVel = HERO_JUMP_V1_Y;
		fallTick = 0;
		actorState = STATE_SPRITES_HERO_JUMP;
		stateLocked = true;
	}

	public final void jumpLeft() {
		if (actorState == STATE_SPRITES_HERO_JUMP) {
			if (jumpCount == 2)
				return;
			if (moveRight) {
				moveRight = false;
				flipX = true;
			}
			moveLeft = true;
			jumpVel = HERO_JUMP_V2_Y;
			fallTick = 0;
			jumpCount++;
			return;
		}
		moveLeft = true;
		flipX = true;
		jumpCount = 1;
		jumpVel = HERO_JUMP_V1_Y;
		fallTick = 0;
		actorState = STATE_SPRITES_HERO_JUMP;
		stateLocked = true;
	}

	/**
	 * While jumping without left steering, each call moves the hero 4 px left at once. A new run
	 * starts only when the state is unlocked.
	 */
	public final void runLeft() {
		if (actorState == STATE_SPRITES_HERO_JUMP && moveLeft == false) {
			SetActorAX(-HERO_JMUP_MOVE_CELL);
		}
		if (stateLocked) {
			return;
		}
		isRunning = true;
		actorState = STATE_SPRITES_HERO_RUN;
		runRight = false;
		stateLocked = true;
	}

	public final void runRight() {
		if (actorState == STATE_SPRITES_HERO_JUMP && moveRight == false) {
			SetActorAX(HERO_JMUP_MOVE_CELL);
		}
		if (stateLocked) {
			return;
		}
		isRunning = true;
		actorState = STATE_SPRITES_HERO_RUN;
		runRight = true;
		stateLocked = true;
	}

	// isAttacking_A
	public final void attackA() {
		isAttacking_A = true;
		// Opens the 30-frame window that updateActor counts down before clearing the attack flags.
		attackTimer = 30;
		setState(STATE_SPRITES_HERO_ATTACK, DSpriteID.HERO_ATTACK, 1);
	}

	// isAttacking_B
	public final void attackB() {
		isAttacking_B = true;
		attackTimer = 30;
		setState(STATE_SPRITES_HERO_ATTACK, DSpriteID.HERO_COMBE_ATTACK2, 1);
	}

	// isAttacking_C
	public final void attackC() {
		isAttacking_C = true;
		attackTimer = 30;
		setState(STATE_SPRITES_HERO_ATTACK, DSpriteID.HERO_COMBE_ATTACK3, 1);
	}

	/**
	 * Uses SetAnim's default loop, so the animation repeats and animFinished stays false until
	 * another animation is set.
	 */
	public final void setState(int actorState, int animId) {
		this.actorState = actorState;
		SetAnim(animId);
		stateLocked = true;
	}

	public final void setState(int actorState, int animId, int loopCount) {
		this.actorState = actorState;
		SetAnim(animId, loopCount);
		stateLocked = true;
	}

	// 恢复主角默认状态
	public final void setIdle() {
		// Unlocking lets the next run or jump input take effect.
		stateLocked = false;
		actorState = STATE_SPRITES_HERO_STAND;
		SetAnim(STATE_SPRITES_HERO_STAND);
	}

	/**
	 * Clamps only the edge named by moveDir. Within this file, the run case sets it to 2 or 3, and
	 * its initial value 0 clamps the top.
	 */
	public void CheckMapBorderCollision() {
		if (moveDir == 0) {
			if (GetActorY() < 0) {
				SetActorPosY(0);
			}
		} else if (moveDir == 1) {
			if (GetActorY() > GLMap.getMapHeight()) {
				SetActorPosY(GLMap.getMapHeight());
			}
		} else if (moveDir == 2) {
			if (GetActorX() < 0) {
				SetActorPosX(0);

			}
		} else if (moveDir == 3) {
			if (GetActorX() > GLMap.getMapWidth()) {
				SetActorPosX(GLMap.getMapWidth());

			}
		}
	}

	/**
	 * 检测与主角的水平距离是否在一屏范围内
	 * 
	 * @return
	 */
	public final boolean isNear(cActor hero) {
		// Allows the screen width plus 32 px of horizontal distance.
		int dx = Math.abs(hero.GetActorX() - GetActorX());
		if (dx > SyvoDorConfig.screenWidth + 16 + 16) {
			return false;
		}
		return true;
	}

	/**
	 * 怪物AI更新
	 * 
	 * @param hero
	 */
	public final void updateAI(cActor hero) {

		// The monster's per-frame update. Every frame in which the hero's attack box overlaps this
		// monster costs one hp.
		SetPos(GetActorX() - GLMap.cameraX, GetActorY() - GLMap.cameraY);
		int dx;

		Gravity();

		if (attackHits(hero)) {
			this.hp--;
			if (this.hp < 0) {
				this.hp = 0;
			}

			// Pushes the monster attackKnock px in the direction the hero last ran and pops it
			// jumpPower px upward.
			if (hero.runRight) {
				SetActorAX(attackKnock);
				SetActorAY(-jumpPower);
			} else {
				SetActorAX(-attackKnock);
				SetActorAY(-jumpPower);
			}

			if (this.hp <= 0) {
				setState(STATE_SPRITES_HERO_DIE, STATE_SPRITES_HERO_DIE);
			} else {
				setState(STATE_SPRITES_HERO_ATTACK, STATE_SPRITES_HERO_BREAK, 1);
			}
		}

		dx = hero.GetActorX() - GetActorX();

		// Raw numbers are used here. State 1 switches to chasing (state 4, animation 2) when the
		// hero is within 96 px on the same row. State 6 does the same within 128 px.
		switch (actorState) {
		case 1:
			if ((Math.abs(dx) < (32 * 3) & isSameRow(hero.GetActorY(),
					GetActorY()))) {
				setState(STATE_SPRITES_HERO_BREAK, 2);
				break;
			}

			break;
		case STATE_SPRITES_HERO_JUMP:
			if (this.animFinished) {
				setState(1, 0);
			}
			break;
		case STATE_SPRITES_HERO_ATTACK:
			if (animFinished) {
				setState(1, 0);
			}
			break;
		case STATE_SPRITES_HERO_BREAK:
		{
			final int S_MOVE_SPEED = 2;// 移动速度

			// Type 10 walks 2 px per frame toward the hero and attacks within 48 px. Type 11 only
			// turns to face the hero and attacks within 80 px. An attack plays animation 3 once in
			// state 2, then returns to state 1.
			if (type == 10) {
				if (dx >= 0) {
					flipX = false;
					SetActorAX(S_MOVE_SPEED);
				}

				if (dx < 0) {
					flipX = true;
					SetActorAX(-S_MOVE_SPEED);
				}

				if ((Math.abs(dx) < (32 + 16) & isSameRow(hero.GetActorY(),
						GetActorY()))) {
					setState(STATE_SPRITES_HERO_JUMP, STATE_SPRITES_HERO_ATTACK,
							1);
					break;
				}
			} else if (type == 11) {

				if (dx >= 0) {
					flipX = false;
				}

				if (dx < 0) {
					flipX = true;
				}

				if ((Math.abs(dx) < (32 + 16 + 32) & isSameRow(hero.GetActorY(),
						GetActorY()))) {
					setState(STATE_SPRITES_HERO_JUMP, STATE_SPRITES_HERO_ATTACK,
							1);
					break;
				}
			}

		}
			break;
		case STATE_SPRITES_HERO_DIE: // 死亡状态
			// isHidden is true on multiples of 5, which makes the monster flicker. Ticks 1–4 are
			// visible and 5 is hidden. At tick 10 the counter returns to 0, which hides the
			// monster, and isDie is set.
			dieTick++;

			if (dieTick == 10) {
				dieTick = 0;
				isDie = true;
			}
			if (dieTick % 5 == 0) {
				isHidden = true;
			} else {
				isHidden = false;
			}
			break;
		case 6:
			if ((Math.abs(dx) < (32 * 4) & isSameRow(hero.GetActorY(),
					GetActorY()))) {
				setState(STATE_SPRITES_HERO_BREAK, 2);
				break;
			}
			break;
		}

		// Any finished animation unlocks the state for the next input.
		if (animFinished) {
			stateLocked = false;
		}

	}

	public final void updateScreenPos() {
		SetPos(GetActorX() - GLMap.cameraX, GetActorY() - GLMap.cameraY);
	}

	/**
	 * 检测主角和敌人的碰撞事件
	 * 
	 * @param hero
	 * @return
	 */
	public final boolean attackHits(cActor hero) {
		// Offsets the hero's attack box for its current frame and this actor's collision box by
		// their world positions. A zero-width or zero-height attack box means the frame does not
		// attack. A hit is counted when a corner of either box lies strictly inside the other, or
		// when one box spans the other horizontally while the two overlap vertically. Example:
		// attack x 10..40, y 20..24 against defense x 15..30, y 0..50 has no corner inside either
		// box but hits through the span clause. Touching edges do not count.
		int aframe = hero.sprite.getFrameID(hero.animId, hero.frameIndex);
		int fAttBox[] = hero.sprite.getAttBox(aframe, hero.flipX, hero.flipY);

		int att_x1 = hero.GetActorX() + fAttBox[0], att_y1 = hero.GetActorY()
				+ fAttBox[1], att_x2 = hero.GetActorX() + fAttBox[2], att_y2 = hero
				.GetActorY()
				+ fAttBox[3];

		if (att_x1 == att_x2 || att_y1 == att_y2) {
			return false;
		}
		aframe = this.sprite.getFrameID(this.animId, this.frameIndex);

		int fDefBox[] = this.sprite.getColBox(aframe, this.flipX, this.flipY);
		/** 被击中方 */
		int def_x1 = GetActorX() + fDefBox[0], def_y1 = GetActorY()
				+ fDefBox[1], def_x2 = GetActorX() + fDefBox[2], def_y2 = GetActorY()
				+ fDefBox[3];

		if ((att_x1 > def_x1 && att_x1 < def_x2 && att_y1 > def_y1 && att_y1 < def_y2)
				|| (att_x2 > def_x1 && att_x2 < def_x2 && att_y1 > def_y1 && att_y1 < def_y2)
				|| (att_x1 > def_x1 && att_x1 < def_x2 && att_y2 > def_y1 && att_y2 < def_y2)
				|| (att_x2 > def_x1 && att_x2 < def_x2 && att_y2 > def_y1 && att_y2 < def_y2)) {
			return true;
		} else if ((def_x1 > att_x1 && def_x1 < att_x2 && def_y1 > att_y1 && def_y1 < att_y2)
				|| (def_x2 > att_x1 && def_x2 < att_x2 && def_y1 > att_y1 && def_y1 < att_y2)
				|| (def_x1 > att_x1 && def_x1 < att_x2 && def_y2 > att_y1 && def_y2 < att_y2)
				|| (def_x2 > att_x1 && def_x2 < att_x2 && def_y2 > att_y1 && def_y2 < att_y2)) {
			return true;
		} else if ((att_x1 > def_x1 && att_x2 < def_x2 && att_y2 >= def_y1 && att_y1 <= def_y2)
				|| (att_x1 < def_x1 && att_x2 > def_x2 && att_y2 >= def_y1 && att_y1 <= def_y2)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 检测两个角色的碰撞框是否重叠
	 * 
	 * @param a1
	 * @return
	 */
	public final boolean collidesWith(cActor a1) {
		// Uses the same overlap test as attackHits, but compares the two actors' collision boxes.
		int aframe = a1.sprite.getFrameID(a1.animId, a1.frameIndex);

		int fDefBox[] = a1.sprite.getColBox(aframe, a1.flipX, a1.flipY);
		int a1_x1 = a1.GetActorX() + fDefBox[0], a1_y1 = a1.GetActorY()
				+ fDefBox[1], a1_x2 = a1.GetActorX() + fDefBox[2], a1_y2 = a1
				.GetActorY()
				+ fDefBox[3];

		if (a1_x1 == a1_x2 || a1_y1 == a1_y2) {
			return false;
		}
		aframe = this.sprite.getFrameID(this.animId, this.frameIndex);

		fDefBox = this.sprite.getColBox(aframe, this.flipX, this.flipY);
		int def_x1 = GetActorX() + fDefBox[0], def_y1 = GetActorY()
				+ fDefBox[1], def_x2 = GetActorX() + fDefBox[2], def_y2 = GetActorY()
				+ fDefBox[3];
		if ((a1_x1 > def_x1 && a1_x1 < def_x2 && a1_y1 > def_y1 && a1_y1 < def_y2)
				|| (a1_x2 > def_x1 && a1_x2 < def_x2 && a1_y1 > def_y1 && a1_y1 < def_y2)
				|| (a1_x1 > def_x1 && a1_x1 < def_x2 && a1_y2 > def_y1 && a1_y2 < def_y2)
				|| (a1_x2 > def_x1 && a1_x2 < def_x2 && a1_y2 > def_y1 && a1_y2 < def_y2)) {
			return true;
		} else if ((def_x1 > a1_x1 && def_x1 < a1_x2 && def_y1 > a1_y1 && def_y1 < a1_y2)
				|| (def_x2 > a1_x1 && def_x2 < a1_x2 && def_y1 > a1_y1 && def_y1 < a1_y2)
				|| (def_x1 > a1_x1 && def_x1 < a1_x2 && def_y2 > a1_y1 && def_y2 < a1_y2)
				|| (def_x2 > a1_x1 && def_x2 < a1_x2 && def_y2 > a1_y1 && def_y2 < a1_y2)) {
			return true;
		} else if ((a1_x1 > def_x1 && a1_x2 < def_x2 && a1_y2 >= def_y1 && a1_y1 <= def_y2)
				|| (a1_x1 < def_x1 && a1_x2 > def_x2 && a1_y2 >= def_y1 && a1_y1 <= def_y2)) {
			return true;
		} else {
			return false;
		}
		
	}

	/**
	 * 判断两个纵坐标是否在同一行
	 */
	public static boolean isSameRow(int first_y, int second_y) {
		// Counts as the same row only when the gap is strictly under 16 px: 100 and 115 match, 100
		// and 116 do not.
		return (Math.abs(first_y - second_y) < 16);
	}

	public void SetType(int type) {
		this.type = type;
	}

	public int GetType() {
		return type;
	}

	public void DrawHP(Graphics g) {
		g.setColor(226, 217, 29);
		// Multiplying before dividing keeps the integer fill exact enough. With hp 20 of 40 the
		// bar is 15 of its 30 px.
		g.fillRoundRect(posX + hpBarX, posY + hpBarY,
				hpBarWidth * hp / maxHp, hpBarHeight, 5, 5);

		g.setColor(0xFF0000);
		g.drawRoundRect(posX + hpBarX, posY + hpBarY, hpBarWidth, hpBarHeight, 5,
				5);
	}

}
