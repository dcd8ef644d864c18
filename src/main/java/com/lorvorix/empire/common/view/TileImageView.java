/*
 * Draws extra layers over a map tile's image from its GoeMapData. The layers are a treasure-map
 * icon, a protection shield, a level label whose background depends on the tile's ownership color,
 * the level number, a flag on the player's own city, and digging icons when the wildness-mine
 * switch is on. All bitmaps and scale values are static and are built when the class loads, from
 * GameContext's activity resources and AppData's system data, so both must exist first. Positions
 * come from the parent ViewGroup's size. setTileData also records whether the tile is the player's
 * city, and layout() places the view at the rect given by setRect.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.GoeMapData;

public class TileImageView extends ImageView {

	private static final String TAG 			= "TileImageView";
	private GoeMapData mData;
	/**
	 * Scaled vertical offset; the small shield is drawn at twice this value.
	 */
	private static int protectOffSet = (int) (20 * AppData.getInstance().getSystemData().getScreenRatio());
	
	/**
	 * Ownership codes compared with GoeMapData.getColor() to pick the label background.
	 */
	private static final int gmot_neutral              = 0;//无主
	private static final int gmot_self                 = 1;//自己的
	private static final int gmot_alliance             = 2;//同盟的
	private static final int gmot_other                = 3;//其他人的
	private static final int gmot_declare              = 4;//宣告领地

	private int posX;
	private int posY;
	private boolean isSelf;
	private int index;
	private Rect rect;
	/**
	 * Upward shift applied around the treasure-map icon and subtracted from the top in layout().
	 */
	private int offsetY = 20;
	
	private static final float scaleXY = AppData.getInstance().getSystemData().getScreenRatio();
	
	private Paint paint = new Paint();
	
	/**
	 * Decoded once per class and shared by every tile.
	 */
	static Bitmap icon_digging = BitmapFactory.decodeResource(GameContext.getActivityInstance().getResources(), R.drawable.icon_digging);
	static Bitmap icon_diggover = BitmapFactory.decodeResource(GameContext.getActivityInstance().getResources(), R.drawable.icon_dig_over);
	
	static Bitmap iconTreasuremap = BitmapFactory.decodeResource(GameContext.getActivityInstance().getResources(), R.drawable.icon_treasure_map);
	static Bitmap icon_Treasuremap_many = BitmapFactory.decodeResource(GameContext.getActivityInstance().getResources(), R.drawable.icon_treasure_map_many);

	static Bitmap flagBitmap = BitmapFactory.decodeResource(GameContext.getActivityInstance().getResources(), R.drawable.icon_map_flag);
	static Bitmap protectPicture = BitmapFactory.decodeResource(GameContext.getActivityInstance().getResources(), R.drawable.mu_protect3);
	static Bitmap protectPictureSmall = BitmapFactory.decodeResource(GameContext.getActivityInstance().getResources(), R.drawable.mu_protect4);
	static Bitmap labelBgSelf = BitmapFactory.decodeResource(GameContext.getActivityInstance().getResources(), R.drawable.com_map_level_self);
	static Bitmap labelBgAlliance = BitmapFactory.decodeResource(GameContext.getActivityInstance().getResources(), R.drawable.com_map_level_alliance);
	static Bitmap labelBgOther = BitmapFactory.decodeResource(GameContext.getActivityInstance().getResources(), R.drawable.com_map_level_other);
	static Bitmap labelBgDeclare = BitmapFactory.decodeResource(GameContext.getActivityInstance().getResources(), R.drawable.com_map_level_treasure);
	static Bitmap labelBgWild = BitmapFactory.decodeResource(GameContext.getActivityInstance().getResources(), R.drawable.com_map_level_wild);
	static Bitmap labelBgTreasure = BitmapFactory.decodeResource(GameContext.getActivityInstance().getResources(), R.drawable.com_map_level_treasure);
	
	/**
	 * The self label's width is used to centre the level text whichever background is drawn.
	 */
	private static final int labelBgWidth = labelBgSelf.getWidth();
	/**
	 * Fraction of the parent width between the parent's bottom edge and the level text baseline.
	 */
	private static float levelLabelRatio = 0.165f;
	
	static{
		// Screens wider than 1024 pixels with a density below 240 raise the level text to 0.2 of
		// the width.
		if(AppData.getInstance().getSystemData().getScreenWidth() > 1024 && AppData.getInstance().getSystemData().getDpi() < 240){
			levelLabelRatio = 0.200f;
		}
	}
	
	public TileImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Falls back to type 0 when no data is set, so the type-8 check below fails.
		int mapType = mData == null ? 0 : mData.getMapType();
		super.onDraw(canvas);
		// The parent must be a ViewGroup, or this cast throws.
		int width = ((ViewGroup)getParent()).getWidth();
		int height = ((ViewGroup)getParent()).getHeight();
		if(mData != null){
			paint.reset();
			paint.setAntiAlias(true);
			// Tiles with type 0 or below get no overlay at all.
			if (mData.getMapType() > 0) {
				if (mData.getMapType() == 1) {
					//绘制宝藏图
					canvas.translate(0, -offsetY);
					if(mData.getTreasuremapFlag() == 1){
						canvas.drawBitmap(iconTreasuremap,(width - iconTreasuremap.getWidth())/2, 15, paint);
					}
					else if(mData.getTreasuremapFlag() == 2){
						canvas.drawBitmap(icon_Treasuremap_many, (width - icon_Treasuremap_many.getWidth())/2, 15, paint);
					}
					
					// Undoes the translate above, so the layers that follow are not shifted.
					canvas.translate(0, offsetY);
				}
				if (mData.getMapType() == 1 && mData.getProtect() == 1) { // 在玩家身上画保护护罩
					// Below level 7 the small shield sits at 2 * protectOffSet; otherwise the
					// large shield is drawn from the top.
					if(mData.getLevle() < 7){
						//小个,直接画到城邦图片上
						canvas.drawBitmap(protectPictureSmall,(width - protectPictureSmall.getWidth()) / 2, protectOffSet * 2, paint);
					}
					else{
						//大个保护
						canvas.drawBitmap(protectPicture,(width - protectPicture.getWidth()) / 2, 0, paint);
					}
				}

				//画等级底图
				paint.setTextSize(14 * scaleXY);
				// The label starts half a label width right of centre. Example: width 200 and a
				// 60-pixel label give 100 + 30 = 130, using integer division.
				float textBgLeft = width / 2 + labelBgWild.getWidth() / 2;
				// Example: height 240 and width 200 give 240 - 60 = 180.
				float textBgTop= height - width * 0.3f;
				
				// Type 8 always gets the treasure background, whatever its color; unknown colors
				// fall through to the wild background.
				if(mapType == 8){
					
					canvas.drawBitmap(labelBgTreasure, textBgLeft, textBgTop, paint);
				}
				else if(mData.getColor() == gmot_neutral){
					
					canvas.drawBitmap(labelBgWild, textBgLeft, textBgTop, paint);
				}
				else if(mData.getColor() == gmot_self){
					
					canvas.drawBitmap(labelBgSelf, textBgLeft, textBgTop, paint);
				}
				else if(mData.getColor() == gmot_alliance){
					
					canvas.drawBitmap(labelBgAlliance, textBgLeft, textBgTop, paint);
				}
				else if(mData.getColor() == gmot_other){
					
					canvas.drawBitmap(labelBgOther, textBgLeft, textBgTop, paint);
				}
				else if(mData.getColor() == gmot_declare){
					
					canvas.drawBitmap(labelBgDeclare, textBgLeft, textBgTop, paint);
				}
				else{
					
					canvas.drawBitmap(labelBgWild, textBgLeft, textBgTop, paint);
				}
				

				
				String levelStr = String.valueOf(mData.getLevle());
				float offset = paint.measureText(levelStr);
				paint.setColor(Color.WHITE);
				// Centres the number over the label. Example: left 130, labelBgWidth 60 and a
				// 16-pixel "12" give x 130 + 30 - 8 = 152. The baseline is height 240 - 200 *
				// 0.165 = 207.
				canvas.drawText(levelStr, textBgLeft + labelBgWidth / 2 - offset / 2,  height - width * levelLabelRatio, paint);
				
				// isSelf comes from a coordinate match in setTileData; the color check also covers
				// the player's tiles at other positions.
				if(isSelf || mData.getColor() == gmot_self){ //是自己
					canvas.drawBitmap(flagBitmap, width / 2 - 50 * scaleXY, height / 2 - 50 * scaleXY, paint);
				}
				
				
				if(AppData.getInstance().getSwitchData().isOpen_wildness_mine()){
					//采集提示挖图标
					float x = textBgLeft - icon_diggover.getWidth() + 12;
					float y = textBgTop - 8;
					// When both flags are set the in-progress icon wins.
					if(mData.isDigging()){ //采集中
						canvas.drawBitmap(icon_digging, x, y, paint);
					}
					else if(mData.isCompletedDig()){
						canvas.drawBitmap(icon_diggover, x, y, paint);
					}
				}
				
				
			}
		}
	}

	public GoeMapData getTileData() {
		return mData;
	}

	public void setTileData(GoeMapData data) {
		mData = data;
		// data must not be null, because its coordinates are read at once.
		this.isSelf = mData.getX() == AppData.getInstance().getCityInfo().getX() && mData.getY() == AppData.getInstance().getCityInfo().getY();
	}

	public int getPosX() {
		return posX;
	}

	public void setPosX(int posX) {
		this.posX = posX;
	}

	public int getPosY() {
		return posY;
	}

	public void setPosY(int posY) {
		this.posY = posY;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Rect getRect() {
		return rect;
	}

	public void setRect(Rect rect) {
		this.rect = rect;
	}

	/**
	 * Does nothing until setRect has supplied a rect.
	 */
	public void layout(){
		if(rect != null){
			if(mData != null && mData.getMapType() == 1 && mData.getTreasuremapFlag() != 0){
				offsetY = 0;
			}
			else
				offsetY = 0;
			// Moves the view's top edge up by offsetY.
			layout(rect.left, rect.top - offsetY, rect.right, rect.bottom);
		}
	}
}
