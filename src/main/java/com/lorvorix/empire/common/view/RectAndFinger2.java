/*
 * Shows one highlight box around a target rectangle and one of four direction finger images beside
 * it, animated to draw attention. set copies the first rectangle, shows or hides the box, and
 * resolves the direction: the low byte of fingerType is the direction, and the bits above it are
 * flags. onLayout then places the box and the visible finger from highlightRegion. startAni should
 * follow set, because it animates only the fingers that set left visible.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.data.AppData;

import java.util.ArrayList;

/**
 * 新手引导需要高亮显示的区域，以及对应的箭头
 * 
 */
public class RectAndFinger2 extends RectsAndFingerBase{
	// 高亮框
	ImageView highlightBox;
	/**
	 * Box and finger position used by onLayout; set stores a copy here, passed through
	 * CommonUtil.extendRect first when it has area.
	 */
	Rect highlightRegion;

	/**
	 * Read once in the constructor and used only by autoConfigFinger, to check that a finger fits
	 * between the box and the screen edge.
	 */
	int screenWidth, screenHeight;

	// 箭头类型，每个值表示一个箭头
	public static final int EASTFINGER = 1; // 东
	public static final int NORTHFINGER = 2; // 北
	public static final int WESTFINGER = 3; // 西
	public static final int SOUTHFINGER = 4; // 南
	public static final int AUTO = 5; // 自动选择合适的方向

	/**
	 * Flag bit above the direction byte; when set, getTranslateAni slides the finger along the box
	 * side instead of bobbing toward and away from it.
	 */
	public static final int MOVE_ORGONAL_DIRECTION = 0x100;
	
	// 选中显示方向的最低一个字节
	private static final int MASK_WIDTH = 8;
	/**
	 * (1 << 8) - 1 = 255, so fingerType & MASK yields the direction and drops flags such as 0x100.
	 */
	private static final int MASK = (1 << MASK_WIDTH) - 1;
	
	/**
	 * Direction in the low byte plus flag bits; the low byte must end up 0–4 before it indexes
	 * fingers, with 0 meaning no finger.
	 */
	private int          fingerType;
	
	// 箭头的资源id
	int[] fingerResIds;
	ImageView[]   fingers;
	/**
	 * Sized 5 so the direction constants 1–4 index them directly; slot 0 stays unused.
	 */
	int[]         fingerWidths  = new int[5];
	int[]         fingerHeights = new int[5];
	
	// 箭头的动画
	TranslateAnimation[] translateAnims;

	// 箭头相对于框的偏移
	int[] offsetX; 
	int[] offsetY; 
	final int MARGIN = 10; // 箭头与框间距

	public RectAndFinger2(Context context) {
		super(context);

		// 高亮框
		highlightBox = new ImageView(context);
		highlightBox.setBackgroundResource(R.drawable.newbie_highlight_box);
		addView(highlightBox);
		highlightRegion = new Rect(0, 0, 0, 0);

		// 屏幕宽高，自动方向需要
		screenWidth = AppData.getInstance().getSystemData().getScreenWidth();
		screenHeight = AppData.getInstance().getSystemData().getScreenHeight();
		
		// 箭头的资源图片
		fingerResIds = new int[5];
		fingerResIds[1] = R.drawable.finger_0; //东
		fingerResIds[2] = R.drawable.finger_1;
		fingerResIds[3] = R.drawable.finger_2;
		fingerResIds[4] = R.drawable.finger_3;
		
		fingers = new ImageView[5];
		for (int i = 1; i <= 4; i++) {
			fingers[i] = new ImageView(context);
			fingers[i].setImageDrawable(context.getResources().getDrawable(fingerResIds[i]));
			addView(fingers[i]);
			fingerWidths[i]  = fingers[i].getDrawable().getMinimumWidth();
			fingerHeights[i] = fingers[i].getDrawable().getMinimumHeight();
		}

		// 箭头的偏移量
		offsetX = new int[5]; 
		// Only east and west get an X offset and only north and south a Y offset; getTranslateAni
		// also uses a nonzero offsetX to tell that a finger sits on a vertical side.
		offsetX[EASTFINGER] = MARGIN;
		offsetX[WESTFINGER] = -MARGIN;

		offsetY = new int[5]; 
		offsetY[SOUTHFINGER] = MARGIN;
		offsetY[NORTHFINGER] = -MARGIN;
		
		// 箭头动画
		translateAnims = new TranslateAnimation[5];
		for (int i=1; i<=4; i++){
			// Moves the finger MARGIN px further out from the box and back in 500 ms cycles; for
			// example the east finger goes 0 → +10 px in X and reverses, forever.
			translateAnims[i] = new TranslateAnimation(0, offsetX[i], 0, offsetY[i]);
			translateAnims[i].setDuration(500);
			translateAnims[i].setRepeatCount(Animation.INFINITE);
			translateAnims[i].setRepeatMode(Animation.REVERSE);
			translateAnims[i].setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
		}
	}

