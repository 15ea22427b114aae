/*
 * Runs a whole side-scrolling action game as one canvas driven by a message-based state machine.
 * Each frame, Game_update sends MESSAGE_ENTER once after a switch, then MESSAGE_UPDATE and
 * MESSAGE_PAINT, and MESSAGE_EXIT only when a switch was requested; after that it swaps the
 * numeric state ids. game_SendMessage routes every message to one handler per state id, so the
 * logo, loading, menu, story, level play, pause, equip, craft and win screens each keep their
 * enter, input, draw and cleanup code together. Handlers share the hero, the monster, strike and
 * pickup lists, many cursor and flag fields, and images that are loaded lazily and set to null by
 * exit branches to free memory. game_SwitchState only queues a state, so a switch requested during
 * update or paint still lets that frame's paint run before the exit happens.
 */
package sns;

import SyvoDor.CSprite;
import SyvoDor.GLKey;
import SyvoDor.SyvoDorConfig;
import SyvoDor.SyvoDorCanvas;
import SyvoDor.GLMap;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Key constants, sprite and animation ids and the shared Graphics g are used without
 * qualification, so they come from the implemented interfaces or SyvoDorCanvas. Because g is
 * reachable from static helpers such as drawBox, those helpers draw to the same target as the
 * instance handlers.
 */
public class cGame extends SyvoDorCanvas implements Defines, DSpriteID, GLKey, DBG {

	/**
	 * The first four codes are the ones Game_update sends, in the order ENTER, UPDATE, PAINT and,
	 * on a switch, EXIT.
	 */
	public static final int MESSAGE_ENTER = 0;

	public static final int MESSAGE_UPDATE = 1;

	public static final int MESSAGE_PAINT = 2;

	public static final int MESSAGE_EXIT = 3;

	public static final int MESSAGE_SHOWNOTIFY = 4;

	public static final int MESSAGE_HIDENOTIFY = 5;

	/**
	 * State id that was current before the last completed switch. Game_update sets it, and it is
	 * -1 until the first switch.
	 */
	public static int game_iLastState;

	/**
	 * State id whose handler game_SendMessage calls. It starts as 0, which no handler case
	 * matches, so the first frame draws nothing until the queued switch to the logo state
	 * completes.
	 */
	public static int game_iCurrentState;

	/**
	 * Queued target state, or -1 when nothing is queued. It only takes effect at the end of
	 * Game_update.
	 */
	public static int game_iNextState;

	/**
	 * Set by game_SwitchState. It makes Game_update send MESSAGE_EXIT after the paint and then
	 * move to game_iNextState.
	 */
	public static boolean game_bExitCurrentState;

	/**
	 * When true, the next Game_update starts by sending MESSAGE_ENTER. It is cleared before that
	 * send, so each state receives ENTER exactly once per entry.
	 */
	public static boolean game_bEnterNextState;

	/**
	 * Level map for the current stage. loadMap sets it and clearLevel sets it to null, and the
	 * game paint checks for null before drawing either layer.
	 */
	public GLMap map;

	/**
	 * Player actor, kept across levels and menus. The HUD, pickups, craft and equip screens and
	 * the save record all read or write its stats, gem counts and level.
	 */
	public cActor hero = new cActor(0);

	/**
	 * HUD sprite, built once by loadUiSprite and dropped when the main menu exits.
	 */
	public CSprite uiSprite;

	/**
	 * Stage backdrop. The game paint draws it twice side by side, and the game ENTER reloads it
	 * when an exit branch has set it to null.
	 */
	public Image background;

	/**
	 * Live monsters of the current level. spawnActors fills the list from the map's script layer,
	 * and updateMonsters removes the dead ones.
	 */
	public Vector monsters = new Vector();

	/**
	 * Hazard actors spawned from the script layer. The play loop does not remove them; only
	 * clearLevel and the main menu exit empty the list.
	 */
	public Vector strikes = new Vector();

	/**
	 * Collectable actors. Each one leaves the list once it is picked up or reports dead.
	 */
	public Vector pickups = new Vector();

	public Vector spareActors = new Vector();

	/**
	 * Two shared sprites, loaded once in spawnActors from monsterSpritePaths in the same order.
	 * Index 0 is used for script tile 10 and index 1 for tile 11.
	 */
	public CSprite[] monsterSprites;

	/**
	 * Shared by every strike actor, as itemSprite is shared by every pickup. Both are loaded on
	 * the first spawnActors call and kept afterwards.
	 */
	public CSprite strikeSprite;

	public CSprite itemSprite;

	public String[] monsterSpritePaths = {D_SPRITE_MONSTER_GREEN,
			D_SPRITE_MONSTER_RED,};

	/**
	 * Current stage number, static so it survives menu visits. Stages 1 to 4 are played, and
	 * nextStage moving past 4 leads to the win screen. Starting a game from the menu resets a
	 * value above 4 to 1. The stage also selects the asset file names and the music track.
	 */
	public static int stage = 1;

	/**
	 * Paint frames spent on the win screen; at 80 the game returns to the main menu.
	 */
	public int winTimer;

	/**
	 * When true, the next game ENTER clears and reloads the level for stage and restarts its
	 * music. The game EXIT sets it unless the next state is equip (9) or pause (13), so those
	 * visits resume the same level.
	 */
	public boolean reloadPending = true;

	/**
	 * Paint frames since gameOver was set; at 80 the game returns to the main menu. Main menu
	 * ENTER resets it.
	 */
	public int endTimer;

	/**
	 * Set when cActor.getHeroLife() reaches 0. It stops input and hero updates while the game-over
	 * text is shown.
	 */
	public boolean gameOver = false;

	/**
	 * Horizontal pixel step between HUD life icons. With 10, the icons sit at x = 40, 50, 60 and
	 * so on.
	 */
	public int itemSpacing = 10;

	public Image uiBg;

	public Image uiSheet;

	public Image uiArrowSheet;

	/**
	 * Source rectangles on the UI sheets, one row per rectangle as {x, y, width, height}; columns
	 * 2 and 3 also feed layout maths. Rows are addressed by fixed index throughout, so inserting
	 * or reordering a row shifts every later use. Rows 58 to 69 are the bag icons for gems 0 to
	 * 11, and the ten-row blocks starting at 24 and 34 hold the two frame styles of
	 * drawPropertyFrame.
	 */
	public int[][] uiRegions = { 
	/*   0 */new int[] { 0x4e, 0x3d, 0x0c, 0x0c },
			/*   1 */new int[] { 0x5a, 0x3d, 0x0f, 0x0c },
			/*   2 */new int[] { 0x00, 0x00, 0x30, 0x17 },
			/*   3 */new int[] { 0x00, 0x18, 0x30, 0x18 },
			/*   4 */new int[] { 0x00, 0x30, 0x30, 0x18 },
			/*   5 */new int[] { 0x00, 0x00, 0x0f, 0x0f },
			/*   6 */new int[] { 0x0f, 0x00, 0x15, 0x0f },
			/*   7 */new int[] { 0x24, 0x00, 0x0f, 0x0f },
			/*   8 */new int[] { 0x00, 0x0f, 0x0f, 0x11 },
			/*   9 */new int[] { 0x0f, 0x0f, 0x15, 0x11 },
			/*  10 */new int[] { 0x24, 0x0f, 0x0f, 0x11 },
			/*  11 */new int[] { 0x00, 0x20, 0x12, 0x10 },
			/*  12 */new int[] { 0x21, 0x20, 0x12, 0x10 },
			/*  13 */new int[] { 0x12, 0x20, 0x0f, 0x10 },
			/*  14 */new int[] { 0x9c, 0x49, 0x0f, 0x0d },
			/*  15 */new int[] { 0x9c, 0xaf, 0x04, 0x07 },
			/*  16 */new int[] { 0xa0, 0xaf, 0x10, 0x03 },
			/*  17 */new int[] { 0xb0, 0xaf, 0x04, 0x07 },
			/*  18 */new int[] { 0x9c, 0xb6, 0x04, 0x0b },
			/*  19 */new int[] { 0xb0, 0xb6, 0x04, 0x0b },
			/*  20 */new int[] { 0x9c, 0xc1, 0x04, 0x07 },
			/*  21 */new int[] { 0xa0, 0xc5, 0x10, 0x03 },
			/*  22 */new int[] { 0xb0, 0xc1, 0x04, 0x07 },
			/*  23 */new int[] { 0x33, 0x10, 0x0f, 0x09 },
			/*  24 */new int[] { 0x85, 0x00, 0x07, 0x07 },
			/*  25 */new int[] { 0x8c, 0x00, 0x07, 0x07 },
			/*  26 */new int[] { 0x9f, 0x00, 0x07, 0x07 },
			/*  27 */new int[] { 0x85, 0x07, 0x07, 0x07 },
			/*  28 */new int[] { 0x9f, 0x0c, 0x07, 0x07 },
			/*  29 */new int[] { 0xb8, 0x10, 0x07, 0x07 },
			/*  30 */new int[] { 0xb8, 0x17, 0x07, 0x07 },
			/*  31 */new int[] { 0x85, 0x29, 0x07, 0x07 },
			/*  32 */new int[] { 0x8c, 0x29, 0x07, 0x07 },
			/*  33 */new int[] { 0xb8, 0x29, 0x07, 0x07 },
			/*  34 */new int[] { 0x4b, 0x00, 0x07, 0x07 },
			/*  35 */new int[] { 0x52, 0x00, 0x07, 0x07 },
			/*  36 */new int[] { 0x65, 0x00, 0x07, 0x07 },
			/*  37 */new int[] { 0x4b, 0x07, 0x07, 0x07 },
			/*  38 */new int[] { 0x65, 0x0c, 0x07, 0x07 },
			/*  39 */new int[] { 0x7e, 0x10, 0x07, 0x07 },
			/*  40 */new int[] { 0x7e, 0x22, 0x07, 0x07 },
			/*  41 */new int[] { 0x4b, 0x29, 0x07, 0x07 },
			/*  42 */new int[] { 0x52, 0x29, 0x07, 0x07 },
			/*  43 */new int[] { 0x7e, 0x29, 0x07, 0x07 },
			/*  44 */new int[] { 0x40, 0x10, 0x27, 0x26 },
			/*  45 */new int[] { 0x00, 0x29, 0x43, 0x39 },
			/*  46 */new int[] { 0x00, 0x00, 0x34, 0x29 },
			/*  47 */new int[] { 0x3c, 0x3c, 0x14, 0x14 },
			/*  48 */new int[] { 0x9f, 0x9f, 0x08, 0x08 },
			/*  49 */new int[] { 0xa7, 0x9f, 0x08, 0x08 },
			/*  50 */new int[] { 0x9f, 0xa7, 0x08, 0x08 },
			/*  51 */new int[] { 0xa7, 0xa7, 0x08, 0x08 },
			/*  52 */new int[] { 0x33, 0x19, 0x17, 0x11 },
			/*  53 */new int[] { 0x20, 0x29, 0x09, 0x08 },
			/*  54 */new int[] { 0x01, 0x3c, 0x13, 0x14 },
			/*  55 */new int[] { 0x14, 0x3c, 0x14, 0x14 },
			/*  56 */new int[] { 0x28, 0x3c, 0x14, 0x14 },
			/*  57 */new int[] { 0x3c, 0x28, 0x14, 0x14 },
			/*  58 */new int[] { 0x00, 0x00, 0x0c, 0x0c },
			/*  59 */new int[] { 0x0c, 0x00, 0x13, 0x13 },
			/*  60 */new int[] { 0x1f, 0x00, 0x14, 0x13 },
			/*  61 */new int[] { 0x33, 0x00, 0x13, 0x13 },
			/*  62 */new int[] { 0x00, 0x0c, 0x0c, 0x0c },
			/*  63 */new int[] { 0x0c, 0x13, 0x14, 0x11 },
			/*  64 */new int[] { 0x00, 0x18, 0x0c, 0x0c },
			/*  65 */new int[] { 0x21, 0x13, 0x10, 0x0d },
			/*  66 */new int[] { 0x31, 0x13, 0x13, 0x13 },
			/*  67 */new int[] { 0x00, 0x24, 0x0c, 0x0c },
			/*  68 */new int[] { 0x0c, 0x24, 0x10, 0x10 },
			/*  69 */new int[] { 0x1c, 0x20, 0x13, 0x13 },
			/*  70 */new int[] { 0x01, 0x29, 0x13, 0x13 },
			/*  71 */new int[] { 0x00, 0x14, 0x14, 0x14 },
			/*  72 */new int[] { 0x00, 0x00, 0x14, 0x14 },
			/*  73 */new int[] { 0x14, 0x29, 0x14, 0x13 },
			/*  74 */new int[] { 0x14, 0x14, 0x14, 0x14 },
			/*  75 */new int[] { 0x14, 0x01, 0x14, 0x13 },
			/*  76 */new int[] { 0x28, 0x28, 0x14, 0x14 },
			/*  77 */new int[] { 0x28, 0x14, 0x14, 0x14 },
			/*  78 */new int[] { 0x28, 0x00, 0x14, 0x14 },
			/*  79 */new int[] { 0x3c, 0x14, 0x14, 0x14 },
			/*  80 */new int[] { 0x3c, 0x00, 0x14, 0x14 },};

	/**
	 * Title art of the craft screen, loaded on its ENTER and freed on its EXIT. Its height sets
	 * where the craft frames start.
	 */
	public Image headerImage;

	/**
	 * Craft screen grid mode: 0 shows the equipment pieces and picks the one to upgrade, 1 shows
	 * the gem bag and picks the gem to use.
	 */
	public int craftMode;

	/**
	 * Equipment piece being upgraded, copied from cursor when cursor is 0, 1 or 2. It selects the
	 * compatibility rule, the art in the before and after frames, and the stat that applyGem
	 * raises.
	 */
	public int craftSlot;

	/**
	 * Draws the chosen piece at its current level in the before frame once the gem bag is open.
	 */
	public boolean showOriginal;

	/**
	 * Draws the chosen piece at its next level in the after frame. It is set while a compatible
	 * gem's action menu is open.
	 */
	public boolean showPreview;

	/**
	 * Draws the chosen piece at its current level in the after frame. applyGem and the close entry
	 * clear it.
	 */
	public boolean showPending;

	/**
	 * The craft action menu is open for an equipment piece (grid mode 0).
	 */
	public boolean choosingSlot;

	/**
	 * The two-entry confirm prompt is open; it takes input before anything else on the craft
	 * screen.
	 */
	public boolean confirmingCraft;

	/**
	 * The craft action menu is open for a gem (grid mode 1).
	 */
	public boolean actionMenuOpen;

	/**
	 * Description popup in the craft menu: -1 for none, 0 for equipment text from equipDescs, 1
	 * for gem text from gemData. The right soft key clears it before it closes the menu.
	 */
	public int actionIndex;

	/**
	 * Shown after choosing a gem whose count is 0. The next fire or right soft key only dismisses
	 * it.
	 */
	public boolean noGemsWarning;

	/**
	 * Shows the selected gem's icon under the arrow in the middle frame while the confirm prompt
	 * is open.
	 */
	public boolean showSelected;

	/**
	 * Top y of the equip screen's stats frame; dialogCols and dialogRows are its size in tiles. On
	 * screens narrower than 240 px the equip paint overwrites them with 11 and 6, and the fields
	 * keep those values afterwards.
	 */
	public int dialogY = 13;

	public int dialogCols = 15;

	public int dialogRows = 7;

	/**
	 * frameSheet and ringSheet are loaded by loadMenuAssets; equipSheet, gemSheet and bagSheet are
	 * loaded by the equip and craft ENTERs. gemSheet is drawn whole as the equipped badge.
	 */
	public Image frameSheet;

	public Image ringSheet;

	public Image equipSheet;

	public Image gemSheet;

	public Image bagSheet;

	/**
	 * Grid highlight index 0 to 11 in a 6 by 2 grid, with row = cursor / 6. The equip and craft
	 * screens move it in step with itemCursor, so both hold the same cell.
	 */
	public int cursor;

	/**
	 * Cell index used for data: a gemData and gemCounts row in the gem bag, or an equipment slot 0
	 * to 3 on the equip screen.
	 */
	public int itemCursor;

	/**
	 * On the equip screen, choosingAction shows the view, use and remove menu for the cell, and
	 * showingDetails shows the description. Details take input first, then the menu, then the
	 * grid.
	 */
	public boolean choosingAction;

	public boolean showingDetails;

	/**
	 * Main menu images, loaded by loadMenuAssets and freed on main menu EXIT. The game EXIT also
	 * frees them when it leaves a level.
	 */
	public Image menuBackground;

	public Image startButton;

	public Image panel;

	/**
	 * Two source rectangles {x, y, width, height} in startButton, drawn on either side of the
	 * current main menu label.
	 */
	public int[][] startButtonRegions = { 
	/*  0 */new int[] { 13, 39, 13, 11 },
	/*  1 */new int[] { 26, 39, 13, 11 }, };

	/**
	 * Menu labels. Each handler caches the array length in its count field and acts on the cursor
	 * index, so reordering a list changes what each entry does.
	 */
	public String[] mainMenu = {"进入游戏","游戏帮助","声音设置","退出游戏"};

	public String[] pauseMenu = {"继续游戏","游戏帮助","声音设置","回主菜单","退出游戏"};

	public String[] craftMenu = {"查看","合成","取消"};

