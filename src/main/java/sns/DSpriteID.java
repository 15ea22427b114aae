/*
 * Names the sprite resource files and the animation or frame indexes used inside each one; classes
 * that implement this interface share the constants.
 */
package sns;

public interface DSpriteID 
{
	String PACK_SPRITE_0 = "/0.Jsprite";
	String PACK_SPRITE_1 = "/1.Jsprite";
	
	//英雄角色动画
	 String S_SPRITE_HERO     = "/hero.Jsprite";
	
    //怪物角色形象
	 String D_SPRITE_MONSTER_GREEN = "/Monster_Green.Jsprite";
	 String D_SPRITE_MONSTER_RED   = "/Monster_Red.Jsprite";
	
	//技能效果
	 String D_SPRITE_STRICK   = "/strike.Jsprite";
	
	//道具
	 String D_SPRITE_ITEMS   = "/items.Jsprite";
	
	 /**
	  * Each group counts from 0 inside its own sprite file, so a value only has meaning together
	  * with the file it is drawn from: green monster 0 to 5, strike 0 to 3, hero 0 to 8.
	  */
	 int MONSTER_GREEN_STAND = 0;
	 int MONSTER_GREEN_WALK = 1;
	 int MONSTER_GREEN_RUN  = 2;
	/*----------------------角色攻击-----------------------------------*/
	 int MONSTER_GREEN_ATTACK   = 3;
	 int MONSTER_GREEN_BREAK   = 4;
	/*----------------------死亡动画--------------------------------*/
	 int MONSTER_GREEN_DIE   = 5;
	
	
	/*----------------------打钉子------------------------------------*/
	 int ANIM_ID_STRIKE_NAIL_DHP         = 0;
	 int ANIM_ID_STRIKE_NAIL_DLIFE       = 1;
	 int ANIM_ID_STRIKE_ICE              = 2;
	 int ANIM_ID_STRIKE_ROKE             = 3;
	 
	/*----------------------战士初始-----------------------------------*/
	 int HERO_STAND = 0;
	/*----------------------战士移动-----------------------------------*/
	 int HERO_RUN = 1;
	/*----------------------战士跳跃-----------------------------------*/
	 int HERO_JUMP1  = 2;
	 int HERO_JUMP4  = 3;
	 int HERO_BREAK = 4;
	/*----------------------战士死亡-----------------------------------*/
	 int HERO_DEAD  = 5;
	/*----------------------战士攻击-----------------------------------*/
	 int HERO_ATTACK  = 6;
	/*----------------------战士连击-----------------------------------*/
	 int HERO_COMBE_ATTACK2  = 7;
	 int HERO_COMBE_ATTACK3  = 8;
	 
	/*----------------------头像-----------------------------------*/
	 int UI_HERO_HEAD        = 0;
	 int UI_HERO_HP          = 1;
	 int UI_HERO_LIFE        = 2;
	 
	/*----------------------道具-----------------------------------*/
	 int ITEMS_HP_FULL       = 3;
	 int ITEMS_LEVEL_UP      = 4;
	 int ITEMS_GEM           = 5;
	 int ITEMS_HP_50         = 6;
	 int ITEMS_HP_100        = 7;
	
}