	// 自动调整箭头方向
	private void autoConfigFinger(Rect rect)
	{
		// Directions are tried in the order south, east, north, west, and the first finger that
		// fits between the box and the screen edge wins; for example, with screenHeight 800,
		// bottom 700 and finger height 120, 800-10-700-120 = -30 rejects south. The second test in
		// each pair requires left+right (twice the centre) to exceed the finger size.
		int type;
		if (screenHeight - MARGIN - rect.bottom - fingerHeights[SOUTHFINGER] > 0
		&&  rect.left + rect.right - fingerWidths[SOUTHFINGER] > 0) {
			type = SOUTHFINGER;
		}

		else if (screenWidth - MARGIN - rect.right - fingerWidths[EASTFINGER] > 0
		&&       rect.top + rect.bottom - fingerHeights[EASTFINGER] > 0) {
			type = EASTFINGER;
		}

		else if (rect.top - MARGIN - fingerHeights[NORTHFINGER] > 0
		&&       rect.left + rect.right - fingerWidths[NORTHFINGER] > 0){
			type = NORTHFINGER;
		}

		else if (rect.left - MARGIN - fingerWidths[WESTFINGER] > 0
		&&       rect.top + rect.bottom - fingerHeights[WESTFINGER] > 0){
			type = WESTFINGER;
		}

		else {
			// Type 0 is used when no side fits, so set then shows no finger.
			type = 0;
		}
		
		// Replaces only the low byte, so flags like MOVE_ORGONAL_DIRECTION set by the caller
		// survive auto selection.
		fingerType = (fingerType &~ MASK) | (type & MASK);
	}
	
	// 设置高亮框和箭头
	// finger 为箭头方向
	public void set(int finger, ArrayList<Rect> rects) {
		// -1 becomes AUTO alone, so it cannot carry the slide flag; pass AUTO |
		// MOVE_ORGONAL_DIRECTION for that.
		fingerType = finger;
		if (finger == -1) {  // 自动
			fingerType = AUTO;
		}
		
		// Only the first rectangle is used, and rects must hold at least one or get(0) throws; the
		// copy keeps the caller's Rect out of the extension step.
		Rect rect = new Rect(rects.get(0));
		// A zero-area rectangle hides the box but is still stored, so a finger can point at a bare
		// position.
		if (rect.height() * rect.width() > 0) { // 有高亮框
			highlightBox.setVisibility(VISIBLE);
			CommonUtil.extendRect(rect);
		} else {
			highlightBox.setVisibility(GONE);
		}
		
		// 自动则调用AutoConfig
		if ((fingerType & MASK) == AUTO) {
			autoConfigFinger(rect); 
		}
		
		highlightRegion.set(rect);
		
		// 显示正确的箭头
		for (int i=1; i<=4; i++){
			fingers[i].setVisibility(GONE);
		}
		if((fingerType & MASK) != 0){
			fingers[fingerType & MASK].setVisibility(VISIBLE);
		}
	}
	
