/*
 * Loads a tile map with two drawing layers and a script layer from a binary resource, cuts a
 * tileset image into 16-pixel tiles, draws the visible cells of a layer, and keeps a camera
 * clamped to the map. The constructor must run before any drawing or lookup. loadMap sets the
 * static width, height and scriptLayer, so the last map built replaces them for every instance and
 * for the static helpers. isInView reads the static camera, while drawLayer also takes its own
 * pixel offset. UpdateCammer centres the camera on an actor and then applies at most one queued
 * nudge from _camerMove.
 */
package SyvoDor;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sns.cActor;

public class GLMap {

	public static final int PHY_NONE = -1;
	public static final int PHY_BLOCK = 6;
	public static final int PHY_STEP = 2;
	
	private byte layer0[];
	private byte layer1[];
	private static byte scriptLayer[];
	public static final int SCRIPT_ENEMY_PHY_TYPE = 10;
	public static final int SCRIPT_STRIKE_PHY_TYPE = 20;
	public static final int SCRIPT_ITEM_PHY_TYPE = 30 ;
	public static final int SCRIPT_INFORM_PHY_TYPE = 40;

	public static int width;
	public static int height;

	public static final byte TILE_WH = 16;
	
	private int viewCols;
	private int viewRows;
	public static final int viewWidth = SyvoDorConfig.screenWidth;
	public static final int viewHeight = SyvoDorConfig.screenHeight;
	
	private Image tileImages[];

	public static int cameraX;
	public static int cameraY;
	/**
	 * One flag per CAMMER_ index. Each call to moveCamera handles only the first set flag, checked
	 * in up, down, left, right order.
	 */
	public static boolean _camerMove[] = new boolean[4];  
	public static final int CAMMER_UP   	 = 0;
	public static final int CAMMER_DOWN	     = 1;
	public static final int CAMMER_LEFT	     = 2;
	public static final int CAMMER_RIGHT	 = 3;
	
	public GLMap(String mapPath, String tilePath) {
		loadMap(mapPath);
		loadTiles(tilePath);
		
		// The extra column and row cover tiles cut off at the edges; for example, a 240-pixel view
		// gives 240/16+1 = 16 columns.
		viewCols = viewWidth / TILE_WH + 1;
		viewRows = viewHeight / TILE_WH + 1;
	}
	
