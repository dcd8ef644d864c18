package com.lorvorix.empire.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.BagItemConst;
import com.lorvorix.empire.common.constant.TypeConst;
import com.lorvorix.empire.common.dialog.tools.ServerDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.manager.NewbieAutomata;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BagDataHelper;
import com.lorvorix.empire.data.CityInfoData;
import com.lorvorix.empire.data.GemItemDataHelper;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.data.ServerItemData;
import com.lorvorix.empire.data.xml.TimeRewardData;
import com.lorvorix.empire.debug.UMLogger;
import com.lorvorix.empire.publish.IPublishChannel;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the whole game: resource lookups through the game activity, the
 * drawable mappers for types and levels, small persisted flags (SharedPreferences "common_util"
 * unless noted), the build flags and the login-funnel logging.
 */
public class CommonUtil {

	private static final String TAG = "CommonUtil";

	private static final String PREFS = "common_util";

	// build flags of this client
	private static final boolean GAME_AOE = true;
	private static final boolean VERSION_GLOBAL_FREE = false;
	private static final boolean VERSION_HUAWEI = false;
	private static final boolean USING_SECURITY_DATA = true;

	/** World map rows are 600 tiles wide; ids start at 1 (LordDialog: 600 * y + x + 1). */
	private static final int MAP_ROW_TILES = 600;

	/** Highlight boxes are extended to at least this size (dp) around their centre. */
	private static final int MIN_HIGHLIGHT_DP = 40;

	/** Upper bounds of the fuzzy count bands used by the scout reports; index 0 means none. */
	private static final int[] PROBABLY_BOUNDS = {0, 10, 50, 100, 500, 1000, 5000, 10000, 50000, 100000};

	private static float sReinforceMoneyFormBase = 1f;
	private static float sReinforceGoldFormBase = 1f;

	private static Context ctx() {
		return GameContext.getActivityInstance();
	}