	public String[] helpMenu = {"游戏简介","玩法说明","操作说明","客户与支持","回主菜单"};

	public String[] soundMenu = {"声音  开","声音  关"};

	public String[] nextMenu = {"进入下关","进入商店"};

	public String[] statLabels = {"生命","等级","经验","生命值","宝石数量"};

	public String[] equipActions = {"查看","使用","取消"};

	public String[] confirmMenu = {"合成","取消"};

	/**
	 * Confirm prompt entry: 0 for craft, 1 for cancel. It is toggled with XOR because the prompt
	 * has exactly two entries.
	 */
	public int confirmCursor;

	/**
	 * Entry counts are copied from the label arrays: loadMenuAssets does the main, help and sound
	 * menus, and each screen's ENTER does the rest. The cursor arithmetic takes a modulo by these
	 * counts, so they must be set before any key is handled.
	 */
	public int mainMenuCount;

	public int mainCursor;

	public int helpMenuCount;

	public int helpCursor;

	public int soundMenuCount;

	public int nextCursor;

	public int nextMenuCount;

	public int soundCursor;

	public int craftCursor;

	public int craftMenuCount;

	/**
	 * Story lines produced by splitLines, their count and their total pixel height. Story ENTER
	 * sets them and the scroll uses them to place and end the crawl.
	 */
	public String[] wrappedText;

	public int textLines;

	public int textHeight;

	/**
	 * Pixels the story has scrolled up; it grows by 2 per paint.
	 */
	public int scrollY;

	public int pauseMenuCount;

	public int pauseCursor;

	public int subCursor;

	public int equipActionCount;

	/**
	 * True while a level is loaded: loadLevel sets it and leaving to the main menu clears it. Help
	 * and sound use it to decide where to return.
	 */
	public boolean inGame;

	/**
	 * Help screen page: 0 is the topic list, and 1 to 4 show helpTexts[helpState - 1].
	 */
	public int helpState;

	/**
	 * Created on the first main menu visit. readData fills the hero on each menu visit, and the
	 * sound screen writes the hero back.
	 */
	public AppRecord saveRecord;

	public AppSound sound;

	/**
	 * Created by the first playMusic call and reused for every later track.
	 */
	public SoundThread soundThread;

	/**
	 * Main menu paint counter; it drives the pulsing label colour and the swaying buttons.
	 */
	public static int frame;

	/**
	 * Static initialisers run in textual order, so titleOffsetX = -45 + 0 = -45 and titleOffsetY =
	 * 125 - 95 = 30. Changing a base at run time does not move the offsets.
	 */
	public static int titleBaseX = 0;

	public static int titleBaseY = -95;

	public static int titleOffsetX = -45 + titleBaseX;

	public static int titleOffsetY = 125 + titleBaseY;

	/**
	 * Created on the first main menu ENTER, before any level can start; gem pickups draw from it.
	 */
	public Random random;

	/**
	 * Loading screen frame count. After 20 paints it queues loadNextState's target, and it is
	 * reset to 0 on exit.
	 */
	public int loadTimer;

	/**
	 * Loading screen target: 0 goes to the main menu, 1 to the story.
	 */
	public int loadNextState;

	public Image loader;

	public Image loader_num;

	/**
	 * Logo images, loaded on logo ENTER and dropped on its EXIT and on the loading ENTER.
	 */
	public Image[] logos;

	/**
	 * Logo frame counter, clamped at 100 when the logo sequence ends.
	 */
	public int logoTimer;
	public static final int NUM_OBJECT_ROTE_COUNT = 10;
	public static final int TRANSFORM_START_X = SyvoDorConfig.screenWidth >> 1;
	public static final int TRANSFORM_START_Y = (SyvoDorConfig.screenHeight >> 1) + 180;
	public static final int TRANSFORM_START_R = 110;
	/**
	 * Cosine lookup that Cos reads at indices 0 to 255, one entry per 360/256 of a degree. It must
	 * be filled before Cos or Sin run.
	 */
	public static int[] sinTable;
	/**
	 * Floating effect actors shared by all levels. Pickups add to the list, and the game paint
	 * updates, draws and removes them.
	 */
	public static Vector particles = new Vector();
	private static final int SCREEN_W = SyvoDorConfig.screenWidth;

	/**
	 * Each '\n' marks a line break for splitLines, and the story's scroll length follows the
	 * resulting line count.
	 */
	public String storyText = "在遥远的古代,上古邪\n神妖魔之王一直是人类\n的大敌,与人类之间的\n战争持续了千年.直到\n继承烈炎圣剑的勇者亚\n尔斯兰彻底击败了妖魔\n之王,并将其封印.然\n而妖魔王被封印了40\n年之后,随着封印力量\n的减弱,妖魔一族也可\n以蠢蠢欲动,妖魔之王\n挣脱禁锢的时刻即将到\n来.而继承了剑圣血脉\n的少年勇,则重新拿起\n圣剑踏上了讨魔之路,\n为了人类的未来与祖先\n的荣耀,少年的征程\n由此开始.\n";

	public String[][] helpTexts = {
			{"游戏简介", "这是一款带有成长系统的动作", "过关游戏.玩家在游戏中需要",
					"灵活运用长剑和弓箭来应对不", "同的战斗,并且在必要的时候",
					"发动强大的变身来迅速解决战", "斗.游戏过程中主角还可以获",
					"各种道具装备,并且可以对", "装备进行改造获得更强能力."},
			{"装甲改造", "装甲由头盔,胸甲,护脚", "三部分组成.每个装备都可以",
					"获得三次强化机会.每次改造", "都可以提高装备属性并改变装",
					"备外形.玩家可以在过关后的", "改造商店中通过关卡中掉落的 ",
					"宝石来对其进行强化,不同的", "宝石带来的强化效果也有不同.",
					"部分宝石说明:", "蓝水晶:减少蓄力时间", "铁矿石:增加耐力",
					"炽火石:增加攻击力", "雄鹰之翼:增加跳跃力"},
			{"游戏操作", "移动操作:", "向左移动:导航键左/数字4", "向右移动:导航键右/数字6",
					"向上移动:导航键上/数字2", "向下移动:导航键下/数字8", "攻击:确认键/数字5",
					"右软键:系统菜单", "左软键:道具"},
			{"晨光游戏独家发行", "publisher.example", "客服电话：", "010-00000000", "客服信箱：",
					"support@publisher.example"}};

	/**
	 * Equipment descriptions: row 0 is clothes, 1 the hat, 2 the boots and 3 the fourth slot,
	 * matching the equipment slot index. drawDesc prints every string of a row.
	 */
	public String[][] equipDescs = {
			{"衣服", "用铁矿石升级为", "坚韧之躯", "用炽火石 升级为", "穿刺之躯"},
			{"布帽", "用蓝水晶升级为", "敏锐之颅", "用炽火石 升级为", "怨恨之颅"},
			{"布靴", "用翼之石升级为", "稳定之靴"},
			{"水精灵", "每隔8秒发动", "增加10点生命"}};

	/**
	 * Each row is {name, effect, family code, level}. The row index is the gem index 0..11, shared
	 * with hero.gemCounts and with the bag icon uiRegions[58 + index]. Columns 2 and 3 are
	 * compared as strings, so they must stay plain decimal text with no spaces.
	 */
	public String[][] gemData = {
			{"微小的蓝水晶", "可使蓄力时间-1", "0", "0"},
			{"大型的蓝水晶", "可使蓄力时间-2", "0", "4"},
			{"无暇的蓝水晶", "可使蓄力时间-3", "0", "8"},
			{"善变的炽火石", "可使攻击力+2", "2", "0"},
			{"恒定的炽火石", "可使攻击力+3", "2", "4"},
			{"裂变的炽火石", "可使攻击力+3", "2", "8"},
			{"不纯的铁矿石", "可使耐力+3", "1", "0"},
			{"熔炼的铁矿石", "可使耐力+4", "1", "4"},
			{"精炼的铁矿石", "可使耐力+5", "1", "8"},
			{"雄鹰之翼", "可使移动跃能力+1", "3", "0"},
			{"天使之翼", "可使移动跃能力+2", "3", "4"},
			{"凤凰之翼", "可使移动跃能力+3", "3", "8"}};

	/**
	 * Clears the queue and forces an ENTER on the next frame. The constructor then queues state 2
	 * while game_iCurrentState is still 0. The first Game_update therefore sends ENTER, UPDATE,
	 * PAINT and EXIT to state 0, which no handler takes, and only then becomes the logo state.
	 */
	public static void game_InitStateMachine() {
		game_iLastState = -1;
		game_iNextState = -1;
		game_bExitCurrentState = false;
		game_bEnterNextState = true;
	}

	/**
	 * Only records the target; Game_update performs the switch after this frame's paint, and a
	 * second call in the same frame replaces the first target. The parameter hides the static
	 * field, hence the class-qualified assignment.
	 */
	public static void game_SwitchState(int game_iNextState) {
		cGame.game_iNextState = game_iNextState;
		game_bExitCurrentState = true;
	}

	/**
	 * Starts the state machine with the logo screen queued, and creates the sound player before
	 * any handler can call playMusic.
	 */
	public cGame(Object appInstance, Object addInfo) {
		super(appInstance, addInfo);
		game_InitStateMachine();
		game_SwitchState(2);
		sound = new AppSound();
	}

	/**
	 * Plays a track of AppSound.tracks on a thread of its own.
	 */
	public void playMusic(int track, boolean loop) {
		// The first call starts the thread with this track. Later calls hand the new track to the
		// existing thread instead of starting another one.
		if (soundThread == null) {
			soundThread = new SoundThread(sound, track, loop);
		} else {
			soundThread.play(track, loop);
		}
	}

	/**
	 * Routes one message to the current state's handler. Ids 2 logo, 4 loading, 6 main menu, 9
	 * equip, 11 sound, 12 story, 13 pause, 14 level play, 16 help, 18 win, 19 craft and 20
	 * next-stage menu have full handlers. Ids 1, 7, 8 and 15 only react to EXIT, and any other id
	 * ignores every message.
	 */
	public void game_SendMessage(int msg) throws Exception {
		switch (game_iCurrentState) {
		case 1:
			exitPlayState(msg);
			break;
		case 2:
			updateLogo(msg);
			break;
		case 4:
			updateLoading(msg);
			break;
		case 6:
			updateMainMenu(msg);
			break;
		case 7:
			exitHelpState(msg);
			break;
		case 8:
			exitIdleState(msg);
			break;
		case 9:
			updateEquip(msg);
			break;
		case 11:
			updateSoundMenu(msg);
			break;
		case 12:
			updateStory(msg);
			break;
		case 13:
			updatePauseMenu(msg);
			break;
		case 14:
			updateGame(msg);
			break;
		case 15:
			exitDialogState(msg);
			break;
		case 16:
			updateHelp(msg);
			break;
		case 18:
			updateWin(msg);
			break;
		case 19:
			updateCraft(msg);
			break;
		case 20:
			updateNextMenu(msg);
			break;
		}
	}

	/**
	 * Advances stage. For stages up to 4 it loads the new stage, clears it, loads it again and
	 * queues the next-stage menu. Past 4 it queues the win screen and clears the level, leaving
	 * map null, which the paint's map checks allow for. The switch is queued, so the game paint
	 * that called this still finishes first.
	 */
	public final void nextStage() {
		stage++;
		if (stage <= 4) {
			loadLevel();
			game_SwitchState(20);
			clearLevel();
			loadLevel();
		} else {
			game_SwitchState(18);
			clearLevel();
		}
	}