	private void loadMap(String mapPath) {
		try {
			InputStream is = "".getClass().getResourceAsStream(mapPath);
			DataInputStream dis = new DataInputStream(is);

			// The resource holds width and height as unsigned shorts, then one unsigned short per
			// cell for layer0, the same for layer1, then one signed byte per cell for the script
			// layer, all row by row.
			width = dis.readUnsignedShort();
			height  = dis.readUnsignedShort();
			
			layer0 = new byte[width * height];
			layer1 = new byte[width * height];
			scriptLayer = new byte[width * height];
			
			int value = 0;

			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					value = dis.readUnsignedShort();
					// The cast keeps only the low 8 bits of each 16-bit entry.
					layer0[j + width * i] = (byte) value;
				}
			}
			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					value = dis.readUnsignedShort();
					layer1[j + width * i] = (byte) value;
				}
			}
			
			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					value = dis.readByte();
					scriptLayer[j + width * i] = (byte) value;
				}
			}
			dis.close();
		} catch (Exception e) {
			// The error is only printed, so the arrays may stay null or partly filled while width
			// and height are already set.
			e.printStackTrace();
		}
	}
	
	private void loadTiles(String tilePath){
		try{
			// Tiles are numbered row by row across the sheet: a 128-pixel-wide sheet gives 8
			// columns, so tile 10 is column 2 of row 1. A strip narrower than 16 pixels at the
			// right or bottom edge is dropped.
			Image tileSet = Image.createImage(tilePath);
			
			int columns = tileSet.getWidth()/TILE_WH;
			int rows =    tileSet.getHeight()/TILE_WH;
			
			tileImages = new Image[rows * columns];
			for(int j = 0; j < rows; j++){
				for(int i = 0; i < columns; i++){
					tileImages[j*columns + i] = Image.createImage(tileSet,i*TILE_WH,j*TILE_WH,TILE_WH,TILE_WH,Sprite.TRANS_NONE);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void drawLayer(Graphics g,int offsetX,int offsetY,int layer){
		// Clipping to the view stops the extra row and column from drawing past the screen.
		g.setClip(0, 0,viewWidth, viewHeight);

		byte[] content = getLayer(layer);

		// offsetX is the negated scroll, so -offset/16 gives the first visible column: an offsetX
		// of -40 gives column 2, drawn at x = 32 - 40 = -8.
		int xStart = tileOffsetX(offsetX);
		int yStart = tileOffsetY(offsetY);
		int xEnd = xStart + viewCols;
		int yEnd = yStart + viewRows;
		
		for (int row = yStart; row < yEnd; row++) {
			if(row < 0 || row >= height) {
				continue;
			}

			for (int col = xStart; col < xEnd; col++) {

				// Cells off the map are skipped, and so are cells outside the camera window tested
				// by isInView.
				if (col < 0 || col >= width||!isInView(col,row)) {
					continue;
				}
				int t = content[col + width * row];
				
				boolean isHorizontalFlip = ((t & 0x4000) != 0);
				boolean isVerticalFlip = ((t & 0x8000) != 0);
				
				// The low 14 bits pick the tile and bits 14 and 15 pick the flips. A stored byte
				// of -1 sign-extends, so it masks to 0x3FFF and is skipped below.
				int tileNum = t & 0x3FFF;
				
				int useTrans = CSprite.getTrans(isHorizontalFlip,isVerticalFlip);
				
				// 0x3FFF marks an empty cell
				if (tileNum != 0x3FFF) {
					CSprite.drawRegion(g, tileImages[tileNum],
							0,0,TILE_WH, TILE_WH,useTrans,
							col * TILE_WH + offsetX, row * TILE_WH + offsetY, 0);
				}
			}
		}
	}

	/**
	 * Tests a cell against the camera window in whole tiles, with both edges included: a camera x
	 * of 40 gives left column 2 and, on a 240-pixel screen, right column 17.
	 */
	public static boolean isInView(int x, int y)
	{
		final int left 	   = GetCammerX() / TILE_WH;
		final int top 	   = GetCammerY() / TILE_WH;
		final int right    = left + SyvoDorConfig.screenWidth  / TILE_WH;
		final int bottom   = top  + SyvoDorConfig.screenHeight / TILE_WH;  
		
		if (x >= left && x <= right 
		&&  y >= top  && y <= bottom)return true;
		
		return false;
	}
	
	/**
	 * 0 and 1 select the drawing layers and 2 the script layer; any other value gives null.
	 */
	private final byte[] getLayer(int layer){
		byte[] content = null;
		
		switch(layer){
			case 0:
				content = layer0;
				break;			
			case 1:
				content = layer1;
				break;		
			case 2:
				content = scriptLayer;
				break;
			default:
				break;
		}
		return content;
	}
	
	private static final int tileOffsetX(int offset){
		return -offset / TILE_WH;
	}
	
	private static final int tileOffsetY(int offset){
		return -offset / TILE_WH;
	}
	
	/**
	 * Row-major cell index of a pixel: (40, 20) on a map 10 cells wide gives 1*10 + 2 = 12. The
	 * coordinates are not checked against the map.
	 */
	public final int getCellID_byPosition(int x,int y){
		return y/TILE_WH*width + x/TILE_WH;
	}
	
	/**
	 * Returns the pixel centre of the first cell whose script byte equals id, or of cell 0, (8,
	 * 8), when none does. Index 23 on a 10-wide map is column 3, row 2, which gives (56, 40).
	 */
	public final int[] getScriptPosition(int id) {
		int startIdx = 0;
		for (int i = 0; i < scriptLayer.length; ++i) {
			if (scriptLayer[i] == id) {
				startIdx = i;
				break;
			}
		}
		final int x = (startIdx % width) * TILE_WH + TILE_WH / 2;
		final int y = (startIdx / width) * TILE_WH + TILE_WH / 2;

		return new int[] { x, y };
	}
	
	public static final byte getScriptID(int playerX,int playerY){
		byte phyType = 0;

		// A y at or above 0's edge (y <= 0) or past the last row returns -1 without indexing, and
		// an index past the array end also gives -1.
		if (playerY >= height*TILE_WH || playerY <= 0) return -1;
		
		try{
			phyType = scriptLayer[ (playerY/TILE_WH)*width  + (playerX/TILE_WH)];//根据人物位置相对于地图位置，取得地图上此位置的物理属性
		}catch(ArrayIndexOutOfBoundsException ex){
			ex.printStackTrace();
			phyType = -1;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return phyType;
	}
	
	public static final byte[] getScriptLayer(){
		return scriptLayer;
	}
	
	public static final int getMapWidth() {
		return width * TILE_WH; // 得到地图的宽度（每个格子16像素）
	}

	public static final int getMapHeight() {
		return height * TILE_WH;
	}

	public static final int getMapHeightCount() {
		return height; // 得到地图的高度（格子数）
	}

	public static final int getMapWidthCount() {
		return width; // 得到地图的宽度（格子数）
	}

	public static final int getMapIDX(int x) {
		return x / TILE_WH;
	}

	public static final int getMapIDY(int y) {
		return y / TILE_WH;
	}
	
	/**
	 * The camera is centred first, so moveCamera's nudge starts from the centred, clamped
	 * position.
	 */
	public static void UpdateCammer(cActor actor)
	{
		SetCammerXY(actor.GetActorX() - (SyvoDorConfig.screenWidthD2) ,actor.GetActorY() - (SyvoDorConfig.screenHeightD2));
		moveCamera(actor);
	}
	
	public static int GetCammerX(){
		return cameraX;
	}
	public static int GetCammerY(){
		return cameraY;
	}
	
	/**
	 * Clamps to 0..mapWidth-screenWidth, in the same order as SetCammerXY.
	 */
	public static void setCameraX(int x)
	{
		x = x<0?0:x;
		cameraX = x > getMapWidth() - SyvoDorConfig.screenWidth ? getMapWidth() - SyvoDorConfig.screenWidth : x;
	}
	
	public static void setCameraY(int y)
	{
		y = y<0?0:y;
		cameraY = y > getMapHeight() - SyvoDorConfig.screenHeight ? getMapHeight() - SyvoDorConfig.screenHeight: y;
	}
	
		
	/**
	 * The upper clamp runs last, so on a map smaller than the screen it wins and the camera ends
	 * up negative.
	 */
	public static void SetCammerXY(int x ,int y){
		x = x < 0 ? 0 : x;
		x = x > getMapWidth() - SyvoDorConfig.screenWidth ? getMapWidth() - SyvoDorConfig.screenWidth : x;

		y = y < 0 ? 0 : y;
		y = y > getMapHeight() - SyvoDorConfig.screenHeight ? getMapHeight() - SyvoDorConfig.screenHeight: y;

		cameraX = x;
		cameraY = y;
		
	}

	/**
	 * Moves the camera one run step of the actor in the first requested direction and clears that
	 * flag. For example, moving up from y 20 with step 4 gives 16. The move is skipped if it would
	 * pass the map edge, or if the actor is within half a screen of the map edge on the other
	 * side.
	 */
	public static void moveCamera(cActor actor)
	{
		final int speed = actor.HERO_RUN_MOVE_CELL;
		final int camX = GetCammerX();
		final int camY = GetCammerY();
		
		if(_camerMove[CAMMER_UP])
		{
			// Negating a flag that is set clears it, so each request is used once; other set flags
			// wait for later calls.
			_camerMove[CAMMER_UP] = !_camerMove[CAMMER_UP];
			int y = camY - speed;
			if(y<0)return;
			
			if (actor.GetActorY() > getMapHeight()-(SyvoDorConfig.screenHeight>>1))
			{
				return;
			}
			
			setCameraY(y);
		}
		else if(_camerMove[CAMMER_DOWN])
		{
			_camerMove[CAMMER_DOWN] = !_camerMove[CAMMER_DOWN];
			int y = camY + speed;
			if(y>getMapHeight() - SyvoDorConfig.screenHeight)return;

			if (actor.GetActorY() < (SyvoDorConfig.screenHeight>>1))
			{
				return;
			}
			setCameraY(y);
		}
		else if(_camerMove[CAMMER_LEFT])
		{
			_camerMove[CAMMER_LEFT] = !_camerMove[CAMMER_LEFT];
			int x = camX - speed;
			if(x<0)return;
			
			if (actor.GetActorX() > getMapWidth()-(SyvoDorConfig.screenWidth>>1))
			{
				return;
			}
			setCameraX(x);
		}
		else if(_camerMove[CAMMER_RIGHT])
		{
			_camerMove[CAMMER_RIGHT] = !_camerMove[CAMMER_RIGHT];
			int x = camX + speed;
			if(x>getMapWidth() - SyvoDorConfig.screenWidth)return;

			if (actor.GetActorX() < (SyvoDorConfig.screenWidth>>1))
			{
				return;
			}
			setCameraX(x);
		}
	}
}
