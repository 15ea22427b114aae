/*
 * Compile-time constants for fixed sizes, feature switches and screen layout. The shop and
 * property positions are derived from SyvoDorConfig's screen size, so they move when it changes.
 */
package sns;

import SyvoDor.SyvoDorConfig;

public interface Defines {

	public static final int FIXED_PRECISION = 8;
	public static final int TMP_BUFFER_SIZE = 240*320;
	public static final int tileset_maxLayerCount = 4;
	public static final boolean tileset_useTileShift = false;
	public static final boolean tileset_useIndexAsShort = false;
	public static final boolean sprite_useTransfFlip = true;
	public static final int sprite_animFPS = 25;
	public static final boolean useFrameDT = true;
	
	public static final int  MAX_COLOR_LIMIT = 64;
	
	public static final int COLOR_CHANGE_SPEED = 2;
	
	public static final boolean IS_SYSTEM_DEBUG = true;
	
	public static final int UPDATE_ANIM_FPS = 10;
	
	public static final int SHOP_DIALOG_X = 0x01;
	
	public static final int SHOP_DIALOG_Y = 0x14;
	
	/**
	 * Integer division happens first: with a 240-pixel width, (240-108)/4 + 12 = 45, so the
	 * diamond column sits at 45*2 + 31 = 121 and the last column at 45*3 + 62 = 197.
	 */
	public static final int SHOP_REBUILD_OFFSET_Y  = SyvoDorConfig.screenHeight / 3 + 28;
	public static final int SHOP_REBUILD_OFFSET_X  = (SyvoDorConfig.screenWidth - 108 )/4 + 12 ;      
	public static final int SHOP_REBUILD_DIAMOND_X = SHOP_REBUILD_OFFSET_X * 2 + 21 + 10;
	public static final int SHOP_REBUILD_LAST_X = SHOP_REBUILD_OFFSET_X * 3 + 21 + 41;
	
	/**
	 * Dividing before multiplying rounds down early: a 320-pixel height gives 106*2 = 212, not
	 * 213.
	 */
	public static final int SHOP_PROP_OFFSET_Y = SyvoDorConfig.screenHeight / 3 * 2;
	/**
	 * Centres a 150-pixel row of six slots; the other slots sit 24, 50, 75, 100 and 125 pixels
	 * from the first.
	 */
	public static final int SHOP_PROP_6_OFFSET_X = (SyvoDorConfig.screenWidth - 150 ) / 2;
	public static final int SHOP_PROP_6_2_X = SHOP_PROP_6_OFFSET_X + 20 + 4;
	public static final int SHOP_PROP_6_3_X = SHOP_PROP_6_OFFSET_X + 40 + 10;
	public static final int SHOP_PROP_6_4_X = SHOP_PROP_6_OFFSET_X + 60 + 15;
	public static final int SHOP_PROP_6_5_X = SHOP_PROP_6_OFFSET_X + 80 + 20;
	public static final int SHOP_PROP_6_6_X = SHOP_PROP_6_OFFSET_X + 100 + 25;
	public static final int SHOP_PROP_2_OFFSET_Y = SyvoDorConfig.screenHeight / 3 * 2 + 20;
	
	public static final int SHOP_PROP_4_OFFSET_Y = SyvoDorConfig.screenWidth - 2;
	/**
	 * Centres a 98-pixel row of four slots at 0, 25, 50 and 75 pixels.
	 */
	public static final int SHOP_PROP_4_OFFSET_X = (SyvoDorConfig.screenWidth - 98 ) / 2;
	public static final int SHOP_PROP_4_2_X = SHOP_PROP_4_OFFSET_X + 20 + 5;
	public static final int SHOP_PROP_4_3_X = SHOP_PROP_4_OFFSET_X + 40 + 10;
	public static final int SHOP_PROP_4_4_X = SHOP_PROP_4_OFFSET_X + 60 + 15;
	
	public static final int SHOP_DIALOG_128_Y = 14 - 1;  
	public static final int SHOP_PROP_128_DIAMOND_OFFSET_Y = 34+12;
	public static final int SHOP_PROP_128_OFFSET_Y = SyvoDorConfig.screenHeight - 30;

	public static final int PROPERTY_NUMBER_OFFSET_X = 42;
	/**
	 * Property text rows step down by a sixth of the screen height; a 320-pixel height gives 53
	 * and 106.
	 */
	public static final int PROPERTY_NUMBER_OFFSET_Y = SyvoDorConfig.screenHeight / 6;
	public static final int PROPERTY_NUMBER_LEVEL_OFFSET_X = 81;
	public static final int PROPERTY_NUMBER_LEVEL_OFFSET_Y = PROPERTY_NUMBER_OFFSET_Y * 2;
	public static final int PROPERTY_NUMBER_LIFE_OFFSET_X = PROPERTY_NUMBER_OFFSET_Y * 3;
 
	public static final int PROPERTY_CROSS_OFFSET_X = 2 ;
	/**
	 * With a 320-pixel height the cross sits at 106 + 23 = 129, with its up and down marks at 113
	 * and 153.
	 */
	public static final int PROPERTY_CROSS_OFFSET_Y = SyvoDorConfig.screenHeight / 3 + 23;
	public static final int PROPERTY_CROSS_2_X = PROPERTY_CROSS_OFFSET_X +  20 ;
	public static final int PROPERTY_CROSS_2_UP_Y = PROPERTY_CROSS_OFFSET_Y - 16; 
	public static final int PROPERTY_CROSS_2_DOWN_Y = PROPERTY_CROSS_OFFSET_Y + 24; 
	public static final int PROPERTY_CROSS_RIGHT_OFFSET_X = 42;
	
	public static final int PROPERTY_CROSS_128_OFFSET_X = 14;
	public static final int PROPERTY_NUMBER_128_OFFSET_X = PROPERTY_CROSS_128_OFFSET_X + 16;
	public static final int PROPERTY_CROSS_128_OFFSET_Y = SyvoDorConfig.screenHeight / 3 + 4;  
	
	
	
}
