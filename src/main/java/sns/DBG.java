/*
 * Debug switches kept as interface constants; each one is false, so any branch that tests them
 * stays off.
 */
package sns;

public interface DBG {
	//Build and Project Setting
	boolean	FINAL_DEBUG				    = false;
	//测试用
	boolean bErr		                = false;
	boolean bDbgS 					    = false;
	boolean bDbgFps 					= false;
	boolean DEBUG_bMainMenu_MenuIndex   = false;
	boolean DBG_SHOW_MAP_PHY 			= false;
	boolean DBG_HERO_CUR_POSTION    	= false;
	boolean DBG_HERO_CUR_PHY        	= false;
	
	boolean DBG_ATTACK_COL_BOX      	= false;
	
	boolean IS_SKIP_LOGO_TO_GAME_PLAY   = false;
	
}