	private static SharedPreferences prefs() {
		return ctx().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static int getIdentifier(String name, String defType) {
		return ctx().getResources().getIdentifier(name, defType, ctx().getPackageName());
	}

	// ------------------------------------------------------------------ strings and resources

	public static String getStringName(int id) {
		return ctx().getResources().getString(id);
	}

	public static String getStringName(int id, Object... args) {
		return ctx().getResources().getString(id, args);
	}

	/** String id by name, e.g. "loginreward_day_1". */
	public static int getResId(String name) {
		return getIdentifier(name, "string");
	}

	/** Any resource id by name and type, e.g. ("daily_target_3", "id"). */
	public static int getResourceId(String name, String defType) {
		return getIdentifier(name, defType);
	}

	public static int getLayoutViews_Id(String name) {
		return getIdentifier(name, "id");
	}

	public static int getDrawableId(String name) {
		return getIdentifier(name, "drawable");
	}

	public static int getDimenSize(int dimenId) {
		return ctx().getResources().getDimensionPixelSize(dimenId);
	}

	public static Bitmap getAssetBitmap(String path) {
		InputStream in = null;
		try {
			in = ctx().getAssets().open(path);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.e(TAG, "asset not found: " + path);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Whether the path exists in the assets (help pages). */
	public static boolean isFileExist(String path) {
		try {
			InputStream in = ctx().getAssets().open(path);
			in.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static Bitmap loadBitmapByOptimzed(Resources res, int resId, int inSampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = inSampleSize;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(res, resId, opts);
	}

	// ------------------------------------------------------------------ drawable mappers

	/** Hero heads are the drawables "bha" + head id; bha_unknow when the id has none. */
	public static int getHeroHeadIconId(int headId) {
		int id = getDrawableId("bha" + headId);
		return id != 0 ? id : R.drawable.bha_unknow;
	}

	public static int getHeroHeadIconId(String headId) {
		try {
			return getHeroHeadIconId(Integer.parseInt(headId.trim()));
		} catch (Exception e) {
			return R.drawable.bha_unknow;
		}
	}

	public static int getHeroHeadIconId_Context(Context context, int headId) {
		int id = context.getResources().getIdentifier("bha" + headId, "drawable", context.getPackageName());
		return id != 0 ? id : R.drawable.bha_unknow;
	}

	/** The large portrait uses the same bha drawables as the head. */
	public static int getHeroBigHeadIconId(int headId) {
		return getHeroHeadIconId(headId);
	}

	/** True when the heads of hero items of this type (0-4) are bundled with the client: all are, a head
	 *  without a drawable of its own shows bha_unknow (getHeroHeadIconId). */
	public static boolean isInLocal_HeroImg(int type) {
		return type >= 0 && type <= 4;
	}

	/** Star drawables star1..star5 by star count. */
	public static int getStarDrawableId(int star) {
		int id = getDrawableId("star" + star);
		return id != 0 ? id : R.drawable.star1;
	}

	public static int getMStarDrawableId(int star) {
		return getStarDrawableId(star);
	}

	/** Troop types 1..4 (infantry, cavalry, archer, catapult); other values use troop1. */
	public static int getTroopsDrawable(int type) {
		switch (type) {
		case 2:
			return R.drawable.troop2;
		case 3:
			return R.drawable.troop3;
		case 4:
			return R.drawable.troop4;
		default:
			return R.drawable.troop1;
		}
	}

	/** A hero's troop type is the 0-based slot (HeroData.getTroopLevelString index). */
	public static int getWarTroopIconId(int troopType) {
		return getTroopsDrawable(troopType + 1);
	}

	/** Asset types: wood 1, stone 2, iron 3, crop 4, money 5 (CityInfoData.addAssetsValue). */
	public static int getAssetsDrawableId(int assetType) {
		switch (assetType) {
		case 1:
			return R.drawable.res_wood;
		case 2:
			return R.drawable.res_stone;
		case 3:
			return R.drawable.res_iron;
		case 4:
			return R.drawable.res_crop;
		case 5:
			return R.drawable.res_money;
		default:
			return R.drawable.icon_unkown;
		}
	}

	/** The large resource icons (lt_*) for the shop. */
	public static int getAssetsDrawableHDId(int assetType) {
		switch (assetType) {
		case 1:
			return R.drawable.lt_wood;
		case 2:
			return R.drawable.lt_stone;
		case 3:
			return R.drawable.lt_iron;
		case 4:
			return R.drawable.lt_crop;
		default:
			return getAssetsDrawableId(assetType);
		}
	}

	/**
	 * Resource rows 1..4 are wood, stone, iron and crop; the grow-up list also has 5 (population),
	 * 6 (money) and 7 (coin, bought in the shop).
	 */
	public static int getResTypeIcon(int type) {
		switch (type) {
		case 5:
			return R.drawable.res_person;
		case 6:
			return R.drawable.res_money;
		case 7:
			return R.drawable.res_coin;
		default:
			return getAssetsDrawableId(type);
		}
	}

	/** The four-times resource buff of an asset type (BagItemConst.BUFF_TYPE_ENHANCEMENT_*). */
	public static int getBuffTypeByAssetsType(int assetType) {
		switch (assetType) {
		case 1:
			return BagItemConst.BUFF_TYPE_ENHANCEMENT_WOOD;
		case 2:
			return BagItemConst.BUFF_TYPE_ENHANCEMENT_STONE;
		case 3:
			return BagItemConst.BUFF_TYPE_ENHANCEMENT_IRON;
		case 4:
			return BagItemConst.BUFF_TYPE_ENHANCEMENT_CROP;
		default:
			return 0;
		}
	}

	/** A buff type is its item's position in BUFF_ITEM_LIST plus one; the icon is the item's. */
	public static int getBuffTypeIcon(int buffType) {
		if (buffType >= 1 && buffType <= BagItemConst.BUFF_ITEM_LIST.size()) {
			return BagDataHelper.getBagItemDrawableId(BagItemConst.BUFF_ITEM_LIST.get(buffType - 1));
		}
		return R.drawable.icon_unkown;
	}

	/**
	 * Map unit drawables are "mu_TT_LL" (MapScrollView): type 1 (city) has six level bands,
	 * type 2 one drawable (mu_01_01), the others three bands; type 99 is a stronghold.
	 */
	public static int getMapTileDrawable(int mapType, int level) {
		if (mapType == 99) {
			mapType = 3;
		}
		String name;
		if (mapType == 1) {
			int band;
			if (level < 7) {
				band = 1;
			} else if (level < 14) {
				band = 2;
			} else if (level < 20) {
				band = 3;
			} else if (level < 27) {
				band = 4;
			} else if (level < 34) {
				band = 5;
			} else {
				band = 6;
			}
			name = String.format(Locale.US, "mu_%02d_%02d", 2, band);
		} else if (mapType == 2) {
			name = "mu_01_01";
		} else {
			int band = level < 4 ? 1 : (level < 7 ? 2 : 3);
			name = String.format(Locale.US, "mu_%02d_%02d", mapType + 1, band);
		}
		int id = getMapUnitDrawable(name);
		return id != 0 ? id : R.drawable.mu_01_01;
	}

	public static int getMapUnitDrawable(String name) {
		return getDrawableId(name);
	}

	/** Badge of a map resource tile: wood 4, stone 5, iron 6, crop 7 (MapResourceDialog). */
	public static int getResType(int mapType) {
		switch (mapType) {
		case 4:
			return R.drawable.res_wood;
		case 5:
			return R.drawable.res_stone;
		case 6:
			return R.drawable.res_iron;
		case 7:
			return R.drawable.res_crop;
		default:
			return R.drawable.icon_unkown;
		}
	}

	/** Name of a battle field by map type, as MapResourceDialog titles the tiles. */
	public static int getResourceFieldStringByType(int mapType) {
		switch (mapType) {
		case 1:
			return R.string.map_city;
		case 3:
		case 99:
			return R.string.map_stronghold;
		case 4:
			return R.string.map_wood;
		case 5:
			return R.string.map_stone;
		case 6:
			return R.string.map_iron;
		case 7:
			return R.string.map_crop;
		case 8:
			return R.string.map_treasure;
		default:
			return R.string.map_empty;
		}
	}

	public static boolean isGemType(int itemType) {
		return GemItemDataHelper.isGem(itemType);
	}

	// ------------------------------------------------------------------ drawing

	private static void setColorFilter(Drawable d, ColorMatrix cm) {
		if (d != null) {
			d.setColorFilter(new ColorMatrixColorFilter(cm));
		}
	}

	public static void makeGray(Drawable d) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		setColorFilter(d, cm);
	}

	public static void cancelGray(Drawable d) {
		if (d != null) {
			d.clearColorFilter();
		}
	}

	/** Scales the colour channels by factor (1 keeps the image, 1.5 brightens it). */
	public static void lightingView(Drawable d, float factor) {
		ColorMatrix cm = new ColorMatrix();
		cm.setScale(factor, factor, factor, 1f);
		setColorFilter(d, cm);
	}

	public static void lightingView(ImageView v, float factor) {
		ColorMatrix cm = new ColorMatrix();
		cm.setScale(factor, factor, factor, 1f);
		v.setColorFilter(new ColorMatrixColorFilter(cm));
	}

	public static void cleanEffects(Drawable d) {
		if (d != null) {
			d.clearColorFilter();
		}
	}

	public static void cleanEffects(ImageView v) {
		v.clearColorFilter();
	}

	/**
	 * Draws number with a strip bitmap holding the digits 0..9 side by side, from (x, y).
	 * spacing is the gap between digits in pixels; -1 means none.
	 */
	public static void drawNumber(Canvas canvas, Paint paint, Bitmap digits, int number, int x, int y,
			int spacing) {
		String text = String.valueOf(number);
		int w = digits.getWidth() / 10;
		int h = digits.getHeight();
		int gap = spacing < 0 ? 0 : spacing;
		int left = x;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < '0' || c > '9') {
				continue;
			}
			int d = c - '0';
			Rect src = new Rect(d * w, 0, d * w + w, h);
			Rect dst = new Rect(left, y, left + w, y + h);
			canvas.drawBitmap(digits, src, dst, paint);
			left += w + gap;
		}
	}

	/** Grows a highlight rect that is smaller than the minimum size, around its centre. */
	public static void extendRect(Rect rect) {
		int min = (int) (MIN_HIGHLIGHT_DP * ctx().getResources().getDisplayMetrics().density);
		if (rect.width() < min) {
			int add = min - rect.width();
			rect.left -= add / 2;
			rect.right += add - add / 2;
		}
		if (rect.height() < min) {
			int add = min - rect.height();
			rect.top -= add / 2;
			rect.bottom += add - add / 2;
		}
	}

	public static boolean isXlargeAndLowDpi() {
		Resources res = ctx().getResources();
		int size = res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size == Configuration.SCREENLAYOUT_SIZE_XLARGE
				&& res.getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM;
	}

	// ------------------------------------------------------------------ text and numbers

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean arrayHasItem(int[] array, int item) {
		for (int v : array) {
			if (v == item) {
				return true;
			}
		}
		return false;
	}

	/** Short quantity text: 999, 1.5K, 12K, 2.3M. */
	public static String getAsString(int value) {
		long abs = Math.abs((long) value);
		if (abs < 1000) {
			return String.valueOf(value);
		}
		String unit;
		double v;
		if (abs < 1000000) {
			v = value / 1000.0;
			unit = "K";
		} else if (abs < 1000000000) {
			v = value / 1000000.0;
			unit = "M";
		} else {
			v = value / 1000000000.0;
			unit = "G";
		}
		DecimalFormat df = new DecimalFormat(Math.abs(v) < 10 ? "0.#" : "0");
		return df.format(v) + unit;
	}

	public static String getDecimalDot2(double value) {
		return new DecimalFormat("0.00").format(value);
	}

	public static String getDecimalDot2(float value) {
		return getDecimalDot2((double) value);
	}

	public static float getFloatDot2(float value) {
		return MathUtil.floatFormat(2, value);
	}

	/** Coordinates as HTML for a link-like TextView, e.g. "(12,34)" underlined. */
	public static Spanned getHtmlPiont(int x, int y) {
		return Html.fromHtml("<u>(" + x + "," + y + ")</u>");
	}

	public static Spanned getChatHTML(String content) {
		return Html.fromHtml(content == null ? "" : content);
	}

	/** The whisper input starts with the "/name " prefix; the message sent is the rest. */
	public static String getChatMsg(String whisperPrefix, String msg) {
		if (msg.startsWith(whisperPrefix)) {
			return msg.substring(whisperPrefix.length());
		}
		return msg;
	}

	/** Share text for a hero link: string "share_hero_text" (name, star) when present. */
	public static String getShareHeroText(String name, int star) {
		int id = getResId("share_hero_text");
		if (id != 0) {
			return getStringName(id, name, star);
		}
		return name + " (" + star + ")";
	}

	private static int getProbablyIndex(int count) {
		for (int i = 0; i < PROBABLY_BOUNDS.length; i++) {
			if (count <= PROBABLY_BOUNDS[i]) {
				return i;
			}
		}
		return PROBABLY_BOUNDS.length;
	}

	/** Approximate text of a count: the band it lies in. */
	public static String getProbablyNums(int count) {
		return getProbablyNumsByIndex(getProbablyIndex(count));
	}

	/** Text of a fuzzy count band: 0 is "0", i is "(bound[i-1], bound[i]]", past the end "&gt;last". */
	public static String getProbablyNumsByIndex(int index) {
		if (index <= 0) {
			return "0";
		}
		if (index >= PROBABLY_BOUNDS.length) {
			return ">" + PROBABLY_BOUNDS[PROBABLY_BOUNDS.length - 1];
		}
		return (PROBABLY_BOUNDS[index - 1] + 1) + "~" + PROBABLY_BOUNDS[index];
	}

	public static boolean isValidEmailAddress(String mail) {
		return mail != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", mail.trim());
	}

	/**
	 * Checks a new password and its confirmation; shows the alert and returns false when they are
	 * not valid (6..12 word characters, both the same, not the user name).
	 */
	public static boolean isValidPassword(String password, String password2, String userName) {
		if (isEmpty(password)) {
			DialogUtil.showConfrimAlertDlg(R.string.dialog_message_please_input_password);
			return false;
		}
		if (!Pattern.matches("^[\\w]{6,12}$", password) || password.equals(userName)) {
			DialogUtil.showConfrimAlertDlg(R.string.dialog_message_password_format_error);
			return false;
		}
		if (!password.equals(password2)) {
			DialogUtil.showConfrimAlertDlg(R.string.dialog_message_password_not_match);
			return false;
		}
		return true;
	}

	// ------------------------------------------------------------------ world map

	public static Point mapIdToPoint(int mapId) {
		return new Point((mapId - 1) % MAP_ROW_TILES, (mapId - 1) / MAP_ROW_TILES);
	}

	public static int mapPointToId(int x, int y) {
		return MAP_ROW_TILES * y + x + 1;
	}

	// ------------------------------------------------------------------ reinforcement

	public static void setReinforceMoneyFormBase(float base) {
		sReinforceMoneyFormBase = base;
	}

	public static void setReinforceGoldFormBase(float base) {
		sReinforceGoldFormBase = base;
	}

	/** Effect in percent of money sent as reinforcement: money / formula base, truncated. */
	public static int findMoneyReinforcePercentage(int money) {
		if (money <= 0 || sReinforceMoneyFormBase <= 0) {
			return 0;
		}
		return (int) (money / sReinforceMoneyFormBase);
	}

	public static int findGoldReinforcePercentage(int gold) {
		if (gold <= 0 || sReinforceGoldFormBase <= 0) {
			return 0;
		}
		return (int) (gold / sReinforceGoldFormBase);
	}

	/** Money needed for the given ceiling of effect percent (inverse of the percentage). */
	public static int getMoneyNeededToReinforce(int maxPercent) {
		return (int) Math.ceil(maxPercent * sReinforceMoneyFormBase);
	}

	public static int getGoldNeededToReinforce(int maxPercent) {
		return (int) Math.ceil(maxPercent * sReinforceGoldFormBase);
	}

	/** Copies the four fortification counts (TypeConst.FACILITY_KEYS) present in obj. */
	public static void setFacilityCount(CityInfoData cityInfo, ISFSObject obj) {
		for (int i = 0; i < TypeConst.FACILITY_KEYS.length; i++) {
			if (obj.containsKey(TypeConst.FACILITY_KEYS[i])) {
				cityInfo.setFacility(i, obj.getInt(TypeConst.FACILITY_KEYS[i]));
			}
		}
	}

	// ------------------------------------------------------------------ heroes

	public static String heroDataToJson(HeroData hero) {
		JSONObject json = new JSONObject();
		try {
			json.put("heroId", hero.getHeroId());
			json.put("name", hero.getName());
			json.put("headImgId", hero.getHeadImgId());
			json.put("star", hero.getStar());
			json.put("level", hero.getLevel());
			json.put("exp", hero.getExp());
			json.put("nextExp", hero.getNextExp());
			json.put("attack", hero.getAttack());
			json.put("defense", hero.getDefense());
			json.put("leadership", hero.getLeadership());
			json.put("totalGrowth", hero.getTotalGrowth());
			json.put("trooptype", hero.getTrooptype());
			json.put("troopcount", hero.getTroopcount());
			String[] troopLevels = hero.getTroopLevelString();
			json.put("addInfValue", troopLevels[0]);
			json.put("addCavValue", troopLevels[1]);
			json.put("addArcValue", troopLevels[2]);
			json.put("addCatValue", troopLevels[3]);
		} catch (JSONException e) {
			Log.e(TAG, "heroDataToJson", e);
		}
		return json.toString();
	}

	public static HeroData jsonToHerData(String text) {
		HeroData hero = new HeroData();
		try {
			JSONObject json = new JSONObject(text);
			hero.setHeroId(json.optInt("heroId"));
			hero.setName(json.optString("name"));
			hero.setHeadImgId(json.optInt("headImgId"));
			hero.setStar(json.optInt("star"));
			hero.setLevel(json.optInt("level"));
			hero.setExp(json.optLong("exp"));
			hero.setNextExp(json.optLong("nextExp"));
			hero.setAttack(json.optInt("attack"));
			hero.setDefense(json.optInt("defense"));
			hero.setLeadership(json.optInt("leadership"));
			hero.setTotalGrowth(json.optInt("totalGrowth"));
			hero.setTrooptype(json.optInt("trooptype"));
			hero.setTroopcount(json.optInt("troopcount"));
			hero.setAddInfValue(json.optString("addInfValue"));
			hero.setAddCavValue(json.optString("addCavValue"));
			hero.setAddArcValue(json.optString("addArcValue"));
			hero.setAddCatValue(json.optString("addCatValue"));
		} catch (JSONException e) {
			Log.e(TAG, "jsonToHerData", e);
		}
		return hero;
	}

	/** Sends an analytics event when the hero order differs from the one first confirmed. */
	public static void checkSendXingCloudForFormation(List<Integer> originalIds, List<HeroData> heroes) {
		List<Integer> now = new ArrayList<Integer>();
		if (heroes != null) {
			for (HeroData hero : heroes) {
				if (hero != null) {
					now.add(hero.getHeroId());
				}
			}
		}
		List<Integer> before = originalIds == null ? new ArrayList<Integer>() : originalIds;
		if (!before.equals(now)) {
			CloudAnalysisUitl.trackClickEvent("UI_Formation", "FormationChanged", before.toString(),
					now.toString());
		}
	}

	public static boolean getHeroUI_flag() {
		return prefs().getBoolean("hero_ui_flag", false);
	}

	public static void saveHeroUI_flag(boolean flag) {
		prefs().edit().putBoolean("hero_ui_flag", flag).commit();
	}

	public static boolean hasNoSave_HeroUI() {
		return !prefs().contains("hero_ui_flag");
	}

	// ------------------------------------------------------------------ images from urls

	/** Loads the image at url into the view in the background (ImageDownloader). */
	public static void loadImgFromUrl(String url, ImageView view) {
		ImageDownloader loader = AppData.getInstance().getSystemData().getmLoader();
		if (loader == null) {
			loader = new ImageDownloader();
			AppData.getInstance().getSystemData().setmLoader(loader);
		}
		loader.download(url, view);
	}

	/**
	 * Hero card images are "icon_hero_" + type (as in LotteryView, type 1..5); other types show
	 * the head of that id.
	 */
	public static void loadHeroImgWithType(int type, ImageView view) {
		int id = getDrawableId("icon_hero_" + type);
		view.setImageResource(id != 0 ? id : getHeroHeadIconId(type));
	}

	// ------------------------------------------------------------------ ids, version, network

	public static String getVersionNo() {
		return GameContext.getAppVersionName();
	}

	/** Language code sent at login: zh 0 (NewsDialog), en 1, ..., ja 4, zh_TW 11. */
	public static Byte getLanguage() {
		Locale locale = Locale.getDefault();
		String lan = locale.getLanguage();
		byte code;
		if ("zh".equals(lan)) {
			String country = locale.getCountry();
			code = ("TW".equals(country) || "HK".equals(country)) ? (byte) 11 : (byte) 0;
		} else if ("fr".equals(lan)) {
			code = 2;
		} else if ("de".equals(lan)) {
			code = 3;
		} else if ("ja".equals(lan)) {
			code = 4;
		} else if ("ko".equals(lan)) {
			code = 5;
		} else if ("es".equals(lan)) {
			code = 6;
		} else if ("it".equals(lan)) {
			code = 7;
		} else if ("ru".equals(lan)) {
			code = 8;
		} else if ("pt".equals(lan)) {
			code = 9;
		} else if ("tr".equals(lan)) {
			code = 10;
		} else {
			code = 1;
		}
		return Byte.valueOf(code);
	}

	/** A device id as a UUID string: derived from ANDROID_ID, random when there is none. */
	public static String generateUUID(Activity activity) {
		String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (isEmpty(androidId)) {
			return IdUtil.getRandomUUID();
		}
		return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
	}

	/** The client's user id: kept by AccountStorage, made once by generateUUID. */
	public static String getUid() {
		String id = AccountStorage.getInstance().getUuid();
		if (isEmpty(id)) {
			id = generateUUID(GameContext.getActivityInstance());
			AccountStorage.getInstance().saveUid(id);
		}
		return id;
	}

	/** The id the CPB service knows this user by; made (and saved) on first use. */
	public static String getUidForCpb() {
		SharedPreferences sp = prefs();
		String id = sp.getString("cpb_uid", "");
		if (isEmpty(id)) {
			id = getUid();
			sp.edit().putString("cpb_uid", id).commit();
		}
		return id;
	}

	public static boolean savedCpbUid() {
		return !isEmpty(prefs().getString("cpb_uid", ""));
	}

	public static boolean isNetworkAvailable(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// ------------------------------------------------------------------ build flags

	public static boolean isGameAOE() {
		return GAME_AOE;
	}

	public static boolean isVersion_Global_Free() {
		return VERSION_GLOBAL_FREE;
	}

	public static boolean isVersion_HuaWei() {
		return VERSION_HUAWEI;
	}

	public static boolean isUsingSecurityData() {
		return USING_SECURITY_DATA;
	}

	// ------------------------------------------------------------------ persisted state

	public static boolean isUsingSecondPort_Network() {
		return prefs().getBoolean("using_second_port", false);
	}

	public static void setUsingSecondPort_Network(boolean using) {
		prefs().edit().putBoolean("using_second_port", using).commit();
	}

	public static int getAllianceId() {
		return prefs().getInt("alliance_id", 0);
	}

	public static boolean getHasAlliance() {
		return prefs().getBoolean("has_alliance", false);
	}

	/** Keeps the alliance flag and id for the next start. */
	public static void saveHasAlliance() {
		if (GameContext.getActivityInstance() == null) {
			return;
		}
		prefs().edit().putBoolean("has_alliance", AppData.getInstance().getHasalliance() > 0)
				.putInt("alliance_id", AppData.getInstance().getCityInfo().getAllianceId()).commit();
	}

	public static void saveLastLoginServerId(int serverId) {
		if (GameContext.getActivityInstance() == null) {
			return;
		}
		prefs().edit().putInt("last_login_server_id", serverId).commit();
	}

	/** True on the first login of a new calendar day for this account; remembers the day. */
	public static boolean checkIsSecondLogin(long loginTimeSeconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(loginTimeSeconds * 1000);
		int today = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
		AccountStorage as = AccountStorage.getInstance();
		int last = as.getInt("last_login_day", -1);
		as.putInt("last_login_day", today);
		return last != -1 && last != today;
	}

	/** A fresh install: the game has been started at most once (AccountStorage start count). */
	public static boolean isNewInstallDevice() {
		return AccountStorage.getCount_startGame() <= 1;
	}

	public static boolean isShowLuckydrawUi() {
		return AppData.getInstance().getSwitchData().isShowLuckydrawUi();
	}

	/** The Facebook popup shows while the Facebook tasks are open, at most once a day. */
	public static boolean isShowFaceBook() {
		if (!com.lorvorix.empire.common.dialog.tools.FBTaskDialog.isShowFBTask_ShortCutIcon()) {
			return false;
		}
		Calendar c = Calendar.getInstance();
		int today = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
		AccountStorage as = AccountStorage.getInstance();
		if (as.getInt("facebook_popup_day", -1) == today) {
			return false;
		}
		as.putInt("facebook_popup_day", today);
		return true;
	}

	public static boolean checkAB(String group) {
		return group.equals(AppData.getInstance().getCityInfo().getAbtestFlag());
	}

	// ------------------------------------------------------------------ newbie

	/** The forced tutorial runs until setDontShowNewbie is called for this account. */
	public static boolean isForceNewBie() {
		return !AccountStorage.getInstance().getFlag("dont_show_newbie");
	}

	public static void setDontShowNewbie() {
		AccountStorage.getInstance().putFlag("dont_show_newbie", true);
	}

	/** The forced tutorial is at the given task. */
	public static boolean isAbNewbieDoingTask(int taskId) {
		return isForceNewBie() && Newbie.getInstance().isNewbie()
				&& AppData.getInstance().getCityInfo().getCurrentTask() == taskId;
	}

	/** While the forced tutorial runs, the control bar takes no clicks. */
	public static boolean isAbNewbieEnabled() {
		return isForceNewBie() && Newbie.getInstance().isNewbie();
	}

	/**
	 * While a forced tutorial step is showing, masks the whole screen over the dialog just opened
	 * until the dialog's own step (set up in its viewDidLoad) shows.
	 */
	public static void tryAddUnClickableMask() {
		NewbieAutomata nba = NewbieAutomata.getInstance();
		if (isForceNewBie() && Newbie.getInstance().isNewbie() && nba.inMissions() && nba.isShowing()) {
			nba.black(true);
		}
	}

	public static boolean isNewBieCountDownReward() {
		List<TimeRewardData> list = AppData.getInstance().getmTimeRewardList();
		return list != null && !list.isEmpty() && !AccountStorage.getInstance().isNewbieRewardFinished();
	}

	/** The timed newbie reward now running (AccountStorage reward id, 1-based). */
	public static TimeRewardData getNewbieRewardData() {
		List<TimeRewardData> list = AppData.getInstance().getmTimeRewardList();
		int id = AccountStorage.getInstance().getNewBieRewardId();
		if (list != null && id >= 1 && id <= list.size()) {
			return list.get(id - 1);
		}
		return new TimeRewardData();
	}

	/** Keeps the remaining count-down of the newbie reward when the game is released. */
	public static void doSaveNewBieReward() {
		if (GameContext.getActivityInstance() != null && isNewBieCountDownReward()) {
			AccountStorage.getInstance().setNewBieRewardTime(
					AppData.getInstance().getSystemData().getNewbieRewardTime());
		}
	}

	/**
	 * On the way to the map: keeps the remaining count-down and the time the map opened, so the
	 * city screen can take the time spent on the map off the count-down.
	 */
	public static void doSaveGoMapTimes() {
		if (isNewBieCountDownReward()) {
			AccountStorage.getInstance().setNewBieRewardTime(
					AppData.getInstance().getSystemData().getNewbieRewardTime());
			AppData.getInstance().getSystemData().setInToMapTimes(System.currentTimeMillis());
		}
	}

	// ------------------------------------------------------------------ servers and mail

	/** Servers known without a connection: the publisher's own server. */
	public static List<ServerItemData> getServerList() {
		List<ServerItemData> list = new ArrayList<ServerItemData>();
		IPublishChannel publisher = GameContext.getGamePublisher();
		ServerItemData item = new ServerItemData();
		item.setId(prefs().getInt("last_login_server_id", 0));
		item.setIp(publisher.getPublish_ServerIp());
		item.setPort(publisher.getPublish_ServerPort());
		item.setPort2(publisher.getPublish_ServerPort2());
		item.setZone(publisher.getPublish_ServerZone());
		item.setXcPayAppId(publisher.getPublish_XingCould_PayAppId());
		list.add(item);
		return list;
	}

	/** A listed server in another zone than the failed one, or null. */
	public static ServerItemData getMerged_NewServer() {
		String zone = AppData.getInstance().getLoginData().getZone();
		for (ServerItemData item : getServerList()) {
			if (item.getZone() != null && !item.getZone().equals(zone)) {
				return item;
			}
		}
		return null;
	}

	public static void showServerDlg() {
		final Activity activity = GameContext.getActivityInstance();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new ServerDialog(activity, ServerDialog.MODE_REMOTE_LIST).show();
			}
		});
	}

