/*
 * Draws the city's resource bar: eight equal slots across the screen holding wood, stone, iron,
 * crop, population, an empty gap, money and coin. Each slot shows an icon and a number, and the
 * first five also show a fill bar against their capacity. load picks the icon size from the screen
 * once; onDraw reads current values from AppData's city info on every draw. onDraw, getLeftPoint
 * and getTextSize repeat the same layout arithmetic, so they change together.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.tools.GrowUpDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.core.manager.ResourceManager;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;

public class StatusbarView2 extends View implements CanGetLeft {
	private static final int margin_top = 2;
	public static final int TYPE_WOOD = 1;
	public static final int TYPE_STONE = 2;
	public static final int TYPE_IRON = 3;
	public static final int TYPE_CROP = 4;
	public static final int TYPE_PERSON = 5;
	public static final int TYPE_MONEY = 6;
	public static final int TYPE_COIN = 7;

	private boolean useLarge;

	private float mScreenScale = 1.0f;
	private int screenWidth = AppData.getInstance().getSystemData().getScreenWidth();
	private int screenHeight = AppData.getInstance().getSystemData().getScreenHeight();

	private Paint paint;
	private Bitmap status_progress;
	private Bitmap status_progress_bg;

	private Bitmap wood;
	private Bitmap stone;
	private Bitmap iron;
	private Bitmap crop;
	private Bitmap person;
	private Bitmap money;
	private Bitmap coin;

	private int bottom;

	private int mLeftPadding;

	public StatusbarView2(Context context) {
		super(context);
		// Narrow screens draw everything shrunk: below 480 px wide at 0.75, below 700 px at 0.8,
		// otherwise at 1.
		if (screenWidth < 480) {
			mScreenScale = 0.75f;
		} else if (screenWidth < 700) {
			mScreenScale = 0.8f;
		}

		paint = new Paint();
		paint.setAntiAlias(true);

		load();

		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks during the newbie phase do nothing; otherwise the click is tracked before
				// the dialog opens.
				if (!Newbie.getInstance().isNewbie()) {
					CloudAnalysisUitl.trackClickEventCheckFirst("UI_CityView",
							"StatusBarDialog");
					GrowUpDialog growDlg = new GrowUpDialog(GameContext
							.getActivityInstance());
					growDlg.show();
				}
			}
		});

		this.setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height follows the wood icon, e.g. a 40 px icon gives a 52 px tall view.
		setMeasuredDimension(screenWidth,
				(int) (wood.getHeight() * 1.3f));
	}

	public void setPaddingLeft(int dp) {
		mLeftPadding = dp;
	}

	private void load() {
		float ratioW = screenWidth / 800.0f;
		float ratioH = screenHeight / 480.0f;
		useLarge = screenHeight >= 720;

		status_progress = ResourceManager.getInstance().getBitmap(R.drawable.status_res_progress, false, null);
		status_progress_bg = ResourceManager.getInstance().getBitmap(R.drawable.status_res_progress_bg, false, null);

		wood = getBitmapResource(TYPE_WOOD, useLarge);
		stone = getBitmapResource(TYPE_STONE, useLarge);
		iron = getBitmapResource(TYPE_IRON, useLarge);
		crop = getBitmapResource(TYPE_CROP, useLarge);
		person = getBitmapResource(TYPE_PERSON, useLarge);

		money = getBitmapResource(TYPE_MONEY, useLarge);
		coin = getBitmapResource(TYPE_COIN, useLarge);

		// Bottom edge of the bars in screen pixels: icon height (at least 15) plus the top margin
		// and 2, times mScreenScale.
		bottom = (int) ((Math.max(wood.getHeight(), 15) + margin_top + 2) * mScreenScale);
	}

	private Bitmap getBitmapResource(int resType, boolean isHD) {
		Bitmap bitmap = null;

		Matrix matrix = new Matrix();

		// Screens at least 720 px tall get icons at 0.36 of the drawable; others get 0.24, or 0.16
		// when under 480 px wide.
		if (isHD) {
			matrix.setScale(0.36f, 0.36f);
		} else {
			if (screenWidth < 480) {
				matrix.setScale(0.16f, 0.16f);
			} else {
				matrix.setScale(0.24f, 0.24f);
			}
		}

		Matrix matrixForPrestige = new Matrix();
		matrixForPrestige.setScale(AppData.getInstance().getSystemData()
				.getScreenRatio(), AppData.getInstance().getSystemData()
				.getScreenRatio());

		switch (resType) {
		case TYPE_WOOD:
			bitmap = ResourceManager.getInstance().getBitmap(R.drawable.res_wood, false, matrix);
			break;
		case TYPE_STONE:
			bitmap = ResourceManager.getInstance().getBitmap(R.drawable.res_stone, false, matrix);
			break;
		case TYPE_IRON:
			bitmap = ResourceManager.getInstance().getBitmap(R.drawable.res_iron, false, matrix);
			break;
		case TYPE_CROP:
			bitmap = ResourceManager.getInstance().getBitmap(R.drawable.res_crop, false, matrix);
			break;
		case TYPE_PERSON:
			bitmap = ResourceManager.getInstance().getBitmap(R.drawable.res_person, false, matrix);
			break;
		case TYPE_MONEY:
			bitmap = ResourceManager.getInstance().getBitmap(R.drawable.res_money, false, matrix);
			break;
		case TYPE_COIN:
			bitmap = ResourceManager.getInstance().getBitmap(R.drawable.res_coin, false, matrix);
			break;
		}

		return bitmap;
	}

	/**
	 * Draws one resource bar; l, t is the left top point.
	 */
	private void drawResource(Canvas canvas, Bitmap resBitMap, float l,
			float t, float w, float h, int quantity, int total, boolean useShort) {
		// Fill ratio clamped to 0..1; a total of 0 or less, as for money and coin, gives no fill,
		// and 1500 of 2000 fills three quarters of the inner width w - 4.
		float fraction = total <= 0 ? 0 : (float) quantity / (float) total;

		if (fraction > 1.0f) {
			fraction = 1.0f;
		}
		float r = l + w;
		float b = t + h;

		Paint p = new Paint();
		p.setAntiAlias(true);
		Shader shader = new LinearGradient(l, t, l, b, 0x80330300, 0x80330300,
				Shader.TileMode.MIRROR);
		p.setShader(shader);
		p.setShadowLayer(3, 0, 0, 0x80330300);
		canvas.drawRoundRect(new RectF(l + 1, t + 1, r - 1, b - 1), 3, 3, p);

		Shader shader1 = new LinearGradient(l, t, l, b, 0xffd27428, 0xff733600,
				Shader.TileMode.MIRROR);
		p.setShader(shader1);
		canvas.drawRoundRect(new RectF(l + 2, t + 2, l + 2 + (w - 4) * fraction,
				b - 2), 3, 3, p);

		// The nine-patch border is drawn after the fill so it frames it, and the icon and text go
		// on top.
		NinePatch patch_border = new NinePatch(status_progress_bg,
				status_progress_bg.getNinePatchChunk(), null);
		patch_border.draw(canvas, new RectF(l, t, r, b));
		canvas.drawBitmap(resBitMap, l + 3, t + 1, paint);
		p.setShader(null);
		// Text is the bar height less 8 and starts just right of the icon; getTextSize returns the
		// same size in screen pixels.
		p.setTextSize(h - 2 * 3 - 2);
		p.setColor(0xffffffff);
		canvas.drawText(useShort?CommonUtil.getAsString(quantity):String.valueOf(quantity), l + 3 + resBitMap.getWidth(), b - 6, p);
	}

	@Override
	public int getLeftPoint(int type) {
		// Same layout as onDraw, in unscaled units: screenWidth 640 at scale 0.8 gives X 800,
		// slots 100 wide, and with mLeftPadding 0 a padding of min(20, 75) = 20.
		int X = (int) (screenWidth / mScreenScale);
		int resourceWidth = X / 8;
		int paddingLeft = Math.min((mLeftPadding + 5) * 2 + 10,
				resourceWidth * 3 / 4);
		X = paddingLeft;

		switch (type) {
		case TYPE_WOOD:
			// Each case gives where the number text starts, after the icon; every type uses wood's
			// icon width, and types other than the four stores get only the padding.
			X += resourceWidth * 0 + 3 + wood.getWidth();
			break;
		case TYPE_STONE:
			X += resourceWidth * 1 + 3 + wood.getWidth();
			break;
		case TYPE_IRON:
			X += resourceWidth * 2 + 3 + wood.getWidth();
			break;
		case TYPE_CROP:
			X += resourceWidth * 3 + 3 + wood.getWidth();
			break;
		}

		return (int) (X * mScreenScale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();
		// Everything below is in unscaled units that this scale maps back to the screen; slots are
		// an eighth of that width, bars 2 narrower.
		canvas.scale(mScreenScale, mScreenScale);

		int warpH = Math.max(wood.getHeight(), 15);
		int h = warpH + margin_top;

		int X = (int) (screenWidth / mScreenScale);

		int resourceWidth = X / 8;
		int barWidth = resourceWidth - 2;
		
		int paddingLeft = Math.min((mLeftPadding + 5) * 2 + 10,
				resourceWidth * 3 / 4);
		X = paddingLeft;

		CityInfoData ci = AppData.getInstance().getCityInfo();
		Bitmap[] resBitmaps = { wood, stone, iron, crop, person, null, money,
				coin };
		int[] quantitys = { ci.getWood().intValue(), ci.getStone().intValue(),
				ci.getIron().intValue(), ci.getCrop().intValue(),
				ci.getFreePerson(), 0, ci.getMoney().intValue(), ci.getGold() };
		// Money and coin have total -1, so they draw only icon and number with no fill.
		int[] totals = { ci.getMaxStore(), ci.getMaxStore(), ci.getMaxStore(),
				ci.getMaxStore(), ci.getMax_population(), -1, -1, -1 };

		// Coin alone shows the full number; the rest go through CommonUtil.getAsString.
		boolean useShort[] = { true, true, true, true, true, true, true, false };

		for (int i = 0; i < resBitmaps.length; ++i) {
			// The gap slot advances by a slot less the padding, so money and coin sit on the
			// unpadded grid: with 100-wide slots and padding 20, money starts at 600 and coin at
			// 700, ending at 798.
			if (resBitmaps[i] == null) {
				// a trick for prestige
				X += resourceWidth - paddingLeft;
				continue;
			}

			drawResource(canvas, resBitmaps[i], X, margin_top, barWidth, h,
					quantitys[i], totals[i], useShort[i]);

			X += resourceWidth;
		}

		canvas.restore();
	}

	public void recycle() {
	}

	@Override
	public float getTextSize() {
		int h = Math.max(wood.getHeight(), 15) + margin_top;
		// Matches the text size in drawResource, h - 8, converted to screen pixels with
		// mScreenScale.
		return (h - 2 * 3 - 2) * mScreenScale;
	}

	public int getDisplayBottom() {
		return bottom;
	}
}