	private TranslateAnimation getTranslateAni(int index)
	{
		TranslateAnimation ta = null;
		
		// Slide range is the box length minus the finger length, centred; for example a 300 px
		// wide box and a 100 px finger give dx = 200, sliding from -100 to +100 px and restarting
		// every 2 s.
		if ((fingerType & MOVE_ORGONAL_DIRECTION) > 0) {
			int dx = highlightRegion.width() - fingerWidths[index];
			int dy = highlightRegion.height() - fingerHeights[index];
			if (offsetX[index] != 0) {
				// Fingers on the east or west side slide vertically along the box's height.
				ta = new TranslateAnimation(0, 0, -dy/2, dy/2); 
			} else {
				ta = new TranslateAnimation(-dx/2, dx/2, 0, 0); 
			}
			ta.setDuration(2000);
			ta.setRepeatCount(Animation.INFINITE);
			ta.setRepeatMode(Animation.RESTART);
			ta.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
		}
		else
		{
			// Otherwise the shared bounce animation built in the constructor is reused.
			ta = translateAnims[index];
		}
		
		return ta;
	}
	// 开始箭头动画
	public void startAni(){
		
		// Hidden fingers have their animation cleared so a direction left over from an earlier set
		// stops moving.
		for(int i=1; i<=4; i++){
			if (fingers[i].getVisibility() != VISIBLE) {
				fingers[i].clearAnimation();
			} else {
				TranslateAnimation ta = getTranslateAni(i);
				fingers[i].startAnimation(ta);
			}
		}
	}

	// 应用高亮区域，并显示箭头
	@Override
	protected void onLayout(boolean changed, int arg1, int arg2, int arg3,
			int arg4) {

		int l = highlightRegion.left;
		int t = highlightRegion.top;
		int r = highlightRegion.right;
		int b = highlightRegion.bottom;
		
		int W = r - l, H = b - t;
		
		// 设置高亮框
		highlightBox.layout(l, t, r, b);
		
		// 各个箭头的位置
		// 东
		if(fingers[EASTFINGER].getVisibility() == VISIBLE){
			// Placed MARGIN px right of the box and vertically centred; for example t=100, b=300,
			// finger height 80 gives top 160 and bottom 240.
			fingers[EASTFINGER].layout(r+MARGIN, t+(H-fingerHeights[EASTFINGER])/2, r+MARGIN+fingerWidths[EASTFINGER], b-(H-fingerHeights[EASTFINGER])/2);
		}
		else{
			// Hidden fingers get a zero-size layout.
			fingers[EASTFINGER].layout(0, 0, 0, 0);
		}
		
		// 北
		if(fingers[NORTHFINGER].getVisibility() == VISIBLE){
			fingers[NORTHFINGER].layout(l+(W-fingerWidths[NORTHFINGER])/2, t-MARGIN-fingerHeights[NORTHFINGER], r-(W-fingerWidths[NORTHFINGER])/2, t-MARGIN);
		}
		else{
			fingers[NORTHFINGER].layout(0, 0, 0, 0);
		}
		
		// 西
		if(fingers[WESTFINGER].getVisibility() == VISIBLE){
			fingers[WESTFINGER].layout(l-MARGIN-fingerWidths[WESTFINGER], t+(H-fingerHeights[WESTFINGER])/2, l-MARGIN, b-(H-fingerHeights[WESTFINGER])/2);
		}
		else{
			fingers[WESTFINGER].layout(0, 0, 0, 0);
		}
		
		// 南
		if(fingers[SOUTHFINGER].getVisibility() == VISIBLE){
			fingers[SOUTHFINGER].layout(l+(W-fingerWidths[SOUTHFINGER])/2, b+MARGIN, r-(W-fingerWidths[SOUTHFINGER])/2, b+MARGIN+fingerHeights[SOUTHFINGER]);
		}
		else{
			fingers[SOUTHFINGER].layout(0, 0, 0, 0);
		}
	}

}