	/**
	 * Drops the level's map, backdrop and actor lists, but keeps the hero, the shared sprites and
	 * particles. The garbage collection hint and the 50 ms pause give the VM a chance to reclaim
	 * memory before the next load; most exit branches repeat that pair.
	 */
	public final void clearLevel() {
		background = null;
		map = null;
		monsters.removeAllElements();
		strikes.removeAllElements();
		pickups.removeAllElements();
		spareActors.removeAllElements();
		System.gc();
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: loadMap sets the map and camera that placeHero needs for the hero's screen
	 * position, and spawnActors reads the script layer of the map just loaded. It ends by marking
	 * a level as loaded for the menus.
	 */
	public final void loadLevel() {
		loadMap();
		placeHero();
		spawnActors();
		loadUiSprite();
		setGameFlag(true);
	}

	/**
	 * Win screen: a black frame with centred text for 80 paints, then back to the main menu with
	 * inGame cleared.
	 */
	private void updateWin(int msg) {
		if (msg == MESSAGE_ENTER) {
			winTimer = 0;
			playMusic(5, false);
		}
		if (msg == MESSAGE_PAINT) {
			winTimer++;
			if (80 == winTimer) {
				setGameFlag(false);
				game_SwitchState(6);
			}
			fillScreen(0, g);
			g.setColor( 0xffffff);
			g.drawString("游戏通关!", SyvoDorConfig.screenWidthD2,
					SyvoDorConfig.screenHeightD2,
					Graphics.HCENTER | Graphics.BASELINE);
		}
		if (msg == MESSAGE_EXIT) {
			System.gc();
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Level play state. ENTER reloads the stage only when reloadPending is set; otherwise it
	 * reuses the running level after pause or equip. UPDATE turns held and pressed keys into hero
	 * actions, PAINT updates and draws the world back to front, and EXIT decides whether the level
	 * survives.
	 */
	private void updateGame(int msg) throws Exception {
		if (msg == MESSAGE_ENTER) {
			if (reloadPending) {
				clearLevel();
				loadLevel();
				playMusic(stage, true);
			}
			reloadPending = false;
			// Pause and equip exits set background to null without clearing the level, so it is
			// reloaded here by stage, for example '/screenbg03.png' on stage 3.
			if (null == background) {
				background = Image.createImage("/screenbg0" + stage + ".png");
			}
		}
		if (msg == MESSAGE_UPDATE) {
			if (gameOver) {
				return;
			}
			// IsAnyKeyDown reports the key held now, so running repeats every frame the key stays
			// down, while WasAnyKeyPressed below acts once per press.
			int held = IsAnyKeyDown();

			if (held == KEY_LEFT) {
				hero.runLeft();
			} else if (held == KEY_RIGHT)

			{
				hero.runRight();
			}
			// -1 from IsAnyKeyDown means no key is held, which clears the hero's isRunning flag.
			if (held == -1) {
				hero.isRunning = false;
			}
			int key = WasAnyKeyPressed();

			// The three checks are independent, so more than one of attackA, attackB and attackC
			// can run in the same frame if the flags allow it. Nothing runs while the hero jumps.
			if (key == KEY_FIRE) {
				if (hero.actorState != hero.STATE_SPRITES_HERO_JUMP) {
					if (!hero.isAttacking_B && !hero.isAttacking_C && hero.m_bIdle) {
						hero.attackA();
					}
					if (!hero.isAttacking_A && !hero.isAttacking_C && hero.isAttacking_Comb_1) {
						hero.attackB();
					}
					if (!hero.isAttacking_B && !hero.isAttacking_A && hero.isAttacking_Comb_2) {
						hero.attackC();
					}
				}
			}
			if (key == KEY_UP) {
				hero.jump();
			}
			// Digit keys 1 and 3 jump diagonally to the left and right.
			if (key == KEY_DIGIT0 + 1) {
				hero.jumpLeft();
			}
			if (key == KEY_DIGIT0 + 3) {
				hero.jumpRight();
			}
			// The right soft key opens the pause menu and the left one the equip screen. Both keep
			// the level loaded (see the EXIT branch).
			if (key == KEY_RIGHT_SOFTKEY) {
				game_SwitchState(13);
			} else if (key == KEY_LEFT_SOFTKEY) {
				game_SwitchState(9);
			}
		}
		if (msg == MESSAGE_PAINT) {
			fillScreen(0, g);
			// The backdrop is drawn at x = 0 and again mirrored at x = its width. That gives a
			// backdrop two images wide that does not scroll with the camera.
			DrawImage(background, 0, 0, 0);
			DrawRegion(background, 0, 0,
					(background.getWidth()), (background.getHeight()),
					Sprite.TRANS_MIRROR, (background.getWidth()), 0, 0);
			WasAnyKeyPressed();
			// The camera follows the hero before anything is drawn, so map layers and actors use
			// this frame's camera.
			GLMap.UpdateCammer(hero);

			if (map != null) {
				// Layer 0 goes under the actors and layer 1 over them; the hero, monsters, strikes
				// and pickups are updated and drawn in between.
				map.drawLayer(g, -GLMap.cameraX, -GLMap.cameraY, 0);
			}
			updateHero();
			updateMonsters();
			updateStrikes();
			updatePickups();
			if (map != null) {
				map.drawLayer(g, -GLMap.cameraX, -GLMap.cameraY, 1);
			}
			// Each particle updates before it is drawn; one whose update returns true is removed
			// instead of drawn.
			for (int p = 0; p < particles.size(); p++) {
				cParticle particle = (cParticle) particles.elementAt(p);
				if (particle.update()) {
					particles.removeElementAt(p);
				} else {
					particle.draw(g, GLMap.cameraX, GLMap.cameraY);
				}
			}
			drawHud(g);
			// The game-over text is drawn on each paint while endTimer counts up to 80.
			if (gameOver) {
				endTimer++;
				g.setColor(0xff0000);
				g.drawString("游戏结束!", SyvoDorConfig.screenWidthD2,
						SyvoDorConfig.screenHeightD2,
						Graphics.HCENTER | Graphics.BASELINE);
				if (80 == endTimer) {
					setGameFlag(false);
					game_SwitchState(6);
				}
			}
		}
		if (msg == MESSAGE_EXIT) {
			// Equip (9) and pause (13) keep the level. Any other target marks the level for reload
			// and frees the menu and level images held here.
			if (game_iNextState != 9 && game_iNextState != 13) {
				reloadPending = true;
				menuBackground = null;
				startButton = null;
				panel = null;
				uiSheet = null;
				uiBg = null;
				panel = null;
				background = null;
				System.gc();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				reloadPending = false;
			}
		}
	}

	/**
	 * The hero moving within 10 px of the map's right edge advances the stage. Otherwise
	 * cActor.getHeroLife() reaching 0 ends the game.
	 */
	public final void updateHero() {
		if (gameOver) {
			return;
		}
		// Actor logic runs before the sprite update and drawing. The stage-exit test comes before
		// the life test, so reaching the edge on the same frame the last life is lost still
		// advances the stage.
		hero.updateActor();
		hero.Update();
		hero.drawIfVisible();
		if (hero.GetActorX() > GLMap.getMapWidth() - 10) {
			nextStage();
		} else if (cActor.getHeroLife() == 0) {
			gameOver = true;
		}
	}

	/**
	 * Dead monsters are removed in place, and i-- keeps the element shifted into slot i from being
	 * skipped. Only monsters for which isNear(hero) holds run AI, animate, draw and get checked
	 * against the hero; the rest stay frozen and undrawn.
	 */
	public final void updateMonsters() {
		for (int i = 0; i < monsters.size(); i++) {
			if (((cActor) monsters.elementAt(i)).isDead()) {
				monsters.removeElementAt(i--);
			} else if (((cActor) monsters.elementAt(i)).isNear(hero)) {
				((cActor) monsters.elementAt(i)).updateAI(hero);
				((cActor) monsters.elementAt(i)).drawActor();
				((cActor) monsters.elementAt(i)).Update();
				// BreakActor is called on the hero, with the monster and the hero itself as
				// arguments.
				hero.BreakActor((cActor) monsters.elementAt(i), hero);
			}
		}
	}

	/**
	 * This loop removes no strikes. Each strike near the hero is drawn and tested against the hero
	 * and against every monster in the list, near or not.
	 */
	public final void updateStrikes() {
		for (int i = 0; i < strikes.size(); i++) {
			if (((cActor) strikes.elementAt(i)).isNear(hero)) {
				((cActor) strikes.elementAt(i)).updateScreenPos();
				((cActor) strikes.elementAt(i)).drawActor();
				((cActor) strikes.elementAt(i)).Update();
				hero.BreakActor((cActor) strikes.elementAt(i), hero);
				for (int j = 0; j < monsters.size(); j++) {
					cActor monster = (cActor) monsters.elementAt(j);
					monster
							.BreakActor((cActor) strikes.elementAt(i), monster);
				}
			}
		}
	}

	/**
	 * A pickup with isDead() false stays in the list until isNear(hero) and TouchItems both succeed.
	 * It is then applied and removed. A pickup with isDead() true is removed directly.
	 */
	public final void updatePickups() {
		for (int i = 0; i < pickups.size(); i++) {
			if (!((cActor) pickups.elementAt(i)).isDead()) {
				if (!((cActor) pickups.elementAt(i)).isNear(hero)) {
					continue;
				}
				((cActor) pickups.elementAt(i)).updateScreenPos();
				((cActor) pickups.elementAt(i)).drawActor();
				((cActor) pickups.elementAt(i)).Update();
				if (!hero.TouchItems((cActor) pickups.elementAt(i))) {
					continue;
				}
				cActor actor = (cActor) pickups.elementAt(i);
				// Type codes 30 to 34 are the pickup tile values assigned in spawnActors; a pickup
				// of any other code is removed with no effect.
				final int type = actor.GetType();
				switch (type) {
				case 30:
					// This pickup sets hp to 2 outright rather than adding to it.
					hero.hp = 2;
					particles.addElement(new cParticle(0, actor
							.GetActorX(), actor.GetActorY(), "-HP -50"));
					break;
				case 31:
					hero.exp += 50;
					// Only exp strictly above nextLevelExp levels up; an exactly equal value does
					// not.
					if (hero.exp > hero.nextLevelExp) {
						hero.level++;
						hero.exp = 0;
						// Leftover points are discarded and the next threshold is 30 * (level + 1).
						// With level becoming 2 it is 90.
						hero.nextLevelExp = 30 * (hero.level + 1);
					}
					particles.addElement(new cParticle(-1, actor
							.GetActorX(), actor.GetActorY(), "+EXP 50"));
					break;
				case 32:
					// nextInt can be negative, so >>> 1 clears the sign bit before % 12 picks one
					// of the twelve gemData rows. For example, -2 >>> 1 = 2147483647, and
					// 2147483647 % 12 = 7.
					int gem = ((random.nextInt()) >>> 1) % 12;
					hero.gemCounts[gem]++;
					particles.addElement(new cParticle(0, actor
							.GetActorX(), actor.GetActorY(), "+宝石 "));
					break;
				case 33:
					// At or above hero.maxHp the value is set to hero.maxHp instead of increased.
					if (hero.hp < hero.maxHp) {
						hero.hp = Math.min(hero.hp + 2, hero.maxHp);
						particles.addElement(new cParticle(0, actor
								.GetActorX(), actor.GetActorY(), "+HP 50"));
					} else {
						hero.hp = hero.maxHp;
						particles.addElement(new cParticle(0, actor
								.GetActorX(), actor.GetActorY(), "+HP 50"));
					}
					break;
				case 34:
					if (hero.hp < hero.maxHp) {
						// Adds 5 capped at maxHp; at or above maxHp the value is set back to
						// maxHp.
						hero.hp = Math.min(hero.hp + 5, hero.maxHp);
						particles.addElement(new cParticle(0, actor
								.GetActorX(), actor.GetActorY(), "+HP 100"));
					} else {
						hero.hp = hero.maxHp;
						particles.addElement(new cParticle(0, actor
								.GetActorX(), actor.GetActorY(), "+HP 100"));
					}
					break;
				}
			}
			// Both touched pickups and dead ones reach this line. i-- keeps the loop on the
			// element that shifts into slot i.
			pickups.removeElementAt(i--);
		}
	}

	/**
	 * The bar's clip width is 35 + 30 * hp / maxHp, so hp = 5 and maxHp = 10 reveals 50 px.
	 * hero.maxHp must not be 0.
	 */
	public final void drawHud(Graphics g) {
		g.setClip(0, 0, 35 + 30 * hero.hp / hero.maxHp, 33);
		uiSprite.draw(g, 0x23, 13, false, false, UI_HERO_HP);
		// Restores a full-screen clip so later drawing is not cut to the bar's width.
		g.setClip(0, 0, SyvoDorConfig.screenWidth, SyvoDorConfig.screenHeight);
		uiSprite.draw(g, 0, 0, false, false, UI_HERO_HEAD);
		// One icon per unit of cActor.getHeroLife(), spaced itemSpacing px apart.
		for (int i = 0; i < cActor.getHeroLife(); i++) {
			uiSprite.draw(g, 40 + i * itemSpacing, 30, false, false, UI_HERO_LIFE);
		}
	}

	/**
	 * Help state: page 0 is a topic menu and pages 1 to 4 show text. Opening help during a level
	 * jumps straight to the controls page, and there the right soft key returns to pause rather
	 * than to the topic list.
	 */
	private void updateHelp(int msg) {
		if (msg == MESSAGE_ENTER) {
			if (inGame) {
				setHelpState(3);
			}
		}
		if (msg == MESSAGE_UPDATE) {
			int key = WasAnyKeyPressed();
			switch (helpState) {
			case 0:
				switch (key) {
				case KEY_UP:
				case KEY_DIGIT0 + 2:
					// Adding count - 1 before the modulo keeps the result non-negative. From 0
					// with five topics, (0 + 4) % 5 = 4 wraps to the last entry.
					helpCursor = (helpCursor + helpMenuCount - 1)
							% helpMenuCount;
					break;
				case KEY_DOWN:
				case KEY_DIGIT0 + 8:
					helpCursor = (helpCursor + 1) % helpMenuCount;
					break;
				case KEY_FIRE:
				case KEY_LEFT_SOFTKEY:
					switch (helpCursor) {
					case 0:
						setHelpState(1);
						break;
					case 1:
						setHelpState(2);
						break;
					case 2:
						setHelpState(3);
						break;
					case 3:
						setHelpState(4);
						break;
					case 4:
						game_SwitchState(6);
						break;
					}
					break;
				case KEY_RIGHT_SOFTKEY:
					game_SwitchState(6);
					break;
				}
				break;
			default:
				if (key == KEY_RIGHT_SOFTKEY) {
					if (inGame) {
						game_SwitchState(13);
					} else {
						setHelpState(0);
					}
				}
				break;
			}
		}
		if (msg == MESSAGE_PAINT) {
			// Arrows are drawn only on the topic list.
			drawMenuUI(helpState == 0 ? 0 : -1);
			switch (helpState) {	
			case 0:
				drawBgFrame(0, 7, 10, true);
				drawUIPanel(helpMenuCount, helpMenu, helpCursor);
				break;
			case 1: {
				drawBgFrame(0, 9, 12, true);
				// Lines are centred as a block: top = (screenHeight - length * fontHeight) / 2.
				// With 9 lines, a 12 px font and a 320 px screen, the first line starts at y =
				// 106.
				int length = helpTexts[0].length;
				SetColor(0xffffff);
				for (int line = 0; line < length; line++) {
					DrawString(helpTexts[0][line], SyvoDorConfig.screenWidthD2,
							(SyvoDorConfig.screenHeight - length
									* SyvoDorConfig.FONT_SMALL_HEIGHT)
									/ 2 + line
									* SyvoDorConfig.FONT_SMALL_HEIGHT,
							SyvoDorConfig.HCENTERTOP);
				}
			}
				break;
			case 2: {
				drawBgFrame(0, 9, 12, true);
				int length = helpTexts[1].length;
				for (int line = 0; line < length; line++) {
					if (line == 0 || line == 9) {
						SetColor(0xfff000);
					} else {
						SetColor(0xffffff);
					}
					DrawString(helpTexts[1][line], SyvoDorConfig.screenWidthD2,
							(SyvoDorConfig.screenHeight - length
									* SyvoDorConfig.FONT_SMALL_HEIGHT)
									/ 2 + line
									* SyvoDorConfig.FONT_SMALL_HEIGHT,
							SyvoDorConfig.HCENTERTOP);
				}
			}
				break;
			case 3: {
				drawBgFrame(0, 9, 12, true);
				int length = helpTexts[2].length;
				SetColor(0xffffff);
				for (int line = 0; line < length; line++) {
					DrawString(helpTexts[2][line], SyvoDorConfig.screenWidthD2,
							(SyvoDorConfig.screenHeight - length
									* SyvoDorConfig.FONT_SMALL_HEIGHT)
									/ 2 + line
									* SyvoDorConfig.FONT_SMALL_HEIGHT,
							SyvoDorConfig.HCENTERTOP);
				}
			}
				break;
			case 4: {
				drawBgFrame(0, 9, 12, true);
				int length = helpTexts[3].length;
				SetColor(0xffffff);
				for (int line = 0; line < length; line++) {
					DrawString(helpTexts[3][line], SyvoDorConfig.screenWidthD2,
							(SyvoDorConfig.screenHeight - length
									* SyvoDorConfig.FONT_SMALL_HEIGHT)
									/ 2 + line
									* SyvoDorConfig.FONT_SMALL_HEIGHT,
							SyvoDorConfig.HCENTERTOP);
				}
			}
				break;
			}
		}
		if (msg == MESSAGE_EXIT) {
			// Leaving help resets it to the topic list at entry 0.
			helpCursor = 0;
			helpState = 0;
			System.gc();

			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shared menu background: the backdrop plus its mirrored copy to the right, then the two
	 * bottom-corner soft-key graphics. mode -1 adds no arrows; any other value adds the left arrow
	 * from row 2, and 0 or 1 also adds a right arrow from row 3 or row 4. uiBg, uiArrowSheet and
	 * uiSheet must already be loaded.
	 */
	public void drawMenuUI(int mode) {
		fillScreen(0, g);
		DrawImage(uiBg, 0, 0, 0);
		DrawRegion(uiBg, 0, 0, uiBg.getWidth(), uiBg.getHeight(),
				Sprite.TRANS_MIRROR, uiBg.getWidth(), 0, 0);
		if (mode != -1) {
			drawClipImage(uiArrowSheet, SyvoDorConfig.screenWidthD2
					- uiRegions[2][2], uiRegions[2][3], uiRegions[2][0],
					uiRegions[2][1], uiRegions[2][2], uiRegions[2][3],
					SyvoDorConfig.LEFTOP);
		}
		switch (mode) {
		case 0:
			drawClipImage(uiArrowSheet, SyvoDorConfig.screenWidthD2,
					uiRegions[3][3], uiRegions[3][0], uiRegions[3][1],
					uiRegions[3][2], uiRegions[3][3], SyvoDorConfig.LEFTOP);
			break;
		case 1:
			drawClipImage(uiArrowSheet, SyvoDorConfig.screenWidthD2,
					uiRegions[4][3], uiRegions[4][0], uiRegions[4][1],
					uiRegions[4][2], uiRegions[4][3], SyvoDorConfig.LEFTOP);
			break;
		}
		drawClipImage(uiSheet, 0, SyvoDorConfig.screenHeight - uiRegions[0][3],
				uiRegions[0][0], uiRegions[0][1], uiRegions[0][2],
				uiRegions[0][3], SyvoDorConfig.LEFTOP);
		drawClipImage(uiSheet, SyvoDorConfig.screenWidth - uiRegions[1][2],
				SyvoDorConfig.screenHeight - uiRegions[1][3], uiRegions[1][0],
				uiRegions[1][1], uiRegions[1][2], uiRegions[1][3],
				SyvoDorConfig.LEFTOP);
	}

	public void drawBgFrame(final int y, final int cols, final int rows,
			final boolean fill) {
		SetColor(0x3e242f);
	}

	public void drawUIPanel(int count, String[] labels, int selected) {

		int height = panel.getHeight();	
		// Rows are spaced height + 5 apart and anchored at their centres, so the block is centred
		// by subtracting (count - 1) row spacings. With 4 rows 30 px high on a 320 px screen,
		// startY = (320 - 105) >> 1 = 107, and the rows sit at 107, 142, 177 and 212.
		int startY = (SyvoDorConfig.screenHeight - (height * (count - 1) + (count - 1) * 5)) >> 1;

		for (int idx = 0; idx < count; idx++) {
			DrawImage(panel, SyvoDorConfig.screenWidthD2, startY
					+ idx * height + idx * 5, SyvoDorConfig.HVENTER);
		}

		// Labels follow labels.length while panels follow count, so the two must match. Each label
		// is raised half a font height so it sits centred on its panel, and the selected label is
		// drawn in white.
		int length = labels.length;
		SetColor(0xff0000);
		for (int idx = 0; idx < length; idx++) {
			if (selected == idx) {
				drawStrokeString(labels[idx], SyvoDorConfig.screenWidthD2,
						startY + idx * height + idx * 5 - SyvoDorConfig.FONT_SMALL_HEIGHT / 2, 0x875444, 0xffffff,
						SyvoDorConfig.HCENTERTOP);
			} else {
				drawStrokeString(labels[idx], SyvoDorConfig.screenWidthD2,
						startY + idx * height + idx * 5 - SyvoDorConfig.FONT_SMALL_HEIGHT / 2, 0x875444, 0xffdb8c,
						SyvoDorConfig.HCENTERTOP);
			}
		}

		// The pointer sits on the selected row, just inside the panel's right edge.
		drawClipImage(uiSheet, SyvoDorConfig.screenWidthD2 + (panel.getWidth() / 2)
				- uiRegions[14][2], startY
				+ selected * height + selected * 5, uiRegions[14][0],
				uiRegions[14][1], uiRegions[14][2], uiRegions[14][3],
				SyvoDorConfig.LEFTOP);
	}

	/**
	 * Tiled frame with a corner, cols - 2 edge tiles and a corner across, and rows - 2 side tiles
	 * down. It is centred horizontally and filled 3 px in from its edges. Its position and height
	 * match getDialogueFrameX and getDialogueFrameHieght for the same cols and rows.
	 */
	public void drawDialogFrame(final int top, final int cols, final int rows) {
		final int x = (SyvoDorConfig.screenWidth - (uiRegions[15][2] * 2 + ((cols - 2) * uiRegions[16][2]))) >> 1;	
		final int y = top;
		SetColor(0xffdb8c);
		FillRect(x + 3, y + 3, uiRegions[15][2] * 2 + ((cols - 2) * uiRegions[16][2]) - 6,
				uiRegions[15][3] * 2 + ((rows - 2) * uiRegions[18][3]) - 6);
		drawClipImage(uiSheet, x, y, uiRegions[15][0], uiRegions[15][1],
				uiRegions[15][2], uiRegions[15][3], SyvoDorConfig.LEFTOP);
		for (int idx = 0; idx < cols - 2; idx++) {
			drawClipImage(uiSheet, x + uiRegions[15][2] + idx
					* uiRegions[16][2], y, uiRegions[16][0],
					uiRegions[16][1], uiRegions[16][2], uiRegions[16][3],
					SyvoDorConfig.LEFTOP);
		}
		drawClipImage(uiSheet, x + uiRegions[15][2] + (cols - 2)
				* uiRegions[16][2], y, uiRegions[17][0], uiRegions[17][1],
				uiRegions[17][2], uiRegions[17][3], SyvoDorConfig.LEFTOP);
		for (int idx = 0; idx < rows - 2; idx++) {
			drawClipImage(uiSheet, x, y + idx * uiRegions[18][3]
					+ uiRegions[15][3], uiRegions[18][0], uiRegions[18][1],
					uiRegions[18][2], uiRegions[18][3], SyvoDorConfig.LEFTOP);
		}
		for (int idx = 0; idx < rows - 2; idx++) {
			drawClipImage(uiSheet, x + uiRegions[15][2] + (cols - 2)
					* uiRegions[16][2], y + idx * uiRegions[19][3]
					+ uiRegions[15][3], uiRegions[19][0], uiRegions[19][1],
					uiRegions[19][2], uiRegions[19][3], SyvoDorConfig.LEFTOP);
		}
		drawClipImage(uiSheet, x + uiRegions[15][2] + (cols - 2)
				* uiRegions[16][2], y + (rows - 1) * uiRegions[18][3] - 4,
				uiRegions[22][0], uiRegions[22][1], uiRegions[22][2],
				uiRegions[22][3], SyvoDorConfig.LEFTOP);
		for (int idx = 0; idx < cols - 2; idx++) {
			drawClipImage(uiSheet, x + uiRegions[20][2] + idx
					* uiRegions[21][2], y + (rows - 1) * uiRegions[18][3],
					uiRegions[21][0], uiRegions[21][1], uiRegions[21][2],
					uiRegions[21][3], SyvoDorConfig.LEFTOP);
		}
		drawClipImage(uiSheet, x, y + (rows - 1) * uiRegions[18][3] - 6,
				uiRegions[23][0], uiRegions[23][1], uiRegions[23][2],
				uiRegions[23][3], SyvoDorConfig.LEFTOP);
	}

	public int getDialogueFrameHieght(final int rows) {
		// Two corner heights plus rows - 2 side tiles.
		return uiRegions[15][3] * 2 + ((rows - 2) * uiRegions[18][3]);
	}

	public int getDialogueFrameX(final int cols) {
		// Left x that centres a frame of width 2 * cornerWidth + (cols - 2) * edgeWidth.
		return (SyvoDorConfig.screenWidth - (uiRegions[15][2] * 2 + ((cols - 2) * uiRegions[16][2]))) >> 1;
	}

	/**
	 * Square-tile frame of cols by rows cells, each uiRegions[24][2] px wide. type 0 or 1 picks
	 * the row block starting at 24 or 34 for the tile art, plus a fill colour; a larger type
	 * prints a message and draws nothing. Corners and edges are drawn over the fill in four
	 * passes.
	 */
	public void drawPropertyFrame(int left, int top, int cols, int rows,
			final int type, boolean centered) {

		if (type > 1) {
			System.out.println("--------------nType过大;nType<=1----------------");
			return;
		}

		int x0 = left;
		final int y0 = top;
		final int cell = uiRegions[24][2];

		if (centered) {
			// A shift binds more loosely than a minus, so this is (left - cols * cell) >> 1.
			// Callers pass screenWidth as left to centre the frame; for example, (240 - 9 * 7) >>
			// 1 = 88 for nine 7 px cells.
			x0 = left - (uiRegions[24][2] * cols) >> 1;
		}

		if (type == 0) {
			SetColor(0x3e242f);
		} else {
			SetColor(0x8a2c22);
		}

		// The fill is 2 px narrower and shorter than the frame and starts 1 px down.
		FillRect(x0, y0 + 1, cols * cell - 2, rows * cell - 2);

		for (int idx = 0; idx < cols; idx++) {

			if (idx == 0) {
				drawClipImage(uiSheet, x0, y0, uiRegions[24 + type * 10][0],
						uiRegions[24 + type * 10][1],
						uiRegions[24 + type * 10][2],
						uiRegions[24 + type * 10][3], SyvoDorConfig.LEFTOP);

				continue;
			}
			if (idx == cols - 1) {
				drawClipImage(uiSheet, x0 + idx * cell, y0,
						uiRegions[26 + type * 10][0],
						uiRegions[26 + type * 10][1],
						uiRegions[26 + type * 10][2],
						uiRegions[26 + type * 10][3], SyvoDorConfig.LEFTOP);
			} else {
				drawClipImage(uiSheet, x0 + idx * cell, y0,
						uiRegions[25 + type * 10][0],
						uiRegions[25 + type * 10][1],
						uiRegions[25 + type * 10][2],
						uiRegions[25 + type * 10][3], SyvoDorConfig.LEFTOP);
			}
		}
		// The left column starts at row 1 because the top-left corner is already drawn; its last
		// cell takes the bottom-left corner.
		for (int idx = 1; idx < rows; idx++) {
			if (idx == rows - 1) {
				drawClipImage(uiSheet, x0, y0 + idx * cell,
						uiRegions[31 + type * 10][0],
						uiRegions[31 + type * 10][1],
						uiRegions[31 + type * 10][2],
						uiRegions[31 + type * 10][3], SyvoDorConfig.LEFTOP);
			} else {
				drawClipImage(uiSheet, x0, y0 + idx * cell,
						uiRegions[27 + type * 10][0],
						uiRegions[27 + type * 10][1],
						uiRegions[27 + type * 10][2],
						uiRegions[27 + type * 10][3], SyvoDorConfig.LEFTOP);
			}
		}
		for (int idx = 1; idx < cols; idx++) {
			if (idx == cols - 1) {
				drawClipImage(uiSheet, x0 + idx * cell, y0
						+ (rows - 1) * cell, uiRegions[33 + type * 10][0],
						uiRegions[33 + type * 10][1],
						uiRegions[33 + type * 10][2],
						uiRegions[33 + type * 10][3], SyvoDorConfig.LEFTOP);
			} else {
				drawClipImage(uiSheet, x0 + idx * cell, y0
						+ (rows - 1) * cell, uiRegions[32 + type * 10][0],
						uiRegions[32 + type * 10][1],
						uiRegions[32 + type * 10][2],
						uiRegions[32 + type * 10][3], SyvoDorConfig.LEFTOP);
			}
		}
		// The right column skips its top and bottom cells, which the top and bottom rows already
		// drew.
		for (int idx = 1; idx < rows - 1; idx++) {
			drawClipImage(uiSheet, x0 + (cols - 1) * cell, y0 + idx * cell,
					uiRegions[30 + type * 10][0],
					uiRegions[30 + type * 10][1],
					uiRegions[30 + type * 10][2],
					uiRegions[30 + type * 10][3],
					SyvoDorConfig.LEFTOP);
		}
	}

	public int getPropertyFrameCenterX(final int cols) {
		// Left x of a cols-cell frame centred on screen, used to place content inside frames drawn
		// with centered true.
		return SyvoDorConfig.screenWidthD2 - uiRegions[24][2] * cols / 2;
	}

	public int getPropertyFrameHeight(final int rows) {
		return uiRegions[24][2] * rows;
	}

	public int getPropertyFrameWidth(final int cols) {
		return uiRegions[24][2] * cols;
	}

	private static void exitDialogState(int msg) {
		if (msg == MESSAGE_EXIT) {
			System.gc();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Pause state, entered from play by the right soft key or when the app is hidden. It loads the
	 * menu images if a level exit freed them, and entry 3 clears inGame before returning to the
	 * main menu.
	 */
	private void updatePauseMenu(int msg) {
		if (msg == MESSAGE_ENTER) {
			if (null == panel) {
				panel = loadImage("panel");
			}
			if (null == uiBg) {
				uiBg = loadImage("UI_d");
			}
			if (null == uiSheet) {
				uiSheet = loadImage("ui_gw");
			}
			if (null == uiArrowSheet) {
				uiArrowSheet = loadImage("ui_h");
			}
			pauseMenuCount = pauseMenu.length;
			pauseCursor = 0;
		}
		if (msg == MESSAGE_UPDATE) {
			int key = WasAnyKeyPressed();
			switch (key) {
			case KEY_UP:
			case KEY_DIGIT0 + 2:
				pauseCursor = (pauseCursor + pauseMenuCount - 1)
						% pauseMenuCount;
				break;
			case KEY_DOWN:
			case KEY_DIGIT0 + 8:
				pauseCursor = (pauseCursor + 1) % pauseMenuCount;
				break;
			case KEY_FIRE:
			case KEY_LEFT_SOFTKEY:
				switch (pauseCursor) {
				case 0:
					// Resuming re-enters the game state. Its ENTER finds reloadPending false and
					// only reloads the backdrop that this screen's EXIT set to null.
					game_SwitchState(14);
					break;
				case 1:
					game_SwitchState(16);
					break;
				case 2:
					game_SwitchState(11);
					break;
				case 3:
					setGameFlag(false);
					game_SwitchState(6);
					break;
				case 4:
					quit();
					break;
				}
				break;
			case KEY_RIGHT_SOFTKEY:
				game_SwitchState(14);
				break;
			}
		}
		if (msg == MESSAGE_PAINT) {
			drawMenuUI(-1);
			drawBgFrame(0, 7, 10, true);
			drawUIPanel(pauseMenuCount, pauseMenu, pauseCursor);
		}
		if (msg == MESSAGE_EXIT) {
			pauseCursor = 0;
			background = null;
			System.gc();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Between-stage menu: continue to the next stage or open the craft shop. It sets reloadPending
	 * so the game ENTER rebuilds the stage that nextStage already advanced to. It handles no right
	 * soft key, so the player must pick one of the two entries.
	 */
	private void updateNextMenu(int msg) {
		if (msg == MESSAGE_ENTER) {
			nextCursor = 0;
			nextMenuCount = nextMenu.length;
			playMusic(5, false);
			if (null == uiBg) {
				uiBg = loadImage("UI_d");
			}
			if (null == panel) {
				panel = loadImage("panel");
			}
			if (null == uiSheet) {
				uiSheet = loadImage("ui_gw");
			}
			reloadPending = true;
		}
		if (msg == MESSAGE_UPDATE) {
			int key = WasAnyKeyPressed();
			switch (key) {
			case KEY_UP:
			case KEY_DIGIT0 + 2:
				nextCursor = (nextCursor + nextMenuCount - 1)
						% nextMenuCount;
				break;
			case KEY_DOWN:
			case KEY_DIGIT0 + 8:
				nextCursor = (nextCursor + 1) % nextMenuCount;
				break;
			case KEY_FIRE:
			case KEY_LEFT_SOFTKEY:
				switch (nextCursor) {
				case 0:
					game_SwitchState(14);
					break;
				case 1:
					game_SwitchState(19);
					break;
				}
				break;
			}
		}
		if (msg == MESSAGE_PAINT) {
			drawMenuUI(-1);
			drawBgFrame(0, 9, 7, true);
			drawUIPanel(nextMenuCount, nextMenu, nextCursor);
		}
		if (msg == MESSAGE_EXIT) {
			background = null;
			System.gc();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Craft shop. Input goes to the first open layer: the confirm prompt, then the action menu,
	 * then the 6 by 2 grid. In grid mode 0 the player picks a piece from cells 0 to 2, and 'craft'
	 * in its menu opens grid mode 1 to pick a gem. A compatible gem leads to the confirm prompt
	 * and then applyGem. The paint draws the before, middle and after frames, the grid, and any
	 * open overlays on top.
	 */
	private void updateCraft(int msg) {
		if (msg == MESSAGE_ENTER) {
			if (null == headerImage) {
				headerImage = loadImage("ui_g");
			}
			cursor = 0;
			playMusic(6, true);
			if (null == gemSheet) {
				gemSheet = loadImage("r");
			}
			if (null == equipSheet) {
				equipSheet = loadImage("ui_zb");
			}
			if (null == uiSheet) {
				uiSheet = loadImage("ui_gw");
			}
			// bagSheet is reloaded on every entry, unlike the sheets above.
			bagSheet = loadImage("ui_bs");
			itemCursor = 0;
			craftMode = 0;
			craftSlot = 0;
			showingDetails = false;
			choosingSlot = false;
			actionMenuOpen = false;
			craftCursor = 0;
			craftMenuCount = craftMenu.length;
			actionIndex = -1;
			noGemsWarning = false;
			showOriginal = false;
			showPending = false;
			showSelected = false;
			showPreview = false;
			confirmingCraft = false;
		}
		if (msg == MESSAGE_UPDATE) {
			int key = WasAnyKeyPressed();
			if (confirmingCraft) {
				switch (key) {
				case KEY_UP:
				case KEY_DIGIT0 + 2:
					// Up and down both flip between the two entries.
					confirmCursor ^= 1;
					break;
				case KEY_DOWN:
				case KEY_DIGIT0 + 8:
					confirmCursor ^= 1;
					break;
				case KEY_FIRE:
				case KEY_LEFT_SOFTKEY:
					// On craft, the rule is checked again. A gem that fails leaves the prompt open
					// and consumes nothing.
					if (confirmCursor == 0) {
						switch (craftSlot) {
						case 0://衣服
							// Compatibility rule: clothes take family "1" or "2", hats take "0" at
							// any level or "2", boots take "3". Where the rule requires it, column
							// 3 must equal hero.level written in decimal. The same rule is repeated in
							// the craft menu below, in drawDesc and in IsMatchingEquipment, and all
							// four must change together.
							if (gemData[itemCursor][2].equals("1") || gemData[itemCursor][2].equals("2")) {
								if (gemData[itemCursor][3].equals(""+hero.level)) {
									applyGem(0);
								}
							}
							break;
						case 1://帽子
							if (gemData[itemCursor][2].equals("0")
									|| (gemData[itemCursor][2].equals("2") && gemData[itemCursor][3].equals(""+hero.level))) {
								applyGem(1);
							}
							break;
						case 2: //鞋子
							if (gemData[itemCursor][2].equals("3")) {
								if (gemData[itemCursor][3].equals(""+hero.level)) {
									applyGem(2);
								}
							}
							break;
						}
					} else {
						// Cancel goes back to the gem's action menu instead of the grid.
						confirmingCraft = false;
						actionMenuOpen = true;
						subCursor = 0;
						confirmCursor = 0;
					}
					break;
				case KEY_RIGHT_SOFTKEY:
					confirmingCraft = false;
					break;
				}
			} else if (choosingSlot || actionMenuOpen) {
				// Evaluated on every update while the gem menu is open, so a matching gem keeps
				// the preview on until the close entry or applyGem clears it.
				if (actionMenuOpen) {
					if (IsMatchingEquipment(itemCursor)) {
						showPreview = true;
					}
				}
				switch (key) {
				case KEY_UP:
				case KEY_DIGIT0 + 2:
					craftCursor = (craftCursor + craftMenuCount - 1)
							% craftMenuCount;
					break;
				case KEY_DOWN:
				case KEY_DIGIT0 + 8:
					craftCursor = (craftCursor + 1) % craftMenuCount;
					break;
				case KEY_FIRE:
				case KEY_LEFT_SOFTKEY:
					switch (craftCursor) {
					case 0:
						// 'View' shows equipment text when a piece is chosen and gem text when a
						// gem is chosen.
						if (choosingSlot) {
							actionIndex = 0;

						} else {
							actionIndex = 1;
						}
						break;
					case 1:
						// For a piece, 'craft' switches to the gem bag with both cursors back at
						// cell 0 and shows the piece as the before-art.
						if (choosingSlot) {
							choosingSlot = false;
							subCursor = 0;
							craftMode = 1;
							cursor = 0;
							itemCursor = 0;
							showOriginal = true;
						} else {
							switch (craftSlot) {
							case 0://衣服
								if (gemData[itemCursor][2].equals("1") || gemData[itemCursor][2].equals("2")) {
									if (gemData[itemCursor][3].equals(""+hero.level)) {
										confirmingCraft = true;
										actionMenuOpen = false;
										showSelected = true;
									}
								}
								break;
							case 1://帽子
								if (gemData[itemCursor][2].equals("0")
										|| (gemData[itemCursor][2].equals("2") && gemData[itemCursor][3].equals(""+hero.level))) {
									confirmingCraft = true;
									actionMenuOpen = false;
									showSelected = true;
								}
								break;
							case 2: //鞋子
								if (gemData[itemCursor][2].equals("3")) {
									if (gemData[itemCursor][3].equals(""+hero.level)) {
										confirmingCraft = true;
										actionMenuOpen = false;
										showSelected = true;
									}
								}
								break;
							}
						}
						break;
					// Close clears all display flags but keeps craftMode, so closing a gem menu
					// returns to the gem bag.
					case 2:
						choosingSlot = false;
						actionMenuOpen = false;
						showSelected = false;
						showPending = false;
						showPreview = false;
						break;
					}
					break;
				case KEY_RIGHT_SOFTKEY:
					// The right soft key closes an open description first; only a second press
					// closes the menu.
					if (actionIndex != -1) {
						actionIndex = -1;
					} else {
						choosingSlot = false;
						actionMenuOpen = false;
					}
					break;
				}
			} else {
				switch (key) {
				case KEY_UP:
				case KEY_DIGIT0 + 2:
					// Up and down jump between the two rows of six, so cell 2 becomes 8 and cell 8
					// becomes 2.
					cursor += cursor >= 6 ? -6 : 6;
					itemCursor += itemCursor >= 6 ? -6 : 6;
					break;
				case KEY_DOWN:
				case KEY_DIGIT0 + 8:
					cursor += cursor >= 6 ? -6 : 6;
					itemCursor += itemCursor >= 6 ? -6 : 6;
					break;
				case KEY_LEFT:
				case KEY_DIGIT0 + 4:
					// Adding 12 before subtracting keeps the left wrap non-negative, so cell 0
					// goes to 11.
					cursor = (cursor + 12 - 1) % 12;
					itemCursor = (itemCursor + 12 - 1) % 12;
					break;
				case KEY_RIGHT:
				case KEY_DIGIT0 + 6:
					cursor = (cursor + 1) % 12;
					itemCursor = (itemCursor + 1) % 12;
					break;
				case KEY_FIRE:
				case KEY_LEFT_SOFTKEY:
					if (noGemsWarning) {
						noGemsWarning = false;
						return;
					}
					if (craftMode == 0) {
						// Only cells 0 to 2 can be upgraded; on any other cell the key does
						// nothing.
						if (cursor < 3) {
							craftSlot = cursor;
							craftCursor = 0;
							if (craftMode == 0) {
								if (!choosingSlot) {
									choosingSlot = true;
								}
							}
						}
					} else if (!actionMenuOpen) {
						// A gem needs a count above zero to open its menu; otherwise the warning
						// is shown.
						if (hero.gemCounts[itemCursor] > 0) {
							craftCursor = 0;
							actionMenuOpen = true;
						} else {
							noGemsWarning = true;
						}
					}
					break;
				case KEY_RIGHT_SOFTKEY:
					if (noGemsWarning) {
						noGemsWarning = false;
						return;
					}
					// The right soft key backs out one level: from the gem bag to the equipment
					// grid, and from the equipment grid out to the next-stage menu.
					if (craftMode == 1) {
						craftMode = 0;
						itemCursor = 0;
						cursor = 0;
						showOriginal = false;
						showPending = false;
					} else {
						game_SwitchState(20);
					}
					break;
				}
			}

		}
		if (msg == MESSAGE_PAINT) {
			fillScreen(0, g);
			drawMenuUI(-1);
			int headerHeight = 0;
			if (headerImage != null) {
				headerHeight = headerImage.getHeight();
			}
			int dialogCols = 12;
			int dialogRows = 13;
			// Screens narrower than 240 px use smaller frames throughout this paint.
			if (SyvoDorConfig.screenWidth < 240) {
				dialogCols = 10;
				dialogRows = 8;
			}
			drawBgFrame(headerHeight, dialogCols, dialogRows, false);
			g.drawImage(headerImage, SyvoDorConfig.screenWidthD2, 0,
					SyvoDorConfig.HCENTERTOP);
			int panelCols = 9;
			int panelRows = 9;
			if (SyvoDorConfig.screenWidth < 240) {
				panelCols = 7;
				panelRows = 7;
			}
			int panelY = headerImage.getHeight() + 7;
			boolean centered = false;
			int propertyFrameWidth = getPropertyFrameWidth(panelCols);
			int propertyFrameHeight = getPropertyFrameHeight(panelRows);
			// Three type-1 frames of equal size: the before-art at x = 5, the arrow and selected
			// gem centred, and the after-art 5 px from the right edge. Art inside each frame is
			// centred using the size of region 54.
			drawPropertyFrame(5, panelY, panelCols, panelRows, 1, centered);
			drawStrokeString("改造前", 5 + propertyFrameWidth / 2, panelY, 0x875444, 0xffffff,
					SyvoDorConfig.HCENTERTOP);
			int beforeX = 5 + (propertyFrameWidth - uiRegions[54][2]) / 2;
			int beforeY = panelY + (propertyFrameHeight - uiRegions[54][3]) / 2;

			if (showOriginal) {
				switch (craftSlot) {
				case 0:
					drawClothes(beforeX, beforeY, false);
					break;
				case 1:
					drawHat(beforeX, beforeY, false);
					break;
				case 2:
					drawBoots(beforeX, beforeY, false);
					break;
				}
			}
			centered = false;
			int centerX = (SyvoDorConfig.screenWidth - propertyFrameWidth) / 2;
			drawPropertyFrame(centerX, panelY, panelCols, panelRows, 1,
					centered);
			int arrowX = centerX + (propertyFrameWidth - uiRegions[52][2]) / 2;
			drawClipImage(uiSheet, arrowX, panelY, uiRegions[52][0],
					uiRegions[52][1], uiRegions[52][2], uiRegions[52][3],
					SyvoDorConfig.LEFTOP);
			if (showSelected) {
				// Row 58 + itemCursor holds the bag icon of the selected gem.
				drawClipImage(bagSheet, arrowX, panelY + uiRegions[52][3],
						uiRegions[58 + itemCursor][0], uiRegions[58 + itemCursor][1],
						uiRegions[58 + itemCursor][2], uiRegions[58 + itemCursor][3],
						SyvoDorConfig.LEFTOP);
			}
			centered = false;
			int rightX = SyvoDorConfig.screenWidth - propertyFrameWidth - 5;
			drawPropertyFrame(rightX, panelY, panelCols, panelRows, 1,
					centered);
			drawStrokeString("改造后", rightX + propertyFrameWidth / 2, panelY, 0x875444, 0xffffff,
					SyvoDorConfig.HCENTERTOP);
			int afterX = rightX + (propertyFrameWidth - uiRegions[54][2]) / 2;
			int afterY = panelY + (propertyFrameHeight - uiRegions[54][3]) / 2;
			if (showPreview) {
				switch (craftSlot) {
				case 0:
					drawClothes(afterX, afterY, true);
					break;
				case 1:
					drawHat(afterX, afterY, true);
					break;
				case 2:
					drawBoots(afterX, afterY, true);
					break;
				}
			}
			if (showPending) {
				switch (craftSlot) {
				case 0:
					drawClothes(afterX, afterY, false);
					break;
				case 1:
					drawHat(afterX, afterY, false);
					break;
				case 2:
					drawBoots(afterX, afterY, false);
					break;
				}
			}
			int gridBottom = SyvoDorConfig.screenHeight - headerHeight
					- propertyFrameHeight;
			// Six cells with 5 px gaps are centred as a unit: gridX = (screenWidth - 6 *
			// (cellWidth + 5)) / 2. The two rows are centred vertically in the space below the
			// frames.
			int gridX = (SyvoDorConfig.screenWidth - 6
					* (uiRegions[47][2] + 5)) / 2;
			int gridY = panelY + propertyFrameHeight
					+ (gridBottom - 2 * (uiRegions[47][3] + 5)) / 2;
			int gridStartX = gridX;
			int gridStartY = gridY;
			for (int n = 0; n < 12; n++) {
				int row = n / 6;
				int col = n % 6;
				drawClipImage(equipSheet, gridX + col * uiRegions[47][2] + col * 5,
						gridY + row * uiRegions[47][3] + row * 5,
						uiRegions[47][0], uiRegions[47][1],
						uiRegions[47][2], uiRegions[47][3],
						SyvoDorConfig.LEFTOP);
			}
			switch (craftMode) {
			case 0: {
				// Grid mode 0 fills cells 0 to 3 with the four pieces at their current levels, and
				// badges each equipped piece with gemSheet at its cell's bottom-right.
				drawClothes(gridStartX + 1, gridStartY + 1, false);
				// cActor.equipped[slot] marks an equipped item, which gets a badge at the cell's
				// bottom-right.
				if (cActor.equipped[0]) {
					DrawImage(gemSheet, gridStartX + uiRegions[54][2]
							- gemSheet.getWidth(), gridStartY
							+ uiRegions[54][3] - gemSheet.getHeight(),
							SyvoDorConfig.LEFTOP);
				}
				int x1 = gridStartX + (uiRegions[47][2] + 5);
				drawHat(x1, gridStartY + 1, false);
				if (cActor.equipped[1]) {
					DrawImage(gemSheet, x1 + uiRegions[54][2]
							- gemSheet.getWidth(), gridStartY + 1
							+ uiRegions[54][3] - gemSheet.getHeight(),
							SyvoDorConfig.LEFTOP);
				}
				int x2 = x1 + (uiRegions[47][2] + 5);
				drawBoots(x2, gridStartY + 1, false);
				if (cActor.equipped[2]) {
					DrawImage(gemSheet, x2 + uiRegions[54][2]
							- gemSheet.getWidth(), gridStartY + 1
							+ uiRegions[54][3] - gemSheet.getHeight(),
							SyvoDorConfig.LEFTOP);
				}
				int x3 = x2 + (uiRegions[47][2] + 5);
				drawAccessory(x3, gridStartY + 1);
				if (cActor.equipped[3]) {
					DrawImage(gemSheet, x3 + uiRegions[54][2]
							- gemSheet.getWidth(), gridStartY + 1
							+ uiRegions[54][3] - gemSheet.getHeight(),
							SyvoDorConfig.LEFTOP);
				}
			}
				break;
			case 1:
				// Grid mode 1 draws only gems with a count above zero, with the icon centred in
				// its cell and the count at the cell's bottom-right; cell n is gem n.
				for (int n = 0; n < 12; n++) {
					if (hero.gemCounts[n] > 0) {
						int row = n / 6;
						int col = n % 6;
						int iconX = gridX + col * uiRegions[47][2] + col * 5
								+ (uiRegions[47][2] - uiRegions[58 + n][2]) / 2;
						int iconY = gridY + row * uiRegions[47][3] + row * 5
								+ (uiRegions[47][3] - uiRegions[58 + n][3]) / 2;
						drawClipImage(bagSheet, iconX, iconY,
								uiRegions[58 + n][0], uiRegions[58 + n][1],
								uiRegions[58 + n][2], uiRegions[58 + n][3],
								SyvoDorConfig.LEFTOP);
						drawStrokeString(""+hero.gemCounts[n],
								gridX + col * uiRegions[47][2] + col * 5
										+ (uiRegions[47][2] - SyvoDorConfig.FONT_SMALL_WIDTH),
								gridY + row * uiRegions[47][3] + row * 5
										+ (uiRegions[47][3] - SyvoDorConfig.FONT_SMALL_HEIGHT),
								0x4d2011, 0xef7b2d, SyvoDorConfig.LEFTOP);
					}
				}
				break;
			}
			// Drawn after the grid contents so the corner marks stay visible.
			drawCursor(gridX, gridY, 6);
			// Overlays are drawn in input-priority order from the bottom up, so the confirm prompt
			// ends up on top.
			if (choosingSlot || actionMenuOpen) {
				drawUIPanel(craftMenuCount, craftMenu, craftCursor);
				switch (actionIndex) {
				case 0:
					drawBox();
					drawDesc(equipDescs, itemCursor, 0);
					break;
				case 1:
					drawBox();
					drawDesc(gemData, itemCursor, 1);
					break;
				}
			}
			if (noGemsWarning) {
				drawBgFrame(0, 8, 8, true);
				g.setColor(0xff0000);
				g.drawString("没有宝石,", SyvoDorConfig.screenWidthD2,
						SyvoDorConfig.screenHeightD2
								- SyvoDorConfig.FONT_SMALL_HEIGHT / 2
								- SyvoDorConfig.FONT_SMALL_HEIGHT / 2 - 2,
						SyvoDorConfig.HCENTERTOP);
				g.drawString("无法合成!", SyvoDorConfig.screenWidthD2,
						SyvoDorConfig.screenHeightD2
								- SyvoDorConfig.FONT_SMALL_HEIGHT / 2
								+ SyvoDorConfig.FONT_SMALL_HEIGHT / 2 + 2,
						SyvoDorConfig.HCENTERTOP);
			}
			if (confirmingCraft) {
				drawUIPanel(2, confirmMenu, confirmCursor);
			}

		}
		if (msg == MESSAGE_EXIT) {
			// Frees only the sheets this screen owns; uiSheet and gemSheet stay loaded for other
			// screens.
			equipSheet = null;
			headerImage = null;
			bagSheet = null;
			System.gc();

			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Consumes one gem of the selected kind before any checks, so callers must verify
	 * compatibility first. Level "0" raises cActor.equipLevel[slot] only from 0 to 1, level "8" raises it
	 * while it is at most 2 (so up to 3), and level "4" leaves it unchanged.
	 */
	private void applyGem(int slot) {
		hero.gemCounts[itemCursor]--;
		showPending = false;
		showPreview = false;
		subCursor = 0;
		if (gemData[itemCursor][3].equals("0")) {
			if (cActor.equipLevel[slot] <= 0) {
				cActor.equipLevel[slot]++;
			}
		} else if (gemData[itemCursor][3].equals("8")) {
			if (cActor.equipLevel[slot] <= 2) {
				cActor.equipLevel[slot]++;
			}
		}
		// Switches on craftSlot rather than slot. Callers pass the same value they switched on, so
		// both name the same piece.
		switch (craftSlot) {
		// 衣服
		case 0:
			// The "<= 20" test followed by ++ caps cActor.heroGold at 21; the hat branch caps cActor.heroAttack
			// the same way.
			if (cActor.heroGold <= 20) {
				cActor.heroGold++;
			}
			break;
			// 帽子
		case 1:
			if (cActor.heroAttack <= 20) {
				cActor.heroAttack++;
			}
			break;
			// 鞋子
		case 2:
			// Each boot upgrade lowers both jump constants by 1, with no bound.
			hero.HERO_JUMP_V1_Y--;
			hero.HERO_JUMP_V2_Y--;
			break;
		}
		// Closes every craft overlay, so the next input goes to the gem grid.
		actionMenuOpen = false;
		showSelected = false;
		confirmingCraft = false;
	}

	/**
	 * Draws four corner marks around the cell at cursor in a cols-wide grid of region-47 cells
	 * with 5 px gaps. For example, cursor 8 with cols 6 is column 2, row 1, at x + 2 * (cellWidth
	 * + 5).
	 */
	private void drawCursor(int x, int y, int cols) {
		int col = cursor % cols;
		int row = cursor / cols;
		int cx = x + col * uiRegions[47][2] + col * 5;
		int cy = y + row * uiRegions[47][3] + row * 5;

		drawClipImage(uiSheet, cx, cy, uiRegions[48][0],
				uiRegions[48][1], uiRegions[48][2],
				uiRegions[48][3], SyvoDorConfig.LEFTOP);
		drawClipImage(uiSheet, cx + uiRegions[47][2]
				- uiRegions[49][2], cy, uiRegions[49][0],
				uiRegions[49][1], uiRegions[49][2],
				uiRegions[49][3], SyvoDorConfig.LEFTOP);
		drawClipImage(uiSheet, cx, cy + (uiRegions[47][3]
				- uiRegions[50][3]), uiRegions[50][0],
				uiRegions[50][1], uiRegions[50][2],
				uiRegions[50][3], SyvoDorConfig.LEFTOP);
		drawClipImage(uiSheet, cx + uiRegions[47][2]
				- uiRegions[49][2], cy + (uiRegions[47][3]
				- uiRegions[49][3]), uiRegions[51][0],
				uiRegions[51][1], uiRegions[51][2],
				uiRegions[51][3], SyvoDorConfig.LEFTOP);
	}

	/**
	 * Story crawl: the text rises from the bottom edge by 2 px per paint under 30 px black bars at
	 * the top and bottom. The game starts when the crawl ends or on the right soft key, and
	 * reloadPending is set so the game ENTER loads the stage.
	 */
	private void updateStory(int msg) {
		if (msg == MESSAGE_ENTER) {
			wrappedText = splitLines(storyText);
			textLines = wrappedText.length;
			textHeight = textLines * SyvoDorConfig.FONT_SMALL_HEIGHT;
			scrollY = 0;
			reloadPending = true;
		}
		if (msg == MESSAGE_UPDATE) {
			int key = WasAnyKeyPressed();
			switch (key) {
			case KEY_RIGHT_SOFTKEY:
				game_SwitchState(14);
				break;
			}
		}
		if (msg == MESSAGE_PAINT) {
			fillScreen(0, g);
			SetColor(0xffffff);
			for (int line = 0; line < textLines; line++) {
				DrawString(wrappedText[line], SyvoDorConfig.screenWidthD2,
						SyvoDorConfig.screenHeight + line * SyvoDorConfig.FONT_SMALL_HEIGHT
								- scrollY, SyvoDorConfig.HCENTERTOP);
			}
			scrollY += 2;
			// Ends once the last line has passed under the top bar. With 18 lines of 12 px on a
			// 320 px screen, that is scrollY >= 216 + 290 = 506, after 253 paints.
			if (scrollY >= textHeight + SyvoDorConfig.screenHeight - 30) {
				game_SwitchState(14);
			}
			// The bars are drawn after the text to hide lines as they enter and leave.
			SetColor(0);
			FillRect(0, 0, SyvoDorConfig.screenWidth, 30);
			FillRect(0, SyvoDorConfig.screenHeight - 30, SyvoDorConfig.screenWidth, 30);
			SetColor(0xff0000);
			DrawString("跳过", SyvoDorConfig.screenWidth, SyvoDorConfig.screenHeight,
					SyvoDorConfig.RIGHTBOTTOM);
		}
		if (msg == MESSAGE_EXIT) {
			scrollY = 0;
			System.gc();

			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Sound settings. The choice is applied and saved only by the right soft key, which also
	 * leaves the screen; up and down just move the cursor.
	 */
	private void updateSoundMenu(int msg) {
		if (msg == MESSAGE_UPDATE) {
			int key = WasAnyKeyPressed();
			switch (key) {
			case KEY_RIGHT_SOFTKEY:
				sound.setSndFlag(soundCursor == 0);
				if (soundCursor == 1) {
					sound.stopSound();
				}
				// Writes the hero's record on every exit through this key.
				saveRecord.writeData(hero);
				// Returns to pause during a level, and to the main menu otherwise.
				game_SwitchState(inGame ? 13 : 6);
				break;
			case KEY_UP:
			case KEY_DIGIT0 + 2:
				soundCursor = (soundCursor + soundMenuCount - 1)
						% soundMenuCount;
				break;
			case KEY_DOWN:
			case KEY_DIGIT0 + 8:
				soundCursor = (soundCursor + 1) % soundMenuCount;
				break;
			}
		}
		if (msg == MESSAGE_PAINT) {
			drawMenuUI(1);
			drawBgFrame(0, 9, 7, true);
			drawUIPanel(soundMenuCount, soundMenu, soundCursor);
		}
		if (msg == MESSAGE_EXIT) {
			soundCursor = 0;
			System.gc();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same 6 x 2 grid as the craft screen, but only cells 0..3 open the action menu. Equipping or
	 * unequipping a cell runs setHeroAttackPower for it.
	 */
	private void updateEquip(int msg) {
		if (msg == MESSAGE_ENTER) {
			if (null == equipSheet) {
				equipSheet = loadImage("ui_zb");
			}
			cursor = 0;
			if (null == gemSheet) {
				gemSheet = loadImage("r");
			}
			if (null == bagSheet) {
				bagSheet = loadImage("ui_bs");
			}
			// The action count is copied once, on the first visit.
			if (equipActionCount == 0) {
				equipActionCount = equipActions.length;
			}
			subCursor = 0;
			cursor = 0;
			itemCursor = 0;
			if (null == uiBg) {
				uiBg = loadImage("UI_d");
			}
			if (null == uiSheet) {
				uiSheet = loadImage("ui_gw");
			}
			if (null == panel) {
				panel = loadImage("panel");
			}
		}
		if (msg == MESSAGE_UPDATE) {
			int key = WasAnyKeyPressed();
			// Details take all input, and only the right soft key closes them, back to the action
			// menu.
			if (showingDetails) {
				switch (key) {
				case KEY_RIGHT_SOFTKEY:
					showingDetails = false;
					subCursor = 0;
					choosingAction = true;
					break;
				}
				return;
			}
			if (choosingAction) {
				switch (key) {
				case KEY_UP:
				case KEY_DIGIT0 + 2:
					subCursor = (subCursor + equipActionCount - 1)
							% equipActionCount;
					break;
				case KEY_DOWN:
				case KEY_DIGIT0 + 8:
					subCursor = (subCursor + 1) % equipActionCount;
					break;
				case KEY_FIRE:
				case KEY_LEFT_SOFTKEY:
					// Entries are 0 view, 1 equip and 2 remove. Each choice closes the menu and
					// resets it to entry 0.
					if (subCursor == 0) {
						showingDetails = true;
					} else if (subCursor == 1) {
						// Cell indices above 3 must never reach equipped, which holds the four
						// equipment slots.
						if (itemCursor < 4
								&& !cActor.equipped[itemCursor]) {
							cActor.equipped[itemCursor] = true;
							hero.setHeroAttackPower(itemCursor);
						}
					} else if (subCursor == 2) {
						if (cActor.equipped[itemCursor]) {
							cActor.equipped[itemCursor] = false;
							hero.setHeroAttackPower(itemCursor);
						}
					}
					subCursor = 0;
					choosingAction = false;
					break;
				}
				return;
			}
			switch (key) {
			case KEY_UP:
			case KEY_DIGIT0 + 2:
				cursor += cursor >= 6 ? -6 : 6;
				itemCursor += itemCursor >= 6 ? -6 : 6;
				break;
			case KEY_DOWN:
			case KEY_DIGIT0 + 8:
				cursor += cursor >= 6 ? -6 : 6;
				itemCursor += itemCursor >= 6 ? -6 : 6;
				break;
			case KEY_LEFT:
			case KEY_DIGIT0 + 4:
				cursor = ((cursor + 12) - 1) % 12;
				itemCursor = ((itemCursor + 12) - 1) % 12;
				break;
			case KEY_RIGHT:
			case KEY_DIGIT0 + 6:
				cursor = (cursor + 1) % 12;
				itemCursor = (itemCursor + 1) % 12;
				break;
			case KEY_FIRE:
			case KEY_LEFT_SOFTKEY:
				// Only cells 0 to 3 hold equipment and open the action menu, which keeps
				// itemCursor below 4 when it indexes the equipped array.
				if (itemCursor < 4) {
					choosingAction = true;
				}
				break;
			case KEY_RIGHT_SOFTKEY:
				// Back to play. The game EXIT kept the level because this state is 9, so only the
				// backdrop set to null by this screen's EXIT is reloaded.
				game_SwitchState(14);
				break;
			}
		}
		if (msg == MESSAGE_PAINT) {
			int bgCols = 12;
			int bgRows = 18;
			drawMenuUI(-1);
			// Narrow screens shrink the frames; the dialog size is written to the fields, not to
			// locals.
			if (SyvoDorConfig.screenWidth < 240) {
				dialogCols = 11;
				dialogRows = 6;
				bgCols = 9;
				bgRows = 12;
			}
			drawBgFrame(0, bgCols, bgRows, true);
			drawDialogFrame(dialogY, dialogCols, dialogRows);
			int frameX = getDialogueFrameX(dialogCols) + 4;
			int dialogueFrameHieght = getDialogueFrameHieght(dialogRows);
			int titleY = dialogY
					+ (dialogueFrameHieght - uiRegions[44][3]) / 2;
			drawClipImage(frameSheet, frameX, titleY, uiRegions[44][0],
					uiRegions[44][1], uiRegions[44][2],
					uiRegions[44][3], SyvoDorConfig.LEFTOP);
			int labelX = frameX + uiRegions[44][2];
			int labelY = dialogY + 5;
			drawStrokeString(statLabels[0], labelX, labelY, 0x875444,
					0xffffff, SyvoDorConfig.LEFTOP);
			// Five heart icons are drawn whatever the hero's lives.
			int heartX = labelX + SyvoDorConfig.FONT_SMALL_WIDTH * 2;
			for (int idx = 0; idx < 5; idx++) {
				drawClipImage(frameSheet,
						heartX + idx * uiRegions[53][2] + idx * 2, labelY
								+ (SyvoDorConfig.FONT_SMALL_HEIGHT - uiRegions[53][3]) / 2,
						uiRegions[53][0], uiRegions[53][1],
						uiRegions[53][2], uiRegions[53][3],
						SyvoDorConfig.LEFTOP);
			}
			int rowY = labelY + SyvoDorConfig.FONT_SMALL_HEIGHT;
			int levelX = frameX + uiRegions[44][2];
			drawStrokeString(statLabels[1], levelX, rowY, 0x875444,
					0xffffff, SyvoDorConfig.LEFTOP);
			int levelValueX = levelX + SyvoDorConfig.FONT_SMALL_WIDTH * 3;
			// The level is zero-padded to two digits, so 7 shows as 07.
			drawStrokeString(hero.level >= 10 ? ""+hero.level
					: "0" +hero.level,
					levelValueX, rowY, 0xef7b2d, 0xffffff,
					SyvoDorConfig.LEFTOP);
			int expX = levelValueX + SyvoDorConfig.FONT_SMALL_WIDTH * 2;
			drawStrokeString(statLabels[2], expX, rowY, 0x875444,
					0xffffff, SyvoDorConfig.LEFTOP);
			int lifeX = frameX + uiRegions[44][2];
			int lifeY = rowY + SyvoDorConfig.FONT_SMALL_HEIGHT;
			drawStrokeString(statLabels[3], lifeX, lifeY, 0x875444,
					0xffffff, SyvoDorConfig.LEFTOP);
			int panelCols = 31;
			if (SyvoDorConfig.screenWidth < 240) {
				panelCols = 22;
			}
			int panelCenterX = getPropertyFrameCenterX(panelCols);
			int panelY = dialogY + dialogueFrameHieght + 2;
			int propertyFrameWidth = getPropertyFrameWidth(panelCols);
			int propertyFrameHeight = getPropertyFrameHeight(10);
			// Passing screenWidth with centered true centres the panel (see drawPropertyFrame),
			// and panelCenterX gives the matching left edge for placing content.
			drawPropertyFrame(SyvoDorConfig.screenWidth, panelY, panelCols, 10,
					0, true);
			// The four equipped slots form a cross: clothes on the left, boots two cells to the
			// right, the hat above and the fourth slot below the middle column. Each slot shows
			// its art only when that piece is equipped.
			int slot0X = panelCenterX + 3;
			int slot0Y = panelY + (propertyFrameHeight - uiRegions[47][3]) / 2;
			drawClipImage(equipSheet, slot0X, slot0Y, uiRegions[47][0],
					uiRegions[47][1], uiRegions[47][2], uiRegions[47][3],
					SyvoDorConfig.LEFTOP);
			if (cActor.equipped[0]) {
				drawClothes(slot0X, slot0Y, false);
			}
			int slot2X = slot0X + uiRegions[47][2] * 2;
			drawClipImage(equipSheet, slot2X, slot0Y, uiRegions[47][0],
					uiRegions[47][1], uiRegions[47][2], uiRegions[47][3],
					SyvoDorConfig.LEFTOP);
			if (cActor.equipped[2]) {
				drawBoots(slot2X, slot0Y, false);
			}
			int slot1X = slot2X - uiRegions[47][2] * 1;
			int slot1Y = slot0Y - uiRegions[47][3];
			drawClipImage(equipSheet, slot1X, slot1Y, uiRegions[47][0],
					uiRegions[47][1], uiRegions[47][2], uiRegions[47][3],
					SyvoDorConfig.LEFTOP);
			if (cActor.equipped[1]) {
				drawHat(slot1X, slot1Y, false);
			}
			int slot3Y = slot1Y + uiRegions[47][3] * 2;
			drawClipImage(equipSheet, slot1X, slot3Y, uiRegions[47][0],
					uiRegions[47][1], uiRegions[47][2], uiRegions[47][3],
					SyvoDorConfig.LEFTOP);
			if (cActor.equipped[3]) {
				drawAccessory(slot1X, slot3Y);
			}
			// The ring art sits 3 px inside the panel's right edge, with its inner part centred on
			// it.
			int ringX = panelCenterX + (propertyFrameWidth - uiRegions[45][2])
					- 3;
			int ringY = panelY + (propertyFrameHeight - uiRegions[45][3]) / 2;
			drawClipImage(ringSheet, ringX, ringY, uiRegions[45][0],
					uiRegions[45][1], uiRegions[45][2], uiRegions[45][3],
					SyvoDorConfig.LEFTOP);
			int ringInnerX = ringX + (uiRegions[45][2] - uiRegions[46][2]) / 2;
			int ringInnerY = ringY + (uiRegions[45][3] - uiRegions[46][3]) / 2;
			drawClipImage(ringSheet, ringInnerX, ringInnerY, uiRegions[46][0],
					uiRegions[46][1], uiRegions[46][2], uiRegions[46][3],
					SyvoDorConfig.LEFTOP);
			int bagCols = 31;
			int bagRows = 21;
			if (SyvoDorConfig.screenWidth < 240) {
				bagCols = 22;
				bagRows = 8;
			}
			int bagY = panelY + propertyFrameHeight + 2;
			int bagHeight = getPropertyFrameHeight(bagRows);
			drawPropertyFrame(SyvoDorConfig.screenWidth, bagY, bagCols, bagRows,
					1, true);
			int gridX = panelCenterX
					+ (propertyFrameWidth - 6 * (uiRegions[47][2] + 5))
					/ 2;
			int gridY = bagY + (bagHeight - 2 * (uiRegions[47][3] + 5))
					/ 2;
			int gridStartX = gridX;
			int gridStartY = gridY;
			for (int n = 0; n < 12; n++) {
				int col = n % 6;
				int row = n / 6;
				drawClipImage(equipSheet, gridX + col * uiRegions[47][2] + col * 5,
						gridY + row * uiRegions[47][3] + row * 5,
						uiRegions[47][0], uiRegions[47][1],
						uiRegions[47][2], uiRegions[47][3],
						SyvoDorConfig.LEFTOP);
			}
			// The bag grid repeats the craft screen's equipment cells 0 to 3, with equipped
			// badges.
			drawClothes(gridStartX + 1, gridStartY + 1, false);
			if (cActor.equipped[0]) {
				DrawImage(gemSheet, gridStartX + uiRegions[54][2]
						- gemSheet.getWidth(), gridStartY + uiRegions[54][3]
						- gemSheet.getHeight(), SyvoDorConfig.LEFTOP);
			}
			int x1 = gridStartX + (uiRegions[47][2] + 5);
			drawHat(x1, gridStartY + 1, false);
			if (cActor.equipped[1]) {
				DrawImage(gemSheet, x1 + uiRegions[54][2]
						- gemSheet.getWidth(), gridStartY + 1
						+ uiRegions[54][3] - gemSheet.getHeight(),
						SyvoDorConfig.LEFTOP);
			}
			int x2 = x1 + (uiRegions[47][2] + 5);
			drawBoots(x2, gridStartY + 1, false);
			if (cActor.equipped[2]) {
				DrawImage(gemSheet, x2 + uiRegions[54][2]
						- gemSheet.getWidth(), gridStartY + 1
						+ uiRegions[54][3] - gemSheet.getHeight(),
						SyvoDorConfig.LEFTOP);
			}
			int x3 = x2 + (uiRegions[47][2] + 5);
			drawAccessory(x3, gridStartY + 1);
			if (cActor.equipped[3]) {
				DrawImage(gemSheet, x3 + uiRegions[54][2]
						- gemSheet.getWidth(), gridStartY + 1
						+ uiRegions[54][3] - gemSheet.getHeight(),
						SyvoDorConfig.LEFTOP);
			}
			drawCursor(gridX, gridY, 6);

			if (choosingAction) {

				drawUIPanel(equipActionCount, equipActions, subCursor);
			}
			if (showingDetails) {
				drawBox();
				drawDesc(equipDescs, itemCursor, 0);
			}
		}
		// Leaving frees the bag and menu images. The level's backdrop is set to null too, and the
		// game ENTER reloads it.
		if (msg == MESSAGE_EXIT) {
			itemCursor = 0;
			gemSheet = null;
			bagSheet = null;
			background = null;
			uiBg = null;
			panel = null;
			System.gc();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Popup text for row i of str. nDes 0 prints every string of the row, centred as a block. nDes
	 * 1 prints all but the last two columns (a gemData row's name and effect). It then adds a
	 * green usable line or a red unusable line, using the same rule as IsMatchingEquipment for
	 * craftSlot.
	 */
	private void drawDesc(String str[][], int i, int nDes) {
		int btnCols = 10;
		int btnRows = 12;
		if (SyvoDorConfig.screenWidth < 240) {
			btnCols = 8;
			btnRows = 10;
		}
		drawBgFrame(0, btnCols, btnRows, true);
		SetColor(0xffffff);
		if (nDes == 0) {
			final int height = str[i].length * SyvoDorConfig.FONT_SMALL_HEIGHT;
			int _y = SyvoDorConfig.screenHeightD2 - height / 2;
			for (int j = 0; j < str[i].length; j++) {
				DrawString(str[i][j], SyvoDorConfig.screenWidthD2,
						_y + j * SyvoDorConfig.FONT_SMALL_HEIGHT, SyvoDorConfig.HCENTERTOP);
			}
		} else if (nDes == 1) {
			int lineCount = str[i].length - 2;
			int _y = SyvoDorConfig.screenHeightD2 - (SyvoDorConfig.FONT_SMALL_HEIGHT * lineCount) / 2;
			for (int j = 0; j < str[i].length - 2; j++) {
				DrawString(str[i][j], SyvoDorConfig.screenWidthD2, _y + j
						* SyvoDorConfig.FONT_SMALL_HEIGHT, SyvoDorConfig.HCENTERTOP);
			}
			g.setColor(0xff0000);
			System.out.println("DD:" + craftSlot);
			if (craftSlot == 0) {
				if (str[i][2].equals("1") || str[i][2].equals("2")) {
					if (str[i][3].equals(""+hero.level)) {
						g.setColor(0x00ff00);
						g.drawString("可以使用", SyvoDorConfig.screenWidthD2, _y + lineCount
								* SyvoDorConfig.FONT_SMALL_HEIGHT, SyvoDorConfig.HCENTERTOP);
					} else {
						g.setColor(0xff0000);
						g.drawString("不可使用", SyvoDorConfig.screenWidthD2, _y + lineCount
								* SyvoDorConfig.FONT_SMALL_HEIGHT, SyvoDorConfig.HCENTERTOP);
					}
				} else {
					g.setColor(0xff0000);
					g.drawString("不可使用", SyvoDorConfig.screenWidthD2, _y + lineCount
							* SyvoDorConfig.FONT_SMALL_HEIGHT, SyvoDorConfig.HCENTERTOP);
				}
			} else if (craftSlot == 1) {
				if (str[i][2].equals("0")
						|| (str[i][2].equals("2") && str[i][3].equals(""+hero.level))) {
					g.setColor(0x00ff00);
					g.drawString("可以使用", SyvoDorConfig.screenWidthD2, _y + lineCount
							* SyvoDorConfig.FONT_SMALL_HEIGHT, SyvoDorConfig.HCENTERTOP);
				} else {
					g.setColor(0xff0000);
					g.drawString("不可使用", SyvoDorConfig.screenWidthD2, _y + lineCount
							* SyvoDorConfig.FONT_SMALL_HEIGHT, SyvoDorConfig.HCENTERTOP);
				}
			} else if (craftSlot == 2) {
				if (str[i][2].equals("3")) {
					if (str[i][3].equals(""+hero.level)) {
						g.setColor(0x00ff00);
						g.drawString("可以使用", SyvoDorConfig.screenWidthD2, _y + lineCount
								* SyvoDorConfig.FONT_SMALL_HEIGHT, SyvoDorConfig.HCENTERTOP);
					} else {
						g.setColor(0xff0000);
						g.drawString("不可使用", SyvoDorConfig.screenWidthD2, _y + lineCount
								* SyvoDorConfig.FONT_SMALL_HEIGHT, SyvoDorConfig.HCENTERTOP);
					}
				} else {
					g.setColor(0xff0000);
					g.drawString("不可使用", SyvoDorConfig.screenWidthD2, _y + lineCount
							* SyvoDorConfig.FONT_SMALL_HEIGHT, SyvoDorConfig.HCENTERTOP);
				}
			}
		}
	}

	// 绘制弹出框
	public static void drawBox() {
		// Full-screen popup panel, inset 10 px left and right and 20 px top and bottom, with two
		// outline rectangles around its edge.
		g.setColor(0x7c3c15);
		int width = SyvoDorConfig.screenWidth - 10 * 2;
		int height = SyvoDorConfig.screenHeight - 20 * 2;
		g.fillRect(10, 10 * 2, width, height);
		g.setColor(0xe1a450);
		g.drawRect(10 - 1, 10 * 2 - 1, width - 2, height + 2);
		g.drawRect(10 + 1, 10 * 2 + 1, width - 2, height - 2);
	}

	/**
	 * True when gem row itemSlot fits the piece in craftSlot under the rule the craft menu and
	 * drawDesc also use; false for any craftSlot outside 0 to 2.
	 */
	public boolean IsMatchingEquipment(final int itemSlot) {
		if (craftSlot == 0) {
			if (gemData[itemSlot][2].equals("1") || gemData[itemSlot][2].equals("2")) {
				if (gemData[itemSlot][3].equals(""+hero.level)) {
					return true;
				}
			}
		} else if (craftSlot == 1) {
			if (gemData[itemSlot][2].equals("0")
					|| (gemData[itemSlot][2].equals("2") && gemData[itemSlot][3].equals(""+hero.level))) {
				return true;
			}
		} else if (craftSlot == 2) {
			if (gemData[itemSlot][2].equals("3")) {
				if (gemData[itemSlot][3].equals(""+hero.level)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * next selects the art for the level after an upgrade: level 0 maps to 1, 1 stays 1 and 2 maps
	 * to 3. A state of 3 or more uses the last art row. drawClothes and drawHat follow the same
	 * scheme with their own rows.
	 */
	private void drawBoots(int x, int y, boolean next) {
		int state;
		if (next) {			
			if(cActor.equipLevel[2] == 1){
				state = 1;
			}else{
				state = cActor.equipLevel[2] + 1;
			}
		} else {
			state = cActor.equipLevel[2];
		}
		switch (state) {
		case 0:
			drawClipImage(equipSheet, x, y, uiRegions[56][0],
					uiRegions[56][1], uiRegions[56][2],
					uiRegions[56][3], SyvoDorConfig.LEFTOP);
			break;
		case 1:
			drawClipImage(equipSheet, x, y, uiRegions[76][0],
					uiRegions[76][1], uiRegions[76][2],
					uiRegions[76][3], SyvoDorConfig.LEFTOP);
			break;
		case 2:
			drawClipImage(equipSheet, x, y, uiRegions[77][0],
					uiRegions[77][1], uiRegions[77][2],
					uiRegions[77][3], SyvoDorConfig.LEFTOP);
			break;
		default:
			drawClipImage(equipSheet, x, y, uiRegions[78][0],
					uiRegions[78][1], uiRegions[78][2],
					uiRegions[78][3], SyvoDorConfig.LEFTOP);
			break;
		}
	}

	private void drawClothes(int x, int y, boolean next) {
		int state;
		if (next) {			
			if(cActor.equipLevel[0] == 1){
				state = 1;
			}else{
				state = cActor.equipLevel[0] + 1;
			}
		} else {
			state = cActor.equipLevel[0];
		}
		switch (state) {
		case 0:
			drawClipImage(equipSheet, x, y, uiRegions[54][0],
					uiRegions[54][1], uiRegions[54][2],
					uiRegions[54][3], SyvoDorConfig.LEFTOP);
			break;
		case 1:
			drawClipImage(equipSheet, x, y, uiRegions[70][0],
					uiRegions[70][1], uiRegions[70][2],
					uiRegions[70][3], SyvoDorConfig.LEFTOP);
			break;
		case 2:
			drawClipImage(equipSheet, x, y, uiRegions[71][0],
					uiRegions[71][1], uiRegions[71][2],
					uiRegions[71][3], SyvoDorConfig.LEFTOP);
			break;
		default:
			drawClipImage(equipSheet, x, y, uiRegions[72][0],
					uiRegions[72][1], uiRegions[72][2],
					uiRegions[72][3], SyvoDorConfig.LEFTOP);
			break;
		}
	}

	/**
	 * Draws the fourth slot's art for equipLevel 0 to 2; any other value draws nothing.
	 */
	private void drawAccessory(int x, int y) {
		switch (cActor.equipLevel[3]) {
		case 0:
			drawClipImage(equipSheet, x, y, uiRegions[57][0],
					uiRegions[57][1], uiRegions[57][2],
					uiRegions[57][3], SyvoDorConfig.LEFTOP);
			break;
		case 1:
			drawClipImage(equipSheet, x, y, uiRegions[79][0],
					uiRegions[79][1], uiRegions[79][2],
					uiRegions[79][3], SyvoDorConfig.LEFTOP);
			break;
		case 2:
			drawClipImage(equipSheet, x, y, uiRegions[80][0],
					uiRegions[80][1], uiRegions[80][2],
					uiRegions[80][3], SyvoDorConfig.LEFTOP);
			break;
		}
	}

	private void drawHat(int x, int y, boolean next) {
		int state;
		if (next) {		
			 if(cActor.equipLevel[1] == 1){
				state = 1;
			}else{
				state = cActor.equipLevel[1] + 1;
			}
		} else {
			state = cActor.equipLevel[1];
		}
		switch (state) {
		case 0:
			drawClipImage(equipSheet, x, y, uiRegions[55][0],
					uiRegions[55][1], uiRegions[55][2],
					uiRegions[55][3], SyvoDorConfig.LEFTOP);
			break;
		case 1:
			drawClipImage(equipSheet, x, y, uiRegions[73][0],
					uiRegions[73][1], uiRegions[73][2],
					uiRegions[73][3], SyvoDorConfig.LEFTOP);
			break;
		case 2:
			drawClipImage(equipSheet, x, y, uiRegions[74][0],
					uiRegions[74][1], uiRegions[74][2],
					uiRegions[74][3], SyvoDorConfig.LEFTOP);
			break;
		default:
			drawClipImage(equipSheet, x, y, uiRegions[75][0],
					uiRegions[75][1], uiRegions[75][2],
					uiRegions[75][3], SyvoDorConfig.LEFTOP);
			break;
		}
	}

	/**
	 * States 1, 7, 8 and 15 have no screen in this class; their handlers only run the memory pause
	 * on exit.
	 */
	private static void exitPlayState(int msg) {
		if (msg == MESSAGE_EXIT) {
			System.gc();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private static void exitHelpState(int msg) {
		if (msg == MESSAGE_EXIT) {
			System.gc();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Loads each menu image that is still null, so repeat visits reload only what other exits
	 * freed. It then caches the menu counts, creates the save record on first use, and reloads the
	 * hero from it on every call.
	 */
	public final void loadMenuAssets() {
		if (null == menuBackground) {
			menuBackground = loadImage("menubg");
		}
		if (null == startButton) {
			startButton = loadImage("start_w");
		}
		if (null == panel) {
			panel = loadImage("panel");
		}
		if (null == uiBg) {
			uiBg = loadImage("UI_d");
		}
		if (null == frameSheet) {
			frameSheet = loadImage("ui_b");
		}
		if (null == uiArrowSheet) {
			uiArrowSheet = loadImage("ui_h");
		}
		if (null == ringSheet) {
			ringSheet = loadImage("ui_rs");
		}
		if (null == uiSheet) {
			uiSheet = loadImage("ui_gw");
		}
		mainMenuCount = mainMenu.length;
		helpMenuCount = helpMenu.length;
		soundMenuCount = soundMenu.length;
		mainCursor = 0;
		if (null == saveRecord) {
			saveRecord = new AppRecord();
		}
		saveRecord.readData(hero);
		System.out.println("------------------------------");
	}

	public void setHelpState(int state) {
		helpState = state;
	}

	public void setGameFlag(boolean inGame) {
		this.inGame = inGame;
	}

	/**
	 * Main menu: one label at a time between two swaying buttons, changed with left and right and
	 * chosen with fire. Starting a game sets four lives and goes through loading to the story.
	 */
	private void updateMainMenu(int msg) throws IOException {
		if (msg == MESSAGE_ENTER) {
			endTimer = 0;
			gameOver = false;
			if (random == null) {
				random = new Random();
			}
			loadMenuAssets();
			playMusic(0, true);
		}
		if (msg == MESSAGE_UPDATE) {
			int key = WasAnyKeyPressed();
			switch (key) {
			case KEY_LEFT:
			case KEY_DIGIT0 + 4:
				mainCursor = (mainCursor + mainMenuCount - 1)
						% mainMenuCount;
				break;
			case KEY_RIGHT:
			case KEY_DIGIT0 + 6:
				mainCursor = (mainCursor + 1) % mainMenuCount;
				break;
			case KEY_FIRE:
				switch (mainCursor) {
				case 0:
					// A finished run leaves stage above 4, so a new game restarts at stage 1;
					// otherwise play resumes at the stage reached.
					if (stage > 4) {
						stage = 1;
					}
					// Loading then goes to the story, whose ENTER sets reloadPending.
					setNextState(1);
					game_SwitchState(4);
					cActor.setHeroLife(4);
					break;
				case 1:
					game_SwitchState(16);
					break;
				case 2:
					game_SwitchState(11);
					break;
				case 3:
					quit();
					break;
				}
				break;
			}
		}
		if (msg == MESSAGE_PAINT) {
			++frame;
			fillScreen(0xffffff, g);
			DrawImage(menuBackground, SyvoDorConfig.screenWidthD2,
					SyvoDorConfig.screenHeightD2, SyvoDorConfig.HVENTER);
			// The label colour pulses through greys: each channel is (255 + s) / 2, so an s from
			// -255 to 255 spans 0 to 255, and 0x7f000000 supplies the top byte.
			int digColor = 0x7f000000 + (((255 + sinTimes256(frame * 10)) / 2) * 65536)
					+ ((255 + sinTimes256(frame * 10)) / 2) * 256
					+ ((255 + sinTimes256(frame * 10)) / 2);
			drawString(g, mainMenu[mainCursor], SyvoDorConfig.screenWidthD2
					+ titleOffsetX + 13, SyvoDorConfig.screenHeightD2
					+ titleOffsetY, digColor, 0xff000000, 0x3de10);
			// The buttons sway in opposite directions. s >> 6 turns a sine of amplitude 256 into
			// an offset of up to 4 px either way, and frame * 22 and -frame * 22 give mirrored
			// phases.
			drawClipImage(startButton, SyvoDorConfig.screenWidthD2
					+ (sinTimes256(frame * 22) >> 6)
					+ titleOffsetX - 1, SyvoDorConfig.screenHeightD2
					+ titleOffsetY, startButtonRegions[0][0],
					startButtonRegions[0][1], startButtonRegions[0][2],
					startButtonRegions[0][3], SyvoDorConfig.LEFTOP);
			drawClipImage(startButton, SyvoDorConfig.screenWidthD2
					+ (sinTimes256(-frame * 22) >> 6)
					+ 10
					+ titleOffsetX
					+ (65) + 1, SyvoDorConfig.screenHeightD2
					+ titleOffsetY, startButtonRegions[1][0],
					startButtonRegions[1][1], startButtonRegions[1][2],
					startButtonRegions[1][3], SyvoDorConfig.LEFTOP);
		}
		if (msg == MESSAGE_EXIT) {
			menuBackground = null;
			startButton = null;
			mainCursor = 0;
			// Clearing the hero's image makes placeHero load the hero sprite again for the next
			// level.
			hero.sprite.SetImage(null);
			uiSprite = null;
			monsters.removeAllElements();
			strikes.removeAllElements();
			pickups.removeAllElements();
			spareActors.removeAllElements();
			System.gc();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Loading screen, shown for 20 paints before moving to the main menu or the story as
	 * loadNextState says.
	 */
	private void updateLoading(int msg) {
		if (msg == MESSAGE_ENTER) {
			if (logos != null) {
				logos = null;
			}
		}
		if (msg == MESSAGE_PAINT) {
			fillScreen(0, g);
			SetColor(0xffffff);
			DrawString("读取中....", SyvoDorConfig.screenWidth, SyvoDorConfig.screenHeight, SyvoDorConfig.RIGHTBOTTOM);
			if (loadTimer >= 20) {
				switch (loadNextState) {
				case 0:
					game_SwitchState(6);
					break;
				case 1:
					game_SwitchState(12);
					break;
				}
			}
			// The counter wraps at 100, and the EXIT resets it so the next visit waits the full 20
			// paints again.
			loadTimer = (loadTimer + 1) % 100;		
		}
		if (msg == MESSAGE_EXIT) {
			loadTimer = 0;
			System.gc();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void setNextState(int state) {
		loadNextState = state;
	}

	/**
	 * Draws value from left to right using a digit strip split into 11 equal cells: 0 to 9, then
	 * '%' in cell 10. Any other character makes Integer.parseInt throw.
	 */
	public static void drawScore(Graphics g, Image digit, String value, int x,
			int y, int anchor) {
		int digitWidth = digit.getWidth() / 11;
		value = "" + value;
		int offsetX = 0;
		for (int idx = 0; idx < value.length(); idx++) {
			if (value.charAt(idx) == '%') {
				drawRegion(g, digit, digitWidth * 10, 0, digitWidth,
						digit.getHeight(), Sprite.TRANS_NONE, x + offsetX, y,
						Graphics.TOP | Graphics.LEFT);
			} else {
				drawRegion(g, digit, digitWidth
						* Integer.parseInt("" + value.charAt(idx)), 0,
						digitWidth, digit.getHeight(), Sprite.TRANS_NONE, x
								+ offsetX, y, Graphics.TOP | Graphics.LEFT);
			}
			offsetX += digitWidth;
		}
	}

	public static void drawRegion(Graphics g, Image src, int x_src, int y_src,
			int width, int height, int trans, int x_dst, int y_dst, int anchor) {
		g.drawRegion(src, x_src, y_src, width, height, trans, x_dst, y_dst,
				anchor);
	}

	/**
	 * Loads the hero sprite only when its image was cleared, and places the hero at world (50,
	 * 170). It converts that to screen space with the camera, which loadMap centred on the same
	 * point, so the hero starts at screen centre.
	 */
	public final void placeHero() {
		if (hero.sprite.GetImage() == null) {
			hero.Load(S_SPRITE_HERO);
		}
		hero.SetActorPosX(50);
		hero.SetActorPosY(170);
		hero.setIdle();
		hero.SetPos(hero.GetActorX() - GLMap.cameraX, hero.GetActorY()
				- GLMap.cameraY);
	}

	/**
	 * Asset names come from the stage number, so stage 2 loads "/screenbg02.png", "/screen02.map"
	 * and "/screen02.png". Stages must stay single-digit.
	 */
	public final void loadMap() {
		try {
			background = Image
					.createImage("/screenbg0" + stage + ".png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		map = new GLMap("/screen0" + stage + ".map", "/screen0"
				+ stage + ".png");
		// Centres the camera on the hero's start position set in placeHero.
		GLMap.SetCammerXY(50 - SyvoDorConfig.screenWidthD2, 170
				- SyvoDorConfig.screenHeightD2);
	}

	/**
	 * Builds the level's actors from the script layer, scanned row by row at index col + width *
	 * row. Values from the enemy type up to the strike type become monsters, values up to the item
	 * type become strikes, and values up to the inform type become pickups. Each actor is placed
	 * at its tile's pixel position, and the shared sprites are loaded once and kept.
	 */
	public final void spawnActors() {
		if (monsterSprites == null) {
			monsterSprites = new CSprite[2];
			for (int i = 0; i < 2; i++) {
				monsterSprites[i] = new CSprite();
				monsterSprites[i].Load(monsterSpritePaths[i]);
			}
		}
		if (strikeSprite == null) {
			strikeSprite = new CSprite();
			strikeSprite.Load(D_SPRITE_STRICK);
		}
		if (itemSprite == null) {
			itemSprite = new CSprite();
			itemSprite.Load(D_SPRITE_ITEMS);
		}
		int width = GLMap.width;
		int height = GLMap.height;
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				if (GLMap.getScriptLayer()[col + width * row] >= GLMap.SCRIPT_ENEMY_PHY_TYPE
						&& GLMap.getScriptLayer()[col + width * row] < GLMap.SCRIPT_STRIKE_PHY_TYPE) {
					byte tile = GLMap.getScriptLayer()[col + width * row];
					int px = col * GLMap.TILE_WH;
					int py = row * GLMap.TILE_WH;
					cActor actor = null;
					// Tile 10 uses the first monster sprite and tile 11 the second.
					if (tile == 10) {
						actor = new cActor(10);
						actor.SetSprite(monsterSprites[0]);
					} else if (tile == 11) {
						actor = new cActor(11);
						actor.SetSprite(monsterSprites[1]);
					}
					actor.SetActorPosX(px);
					actor.SetActorPosY(py);
					actor.flipX = true;
					actor.setState(6, 1);
					monsters.addElement(actor);
				} else if (GLMap.getScriptLayer()[col + width * row] >= GLMap.SCRIPT_STRIKE_PHY_TYPE
						&& GLMap.getScriptLayer()[col + width * row] < GLMap.SCRIPT_ITEM_PHY_TYPE) {
					byte tile = GLMap.getScriptLayer()[col + width * row];
					int px = col * GLMap.TILE_WH;
					int py = row * GLMap.TILE_WH;
					cActor actor = new cActor(tile);
					actor.SetSprite(strikeSprite);
					actor.SetActorPosX(px);
					actor.SetActorPosY(py);
					int anim = -1;
					// Tile values 20 to 23 choose the strike animation. The pickup switch below
					// maps 30 to 34, the same codes updatePickups acts on.
					switch (tile) {
					case 20:
						anim = ANIM_ID_STRIKE_NAIL_DHP;
						break;
					case 21:
						anim = ANIM_ID_STRIKE_NAIL_DLIFE;
						break;
					case 22:
						anim = ANIM_ID_STRIKE_ICE;
						break;
					case 23:
						anim = ANIM_ID_STRIKE_ROKE;
						break;
					default:
						Assert(true, "Anim Can't be -1");
						break;
					}
					actor.SetAnim(anim);
					strikes.addElement(actor);
				} else if (GLMap.getScriptLayer()[col + width * row] >= GLMap.SCRIPT_ITEM_PHY_TYPE
						&& GLMap.getScriptLayer()[col + width * row] < GLMap.SCRIPT_INFORM_PHY_TYPE) {
					byte tile = GLMap.getScriptLayer()[col + width * row];
					int px = col * GLMap.TILE_WH;
					int py = row * GLMap.TILE_WH;
					cActor actor = new cActor(tile);
					actor.SetSprite(itemSprite);
					actor.SetActorPosX(px);
					actor.SetActorPosY(py);
					int anim = -1;
					switch (tile) {
					case 30:
						anim = ITEMS_HP_FULL;
						break;
					case 31:
						anim = ITEMS_LEVEL_UP;
						break;
					case 32:
						anim = ITEMS_GEM;
						break;
					case 33:
						anim = ITEMS_HP_50;
						break;
					case 34:
						anim = ITEMS_HP_100;
						break;
					default:
						Assert(true, "Anim Can't be -1");
						break;
					}
					actor.SetAnim(anim);
					pickups.addElement(actor);
				}
			}
		}
	}

	/**
	 * The HUD sprite's image and frame data are loaded once and reused by later levels until the
	 * main menu exit drops them.
	 */
	public final void loadUiSprite() {
		if (uiSprite == null) {
			uiSprite = new CSprite();
			try {
				uiSprite.SetImage(Image.createImage("/ui_b.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			uiSprite.Load("/UI.dat");
		}
	}

	/**
	 * Loads 'logo0' and 'logo1' through loadImage.
	 */
	public final void loadLogos() {
		logos = new Image[2];
		for (int i = 0; i < 2; i++) {
			logos[i] = loadImage("logo" + i);
		}
	}

	private void updateLogo(int msg) {
		if (msg == MESSAGE_ENTER) {
			loadLogos();
		}
		if (msg == MESSAGE_PAINT) {
			drawLogoFrame();
		}
		if (msg == MESSAGE_EXIT) {
			logos = null;
			System.gc();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Logo 0 shows for paints 1 to 49 and logo 1 for paints 51 to 99, with blank white frames at
	 * 50 and 100. Past 100 the counter is clamped and the loading screen is queued with the main
	 * menu as its target.
	 */
	private void drawLogoFrame() {
		fillScreen(0xffffff, g);
		logoTimer++;
		if (logoTimer < 50) {
			DrawImage(logos[0], SyvoDorConfig.screenWidthD2, SyvoDorConfig.screenHeightD2,
					SyvoDorConfig.HVENTER);
		}
		if (logoTimer > 50 && logoTimer < 100) {
			DrawImage(logos[1], SyvoDorConfig.screenWidthD2, SyvoDorConfig.screenHeightD2,
					SyvoDorConfig.HVENTER);
		}
		if (logoTimer > 100) {
			logoTimer = 100;
			setNextState(0);
			game_SwitchState(4);
		}
	}

	private static void exitIdleState(int msg) {
		if (msg == MESSAGE_EXIT) {
			System.gc();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hiding the app during play opens the pause menu; in any other state nothing changes.
	 */
	public void hideNotify() {
		Pause();
	}

	public void Pause() {
		if (game_iCurrentState == 14) {
			game_SwitchState(13);
		}
	}

	public void showNotify() {
		resumeGame();
	}

	public final void resumeGame() {
		System.out.print("SyvoDor.resume");
		resumeLoop();
		ResetKey();
	}

	/**
	 * Combines a colour image with a mask image at least as large. Each mask pixel's low byte b
	 * gives alpha 255 - b, so a black mask pixel is opaque and a white one fully transparent. The
	 * AND keeps the colour bits and merges the new alpha into the existing top byte.
	 */
	public static Image CreatTransparenceImage(String pcurML, String pcurAL) {
		int[] data = null;
		int w = 0, h = 0;
		try {
			Image image = Image.createImage("" + pcurML);
			w = image.getWidth();
			h = image.getHeight();
			data = new int[w * h];
			image.getRGB(data, 0, w, 0, 0, w, h);
			Image alpha = Image.createImage("" + pcurAL);
			int aw = alpha.getWidth();
			int ah = alpha.getHeight();
			int[] data1 = new int[aw * ah];
			alpha.getRGB(data1, 0, aw, 0, 0, aw, ah);
			for (int i = 0; i < data1.length; i++) {
				data1[i] = (255 - (data1[i] & 0x000000ff)) & 0x000000ff;
			}
			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					data[j * w + i] &= ((data1[j * w + i]) << 24) | 0x00ffffff;
				}
			}

		} catch (Exception e) {
			return Image.createRGBImage(data, w, h, true);
		} catch (Throwable e) {
			return Image.createRGBImage(data, w, h, true);
		}
		return Image.createRGBImage(data, w, h, true);
	}

	/**
	 * Takes degrees and returns a table value. A negative angle is raised by 360 until it is
	 * non-negative, then (x % 360) * 256 / 360 picks one of 256 entries; for example, 90 degrees
	 * reads index 64 and -90 reads index 192.
	 */
	public static int Cos(int x) {
		while (x < 0) {
			x += 360;
		}
		return sinTable[(x % 360) * 256 / 360];
	}

	public static int Sin(int x) {
		// Uses sin x = cos(90 - x) to share the cosine table.
		return Cos(90 - x);
	}

	/**
	 * One frame: ENTER if a state was just entered, then UPDATE, then PAINT with the small font
	 * set, then, if a switch was queued, EXIT to the old state followed by the id swap. A switch
	 * queued during ENTER, UPDATE or PAINT therefore still lets this frame's PAINT run.
	 */
	public void Game_update() throws Exception {
		if (game_bEnterNextState) {
			game_bEnterNextState = false;
			game_SendMessage(MESSAGE_ENTER);
		}
		game_SendMessage(MESSAGE_UPDATE);
		g.setFont(SyvoDorConfig.FONT_SMALL);
		game_SendMessage(MESSAGE_PAINT);
		if (game_bExitCurrentState) {
			game_bExitCurrentState = false;
			game_bEnterNextState = true;
			game_SendMessage(MESSAGE_EXIT);
			game_iLastState = game_iCurrentState;
			game_iCurrentState = game_iNextState;
			game_iNextState = -1;
		}
	}

	public static final void fillScreen(int color, Graphics graphics) {
		graphics.setColor(color);
		graphics.fillRect(0, 0,
				SyvoDorConfig.screenWidth, SyvoDorConfig.screenHeight);
	}

	public static void DrawRGB(Graphics g, int[] rgbData, int offset,
			int scanlength, int x, int y, int width, int height,
			boolean processAlpha) {
		g.drawRGB(rgbData, offset, scanlength, x, y, width, height,
				processAlpha);
	}

	/**
	 * Maps a target coordinate back to a source coordinate with rounding, as (coord * sourceSize +
	 * targetSize / 2) / targetSize. For example, coordinate 3 when scaling 10 px up to 20 px gives
	 * (30 + 10) / 20 = 2.
	 */
	public static int scaleCoord(int inputCoord1, int inputDimension1,
			int outputDimension1) {
		return (inputCoord1 * inputDimension1 + ((outputDimension1 >> 1))) / outputDimension1;
	}

	/**
	 * Nearest-neighbour resize of img1 to w1 by h1. The loop variable y walks target columns and x
	 * walks target rows. Each target pixel reads the rounded source pixel, clamped to the last
	 * source row or column. A negative width or height returns null.
	 */
	public static Image CreatScaleImage(Image img1, int w1, int h1) {
		if ((w1 | h1) < 0) {
			return null;
		}
		int w = img1.getWidth();
		int h = img1.getHeight();
		int[] rgb1 = new int[w * h];
		int[] rgb = new int[w1 * h1];
		img1.getRGB(rgb1, 0, w, 0, 0, w, h);
		for (int y = 0; y < w1; y++) {
			for (int x = 0; x < h1; x++) {
				int jj = scaleCoord(x, h, h1);
				if (jj >= h) {
					jj = h - 1;
				}
				int ii = scaleCoord(y, w, w1);
				if (ii >= w) {
					ii = w - 1;
				}
				rgb[x * w1 + y] = rgb1[jj * w + ii];
			}
		}
		return Image.createRGBImage(rgb, w1, h1, true);

	}

	/**
	 * Same nearest-neighbour resize as CreatScaleImage, but from an ARGB array of w by h pixels,
	 * drawn straight to g at (x, y).
	 */
	public static void DrawScaleArray(Graphics g, int rgb[], int w, int h,
			int x, int y, int outw, int outh, int noalpha) {
		if ((outw | outh) < 0) {
			return;
		}
		int rgb2[] = new int[outw * outh];
		for (int y2 = 0; y2 < outw; y2++) {
			for (int x2 = 0; x2 < outh; x2++) {
				int jj = scaleCoord(x2, h, outh);
				if (jj >= h) {
					jj = h - 1;
				}
				int ii = scaleCoord(y2, w, outw);
				if (ii >= w) {
					ii = w - 1;
				}
				rgb2[x2 * outw + y2] = rgb[jj * w + ii];
			}
		}
		g.drawRGB(rgb2, 0, outw, x, y, outw, outh, true);
	}

	/**
	 * Same resize as CreatScaleImage.
	 */
	public static Image ScaleImage(Image img1, int w1, int h1) {
		if ((w1 | h1) < 0) {
			return Image.createImage(0, 0);
		}
		int w = img1.getWidth();
		int h = img1.getHeight();
		int[] rgb1 = new int[w * h];
		int[] rgb = new int[w1 * h1];
		img1.getRGB(rgb1, 0, w, 0, 0, w, h);
		for (int y = 0; y < w1; y++) {
			for (int x = 0; x < h1; x++) {
				int jj = scaleCoord(x, h, h1);
				if (jj >= h) {
					jj = h - 1;
				}
				int ii = scaleCoord(y, w, w1);
				if (ii >= w) {
					ii = w - 1;
				}
				rgb[x * w1 + y] = rgb1[jj * w + ii];
			}
		}
		return Image.createRGBImage(rgb, w1, h1, true);

	}

	// 将图片处理成透明的，方法。

	public static Image TransparenceImage(Image image, int permit) {
		// Builds an RGB image in which each pixel's ARGB value is ANDed with either 0x00ffffff or
		// permit. permit's top byte therefore limits the alpha of the pixels it applies to.
		int w = image.getWidth();
		int h = image.getHeight();
		int[] data = new int[w * h];
		image.getRGB(data, 0, w, 0, 0, w, h);
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				if (((data[(j * w + i)] & 0x00acffff) > 0x00acffff)
						&& ((data[(j * w + i)] & 0x00ffacff) > 0x00ffacff)
						&& ((data[(j * w + i)] & 0x00ffffac) > 0x00ffffac)) {
					data[(j * w + i)] &= 0x00ffffff;
				} else {
					data[(j * w + i)] &= permit;
				}
			}
		}
		return Image.createRGBImage(data, w, h, true);
	}

	// 画数字图片 Images 数字图片组 value 整型数值 x,y 坐标,dis字符间距

	public static void DrawNumImage(Graphics g, Image Images[], int value,
			int x, int y, int dis) {
		// Draws the decimal digits of value using one image per digit, indexed by the character
		// minus '0'. Each digit is anchored by its top-right corner at x + i * width + dis, so dis
		// shifts the whole number once rather than spacing the digits.
		String str = value + "";
		for (int i = 0, len = str.length(); i < len; i++) {
			int index = str.charAt(i) - 48;
			DrawImage(Images[index], (x + (i * Images[index].getWidth())) + dis,
					y, Graphics.TOP | Graphics.RIGHT);
		}
	}

	// 将图片处理成透明的，方法。

	public static int[] TransparenceData(Image image, int permit) {
		// Returns the image's ARGB pixels, each ANDed with permit, without building an image.
		int w = image.getWidth();
		int h = image.getHeight();
		int[] data = new int[w * h];
		System.out.println("????==" + (0xeeffffff & 0x005e3b4a));
		image.getRGB(data, 0, w, 0, 0, w, h);
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				data[(j * w + i)] &= permit;
			}
		}
		return data;
	}

	/**
	 * Draws cc as a label background that widens with the text. Over 4 characters it draws three
	 * clipped copies at x, x + 25 and x + 50; over 2 characters, two copies at x and x + 30;
	 * otherwise one copy. The clip is restored to the full screen after each copy, the text goes
	 * near the top-left, and everything is raised by 1 px.
	 */
	public static void draw_biaoqian(Graphics g, Image cc, String str, int x,
			int y, int anchor) {

		int x1 = x, y1 = y - 1;
		if (str.length() > 4) {

			g.setClip(x1, y1, cc.getWidth() - 20, cc.getHeight());
			g.drawImage(cc, x1, y1, anchor);
			g.setClip(0, 0, SyvoDorConfig.screenWidth, SyvoDorConfig.screenHeight);
			g.setClip(x1 + 25 + 9, y1, cc.getWidth() - 28, cc.getHeight());
			g.drawImage(cc, x1 + 25, y1, anchor);
			g.setClip(0, 0, SyvoDorConfig.screenWidth, SyvoDorConfig.screenHeight);
			g.setClip(x1 + 50 + 10, y1, cc.getWidth(), cc.getHeight());
			g.drawImage(cc, x1 + 50, y1, anchor);
			g.setClip(0, 0, SyvoDorConfig.screenWidth, SyvoDorConfig.screenHeight);
			g.setColor(0);
			g.drawString(str, x1 + 2, y1 + 3, anchor);
		} else if (str.length() > 2) {
			g.setClip(x1, y1, cc.getWidth() - 18, cc.getHeight());
			g.drawImage(cc, x1, y1, anchor);
			g.setClip(0, 0, SyvoDorConfig.screenWidth, SyvoDorConfig.screenHeight);
			g.setClip(x1 + 30 + 6, y1, cc.getWidth(), cc.getHeight());
			g.drawImage(cc, x1 + 30, y1, anchor);
			g.setClip(0, 0, SyvoDorConfig.screenWidth, SyvoDorConfig.screenHeight);
			g.setColor(0);
			g.drawString(str, x1 + 5, y1 + 5, anchor);
		} else {
			g.drawImage(cc, x1, y1, anchor);
			g.drawString(str, x1 + 5, y1 + 5, anchor);
		}

	}

	
	public static void DrawRGBWapper(int rgb[], int offset, int scanlength,
			int x, int y, int w, int h, boolean noalpha) {
				g.drawRGB(rgb, offset, scanlength, x, y, w, h, noalpha);
			}

	public static void DrawRegion(Graphics g, Image image, int x_src,
			int y_src, int width, int height, int transform, int x_dest,
			int y_dest, int anchor) {
		g.drawRegion(image, x_src, y_src, width, height, transform, x_dest,
				y_dest, anchor);
	}
	


}