	/** Opens a mail to the service address (SystemData.getServiceMail) marked with the user mark. */
	public static void sendSeviceMail(int userMark, String titlePrefix) {
		String addr = AppData.getInstance().getSystemData().getServiceMail();
		String subject = (isEmpty(titlePrefix) ? "" : titlePrefix + " ") + "[" + userMark + "]";
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + addr));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, "uid:" + getUid() + " server:"
				+ AppData.getInstance().getCityInfo().getServerId() + " version:" + getVersionNo());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx().startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "no mail application", e);
		}
	}

	/** Shares by mail; attachment is an asset or content uri string. */
	public static void postFeed_email(String subject, String body, String attachment) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		if (!isEmpty(attachment)) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(attachment));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx().startActivity(Intent.createChooser(intent, subject));
		} catch (Exception e) {
			Log.e(TAG, "no mail application", e);
		}
	}

	// ------------------------------------------------------------------ logging

	/** A step of the login funnel, sent to Umeng; the last step is kept until login completes. */
	public static void umengLogLogin(String eventId, String desc) {
		UMLogger.logEvent_UM(eventId, desc);
		if (GameContext.getActivityInstance() != null) {
			prefs().edit().putString("login_last_step", eventId).commit();
		}
	}

	public static void clearLoginLogInfo() {
		prefs().edit().remove("login_last_step").commit();
	}

	public static void reportLoginError(String error) {
		UMLogger.logEvent_UM("report_login_error", error + ",last_step="
				+ prefs().getString("login_last_step", ""));
	}

	/** A first click on an unlocked icon, with the general's level. */
	public static void logClickLevel(String key) {
		CloudAnalysisUitl.trackClickEvent("UI_Level", key,
				"Lv" + AppData.getInstance().getCityInfo().getLevel());
	}
}
