/*
 * Builds the game screen's bottom menu bar as a ViewGroup whose children are all created in code.
 * The children are a map/city switch button, a plus/minus button that collapses or expands a row
 * of feature icons, a two-line chat ticker and a mail-count badge. Clicks on the children arrive
 * in onClick, which opens the matching dialog or scene and logs the tap. Icons can be revealed or
 * hidden with a width animation: toggleIcon stores a per-icon width percentage and direction, a
 * Timer thread posts the still-moving ids every 100 ms to ToggleAnimationHandler, and that handler
 * advances each percentage and requests a layout, which setButtonA turns into icon widths. The
 * maps and set touched by both threads are guarded by the SYNC_KEY lock, and onRemove unsubscribes
 * the four notifications init registers.
 */
package com.lorvorix.empire.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.alliance.AllianceDialog;
import com.lorvorix.empire.common.dialog.buildings.BagDialog;
import com.lorvorix.empire.common.dialog.tools.ChatDialog2;
import com.lorvorix.empire.common.dialog.tools.GemExplorerDialog;
import com.lorvorix.empire.common.dialog.tools.HeroDialogV3;
import com.lorvorix.empire.common.dialog.tools.MailDialog;
import com.lorvorix.empire.common.dialog.tools.MilitaryDialog;
import com.lorvorix.empire.common.dialog.tools.SettingsDialog;
import com.lorvorix.empire.common.dialog.tools.ShopDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.GameMusic;
import com.lorvorix.empire.common.manager.GameScene;
import com.lorvorix.empire.common.manager.Newbie;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.manager.UnlockManager;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.util.AnimationUtil;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;
import com.lorvorix.empire.debug.UMLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener for every clickable child; onClick tells the children apart by
 * the view id each is given in init.
 */
public class MenuBarView extends ViewGroup implements View.OnClickListener {
	private static final String TAG = "MenuBarView";

	public static final int ID_BASE = 1000;

	/**
	 * View ids for the menu children. onClick dispatches on them, and the animation maps key icons
	 * by the same ids, so findViewById in the animation code finds these views.
	 */
	public static final int ID_HERO = 1001;
	public static final int ID_ALLIANCE = 1002;
	public static final int ID_TASK = 1003;
	public static final int ID_MAP = 1004;
	public static final int ID_SHOP = 1005;
	public static final int ID_MAIL = 1006;
	public static final int ID_MILITARY = 1007;
	public static final int ID_MORE = 1008;
	public static final int ID_STRENGTHEN = 1009;
	public static final int ID_PACK = 1010;
	public static final int ID_CHAT = 1011;

	private ImageView mShopImage;
	private ImageView mHeroImage;
	private ImageView mAllianceImage;
	private ImageView mGeneralSynthesis;
	private ImageView mPackageImage;
	private ImageView mMoreImage;
	private ImageView mMapSwitchImage;
	private View mMapSwitchTouchBtn;
	private ImageView mMailImage;
	private ImageView mMilitaryImage;
	private TextView mMailNumTipText;
	private TextView mAllianceRewardTip;
	private ImageView mLeftSmallBtn;
	private ImageView mRightSmallBtn;
	private ImageView mPlusImage;
	private ImageView mArrowImage;
	private ImageView mBg;
	private TextView mChatShowText_line1;
	private TextView mChatShowText_line2;
	/**
	 * Static, so the last two chat messages are shared by every instance and survive re-creating
	 * the bar. updateNewChatText keeps it at two entries at most, oldest first.
	 */
	private static ArrayList<String> chatMsgBufList = new ArrayList<String>();
	private ImageView mChatTextBgBig;
		
	private ImageView mToolbarBodyBg;
	
	/**
	 * Chooses what the map button does in onClick: true goes to the map scene, false goes back to
	 * the city. setInMainCity keeps it in step with the button image.
	 */
	private boolean isInMainCity = true;
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * True when the menu is collapsed and only the plus button shows. setMenuOpen sets it to the
	 * opposite of its argument, and setButtonA and onClick read it.
	 */
	private boolean isButtonTouch = false;

	/**
	 * The bar claims the full screen size from AppData in onMeasure, and setButtonA places
	 * everything against its bottom edge.
	 */
	private int mHeight;
	private int mWidth;
	
	/**
	 * Size of every feature icon, taken from the pack drawable in init and used to measure all the
	 * icons, so the icon images are expected to share that size.
	 */
	private int normalMenuIconWidth;
	private int normalMenuIconHeight;

	private Context mContext;
	private ImageView mHiImage;
	
	private ControlView controlView;
	
	/**
	 * Per icon id, how much of the normal width is laid out, in percent. Values may pass 0 or 100
	 * during animation; getIconWidthPercentage clamps them when read.
	 */
	private Map<Integer, Integer> iconWidthPercentage;
	/**
	 * Per icon id, +1 while opening and -1 while closing or hidden. toggleIconAnimationParam flips
	 * it on each toggle.
	 */
	private Map<Integer, Integer> iconOpenDirection;
	/**
	 * Ids hidden through hideIcon. Both showIcon overloads act only on ids in this set, so showing
	 * an icon that was never hidden does nothing.
	 */
	private Set<Integer> menuToggleSkipList;
    /**
     * Percentage points added or removed per 100 ms tick, so a full open from 0 takes seven ticks
     * (0, 15, 30, 45, 60, 75, 90, 105).
     */
    private static final int toggleSpeed = 15;
    /**
     * Ids still animating. The timer snapshots this set every tick, and
     * changeIconWidthPercentageUntilFinish removes an id once it overshoots its end.
     */
    private Set<Integer> togglingList;

	/**
	 * Lock object for iconWidthPercentage, iconOpenDirection and togglingList, which both the
	 * timer thread and the handler thread touch.
	 */
	private final Integer SYNC_KEY = 27101372;
    /**
     * Holds at most one pending finish callback per icon; a new toggleIcon call on the same id
     * replaces the earlier one.
     */
    private Map<Integer, OnToggleIconFinishListener> toggleFinishListeners;
    
    /**
     * Message codes sent from the timer thread to ToggleAnimationHandler.
     */
    private static final int ANI_REQUEST_LAYOUT = 12810338;
    private static final int NO_MORE_TASK = 12810339;
    /**
     * Created lazily by toggleIcon and torn down by the handler once nothing is toggling; null
     * means no animation timer is running.
     */
    private Timer animationTimer;
    private TimerTask animationTask;
    private ViewGroup rootView;
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that constructs this view.
     */
    private ToggleAnimationHandler toggleAnimationHandler;
    
	/**
	 * Every constructor assigns rootView and the handler before init, so the animation code can
	 * use them from any later call.
	 */
	public MenuBarView(Context context) {
		super(context);

		rootView = this;
		toggleAnimationHandler = new ToggleAnimationHandler();
		
		init(context);
	}

	public MenuBarView(Context context, AttributeSet attr) {
		super(context, attr);

		rootView = this;
		toggleAnimationHandler = new ToggleAnimationHandler();
		
		init(context);
	}

	public MenuBarView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);

		rootView = this;
		toggleAnimationHandler = new ToggleAnimationHandler();
		
		init(context);
	}

	/**
	 * Passing true expands the bar: the feature icons and the minus button show and the plus
	 * button hides. Passing false collapses it to the plus button alone. The chat lines use END
	 * ellipsis when expanded and MARQUEE when collapsed, and forceLayout makes them re-measure
	 * with the new mode.
	 */
	public void setMenuOpen(boolean open) {
		isButtonTouch = !open;

		if (isButtonTouch) {
			mHeroImage.setVisibility(View.GONE);
			mArrowImage.setVisibility(View.GONE);
			mPlusImage.setVisibility(View.VISIBLE);
			mGeneralSynthesis.setVisibility(View.GONE);
			mPackageImage.setVisibility(View.GONE);
			mAllianceImage.setVisibility(View.GONE);
			mMailImage.setVisibility(View.GONE);
			mMilitaryImage.setVisibility(View.GONE);
			mMoreImage.setVisibility(View.GONE);
			mMailNumTipText.setVisibility(View.GONE);
		} else {
			mHeroImage.setVisibility(View.VISIBLE);
			mArrowImage.setVisibility(View.VISIBLE);
			mPlusImage.setVisibility(View.GONE);
			mGeneralSynthesis.setVisibility(View.VISIBLE);
			mPackageImage.setVisibility(View.VISIBLE);
			mAllianceImage.setVisibility(View.VISIBLE);
			mMailImage.setVisibility(View.VISIBLE);
			mMilitaryImage.setVisibility(View.VISIBLE);
			mMoreImage.setVisibility(View.VISIBLE);
			onRewardFlagChanged(null);
			// The badge reappears only for a positive count without a leading zero: "3" or "99"
			// match, while "0" and empty text do not.
			if (mMailNumTipText.getText().toString().matches("[1-9][0-9]*")) {
				mMailNumTipText.setVisibility(View.VISIBLE);
			}
		}

		if (open)
		{
			mChatShowText_line1.setEllipsize(TextUtils.TruncateAt.END);
			mChatShowText_line2.setEllipsize(TextUtils.TruncateAt.END);
		}
		else
		{
			mChatShowText_line1.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			mChatShowText_line2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		}
		mChatShowText_line1.forceLayout();
		mChatShowText_line2.forceLayout();
	}

	/** 手动打开下列 */
	public void openMenu() {
		setMenuOpen(true);
	}

	/** 手动关闭下列 */
	public void closeMenu() {
		setMenuOpen(false);
	}

	/**
	 * Runs on the msg_military_info_arrives notification. Only the first arrival ever, tracked by
	 * a persistent flag, triggers an icon refresh; later arrivals return at once.
	 */
	public void onMilitaryInfoArrived(Object notifKey){
		AccountStorage as = AccountStorage.getInstance();
		if(!as.getFlag("MILITARY_INFO_EVER_ARRIVED"))
		{
			as.putFlag("MILITARY_INFO_EVER_ARRIVED", true);
			tryRefreshIcons(null);
		}
	}

	public void onRewardFlagChanged(Object notifKey){
		AppData.getInstance().getCityInfo().getAllianceRewardFlag();
	}

	/**
	 * Runs at init and on city-hall-upgrade or level-up notifications, and only for accounts whose
	 * A/B flag equals the compared string. Each of the three blocks applies one icon's unlock
	 * rule. Below the rule the icon is hidden at width 0. Once the rule is met and the icon was
	 * never clicked, it animates open, records an opened timestamp and starts a highlight.
	 */
	public void tryRefreshIcons(Object notifKey){
		if(!"main_ui_open_part_icon_by_level_A".equals(AppData.getInstance().getCityInfo().getAbtestFlag()))
			return;
		
		CityInfoData cityInfo = AppData.getInstance().getCityInfo();
		AccountStorage as = AccountStorage.getInstance();
		{
			ImageView v = mGeneralSynthesis;
			String flagKey = "ICON_GENERAL_SYN_CLKED";
			String timestampKey = "ICON_GENERAL_OPENED";
			// City hall level needed for the strengthen icon is 10 by default and 3 when the
			// daily-free A/B test is on; for example, city hall 5 shows the icon only under that
			// test.
			int strengthenNeedlevel = 10;
			if(CommonUtil.checkAB("hero_strengthen_with_daily_free_A"))
				strengthenNeedlevel = 3;
	
			if(cityInfo.getCityHall() < strengthenNeedlevel)
			{
				hideIcon(v.getId());				
			}
			else
			{
				if(!as.getFlag(flagKey))
				{	
					// showIcon animates only if hideIcon put the id in the skip list earlier, so
					// repeated refreshes do not restart the width animation.
					showIcon(v.getId(), null);
					as.tryPutTimestamp(timestampKey);
					//highlight
					AnimationUtil.Highligher.startHighlight(v, 0, null);
				}
			}
			
		}{
			ImageView v = mAllianceImage;
			String flagKey = "ICON_ALLIANCE_CLKED";
			String timestampKey = "ICON_ALLIANCE_OPENED";
	
			// The alliance icon needs city level 2 or more.
			if(cityInfo.getLevel() < 2)
			{
				hideIcon(v.getId());				
			}
			else
			{
				if(!as.getFlag(flagKey))
				{					
					showIcon(v.getId(), null);
					
					as.tryPutTimestamp(timestampKey);
					//highlight
					AnimationUtil.Highligher.startHighlight(v, 0, null);
				}
			}
			
		}{
			ImageView v = mMilitaryImage;
			String flagKey = "ICON_MILITARY_CLKED";
			String timestampKey = "ICON_MILITARY_OPENED";
	
			// The military icon stays hidden until onMilitaryInfoArrived has stored its flag.
			boolean shouldShow = as.getFlag("MILITARY_INFO_EVER_ARRIVED");
			if(!shouldShow)
			{
				hideIcon(v.getId());				
			}
			else
			{
				if(!as.getFlag(flagKey))
				{					
					showIcon(v.getId(), null);
					
					as.tryPutTimestamp(timestampKey);
					//highlight
					AnimationUtil.Highligher.startHighlight(v, 0, null);
				}
			}
			
		}
	}
	
	/**
	 * Creates every child in code. The addView order sets drawing order, so the chat background,
	 * menu background and toolbar body sit beneath the icons and badge added later.
	 */
	private void init(Context context) {
		mContext = context;
		screenWidth = AppData.getInstance().getSystemData().getScreenWidth();
		screenHeight = AppData.getInstance().getSystemData().getScreenHeight();
		mHeight = screenHeight;
		setBackgroundDrawable(null);
		mWidth = screenWidth;

		// The dark chat background doubles as the chat button: it carries ID_CHAT and opens the
		// chat dialog when tapped.
		mChatTextBgBig = new ImageView(context);
		addView(mChatTextBgBig);
		mChatTextBgBig.setId(ID_CHAT);
		mChatTextBgBig.setOnClickListener(this);
		mChatTextBgBig.setBackgroundResource(R.drawable.chat_text_black_bg);
		
		mBg = new ImageView(context);
		addView(mBg);
		mBg.setBackgroundResource(R.drawable.menu_bar_bg);
		
		mToolbarBodyBg = new ImageView(context);
		addView(mToolbarBodyBg);
		
		mLeftSmallBtn = new ImageView(context);
		addView(mLeftSmallBtn);
		
		mChatShowText_line1 = new TextView(context);
		addView(mChatShowText_line1);
		mChatShowText_line2 = new TextView(context);
		addView(mChatShowText_line2);

		int textSize = context.getResources().getDimensionPixelSize(
				R.dimen.tick_text_size);
		mChatShowText_line1.setEllipsize(TextUtils.TruncateAt.END);
		mChatShowText_line1.setSingleLine(true);
		mChatShowText_line1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mChatShowText_line1.setTextColor(Color.WHITE);
		mChatShowText_line1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mChatShowText_line2.setEllipsize(TextUtils.TruncateAt.END);
		mChatShowText_line2.setSingleLine(true);
		mChatShowText_line2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mChatShowText_line2.setTextColor(Color.WHITE);
		mChatShowText_line2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Fills the ticker from the static buffer, so a new bar shows messages that were received
		// before it existed.
		updateChatMsg();

		mHiImage = new ImageView(context);
		addView(mHiImage);

		mHeroImage = new ImageView(context);
		addView(mHeroImage);

		mAllianceImage = new ImageView(context);
		addView(mAllianceImage);

		mMapSwitchImage = new ImageView(context);
		addView(mMapSwitchImage);

		mMapSwitchTouchBtn = new ImageView(context);
		addView(mMapSwitchTouchBtn);
		
		mShopImage = new ImageView(context);
		addView(mShopImage);

		mMailImage = new ImageView(context);
		addView(mMailImage);
		mMilitaryImage = new ImageView(context);
		addView(mMilitaryImage);

		mMoreImage = new ImageView(context);
		addView(mMoreImage);

		mGeneralSynthesis = new ImageView(context);
		addView(mGeneralSynthesis);

		mPackageImage = new ImageView(context);
		addView(mPackageImage);

		mMailNumTipText = new TextView(context);
		addView(mMailNumTipText);
		
		mAllianceRewardTip = new TextView(context);
		
		mArrowImage = new ImageView(context);
		addView(mArrowImage);

		mPlusImage = new ImageView(context);
		addView(mPlusImage);

		mRightSmallBtn = new ImageView(context);
		addView(mRightSmallBtn);

		int textSize3 = context.getResources().getDimensionPixelSize(
				R.dimen.task_no_size);

		mMailNumTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3);
		mAllianceRewardTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3);
		
		iconWidthPercentage = new HashMap<Integer, Integer>(); 
		iconOpenDirection = new HashMap<Integer, Integer>();
        toggleFinishListeners = new HashMap<Integer, OnToggleIconFinishListener>();
        togglingList = new HashSet<Integer>();
        menuToggleSkipList = new HashSet<Integer>();
		

		mToolbarBodyBg.setBackgroundResource(R.drawable.toolbar_body_bg);
		mToolbarBodyBg.setAdjustViewBounds(true);
		mLeftSmallBtn.setBackgroundResource(R.drawable.toolbar_bg_left);
		mLeftSmallBtn.setAdjustViewBounds(true);

		mHeroImage.setImageResource(R.drawable.menu_btn_hero);
		mAllianceImage.setImageResource(R.drawable.menu_btn_alliance);

		mMailImage.setImageResource(R.drawable.menu_btn_mail);
		mMilitaryImage.setImageResource(R.drawable.menu_btn_amy);
		mMoreImage.setImageResource(R.drawable.menu_btn_more);
		mGeneralSynthesis.setImageResource(R.drawable.menu_btn_gem);
		mPackageImage.setImageResource(R.drawable.menu_btn_pack);

		mArrowImage.setImageResource(R.drawable.gicon_minus);
		// The plus and minus buttons use their drawable resource ids as view ids, and onClick
		// compares against those same ids.
		mArrowImage.setId(R.drawable.gicon_minus);
		mPlusImage.setImageResource(R.drawable.gicon_plus);
		mPlusImage.setId(R.drawable.gicon_plus);
		mRightSmallBtn.setBackgroundResource(R.drawable.toolbar_bg_right);
		mRightSmallBtn.setId(R.drawable.toolbar_bg_right);


		mHeroImage.setId(ID_HERO);
		mAllianceImage.setId(ID_ALLIANCE);
		mMapSwitchImage.setId(ID_MAP);
		mShopImage.setId(ID_SHOP);
		mMailImage.setId(ID_MAIL);
		mMilitaryImage.setId(ID_MILITARY);
		
		mMoreImage.setId(ID_MORE);
		mMoreImage.setOnClickListener(this);
		
		mGeneralSynthesis.setId(ID_STRENGTHEN);
		mPackageImage.setId(ID_PACK);

		mMailNumTipText.setBackgroundResource(R.drawable.task_no_a);
		mMailNumTipText.setTextColor(Color.WHITE);
		mMailNumTipText.setGravity(Gravity.CENTER);
		mMailNumTipText.setPadding(0, 0, 0, 0);

		mAllianceRewardTip.setBackgroundResource(R.drawable.task_no_a);
		mAllianceRewardTip.setTextColor(Color.WHITE);
		mAllianceRewardTip.setGravity(Gravity.CENTER);
		mAllianceRewardTip.setPadding(0, 0, 0, 0);

		mHeroImage.setOnClickListener(this);
		mAllianceImage.setOnClickListener(this);
		mMapSwitchImage.setOnClickListener(this);
		mShopImage.setOnClickListener(this);
		mMailImage.setOnClickListener(this);
		mMilitaryImage.setOnClickListener(this);
		mPackageImage.setOnClickListener(this);
		mGeneralSynthesis.setOnClickListener(this);
		mArrowImage.setOnClickListener(this);
		mPlusImage.setOnClickListener(this);

		// Needs the pack image set above, because that drawable's minimum size becomes the size of
		// every icon.
		normalMenuIconWidth = mPackageImage.getDrawable().getMinimumWidth();
		normalMenuIconHeight = mPackageImage.getDrawable().getMinimumHeight();

		// Seeds the mail badge from city data; after this the count changes only through
		// setMailNumber.
		setMailNumber(AppData.getInstance().getCityInfo().getNewLetterCount());
		
		// Runs after all icons exist, because it may call hideIcon or showIcon with their ids.
		tryRefreshIcons(null);

		// The handler methods are named here by string, so keep these strings in step with the
		// public method names. onRemove must remove the same four keys.
		NotificationCenter.sharedNotifCenter().addObserver(this, "tryRefreshIcons", "msg_cityhall_upgraded", null);
		NotificationCenter.sharedNotifCenter().addObserver(this, "tryRefreshIcons", "msg_level_up", null);
		NotificationCenter.sharedNotifCenter().addObserver(this, "onMilitaryInfoArrived", "msg_military_info_arrives", null);		
		NotificationCenter.sharedNotifCenter().addObserver(this, "onRewardFlagChanged", "reward_flag_changed", null);
	}

	/**
	 * Ignores the parent's specs and takes the whole screen size; the icon children are measured
	 * with the drawable-derived icon size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mWidth, mHeight);

		mHeroImage.measure(normalMenuIconWidth, normalMenuIconHeight);
		mAllianceImage.measure(normalMenuIconWidth, normalMenuIconHeight);
		mMapSwitchImage.measure(normalMenuIconWidth, normalMenuIconHeight);
		mMapSwitchTouchBtn.measure(normalMenuIconWidth/2, normalMenuIconHeight);
		mShopImage.measure(normalMenuIconWidth, normalMenuIconHeight);
		mMailImage.measure(normalMenuIconWidth, normalMenuIconHeight);
		mMilitaryImage.measure(normalMenuIconWidth, normalMenuIconHeight);
		mMoreImage.measure(normalMenuIconWidth, normalMenuIconHeight);
		mGeneralSynthesis.measure(normalMenuIconWidth, normalMenuIconHeight);
		mPackageImage.measure(normalMenuIconWidth, normalMenuIconHeight);
		
		// Badge size comes from its background drawable, independent of the digits shown.
		mMailNumTipText.measure(mMailNumTipText.getBackground()
				.getMinimumWidth(), mMailNumTipText.getBackground()
				.getMinimumHeight());
		mAllianceRewardTip.measure(mAllianceRewardTip.getBackground()
				.getMinimumWidth(), mAllianceRewardTip.getBackground()
				.getMinimumHeight());

		Drawable toolBarSideBtnLeft = mLeftSmallBtn.getBackground();
		mLeftSmallBtn.measure(toolBarSideBtnLeft.getMinimumWidth(), toolBarSideBtnLeft.getMinimumHeight());
		
		Drawable toolBarSideBtnRight = mRightSmallBtn.getBackground();
		mRightSmallBtn.measure(toolBarSideBtnRight.getMinimumWidth(), toolBarSideBtnRight.getMinimumHeight());
	
		try{
			mArrowImage.measure(normalMenuIconWidth, normalMenuIconHeight);
			mPlusImage.measure(normalMenuIconWidth, normalMenuIconHeight);
			
			mChatShowText_line1.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			mChatShowText_line2.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			mChatTextBgBig.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		}
		catch(NullPointerException e){
			
		}
	}

	/**
	 * Places a badge over the top-right corner of its icon, with two thirds of the badge
	 * overlapping the icon both ways. For example, icon right 500, top 600 and a 30x30 badge give
	 * left 480, top 590, right 510, bottom 620. An icon at 0% gets a zero-size badge, and a
	 * non-visible icon passes its visibility to the badge.
	 */
	private void setTooltips(ImageView main, TextView tipsView){
		if(main.getVisibility() != View.VISIBLE)
		{
			tipsView.setVisibility(main.getVisibility());
		}
		int tmp = getIconWidthPercentage(main.getId());
		if(tmp > 0)
		{
			tipsView.layout(
					(int)(main.getRight() - tipsView.getMeasuredWidth() * 2 / 3.0f),
					(int)(main.getTop() - tipsView.getMeasuredHeight() / 3.0f),
					(int)(main.getRight() + tipsView.getMeasuredWidth() / 3.0f),
					(int)(main.getTop() + tipsView.getMeasuredHeight() * 2 / 3.0f));			
		}
		else
		{
			tipsView.layout(0, 0, 0, 0);			
		}
	}
	
	/**
	 * Hides an icon at once without animation by storing width 0 and a closing direction, and
	 * marks it so a later showIcon can bring it back. If the id is still in togglingList, the next
	 * tick moves it to -15, which ends its animation and fires any pending finish callback.
	 */
	public void hideIcon(int iconId){
		menuToggleSkipList.add(iconId);
		
		synchronized (SYNC_KEY) {
			iconWidthPercentage.put(iconId, 0);
			iconOpenDirection.put(iconId, -1);        		
		}		
	}
	
	/**
	 * Instant variant that restores full width and the opening direction without animation; it is
	 * ignored unless hideIcon hid the id.
	 */
	public void showIcon(int iconId){
		if(menuToggleSkipList.contains(iconId)){
			menuToggleSkipList.remove(iconId);
			synchronized (SYNC_KEY) {
				iconWidthPercentage.put(iconId, 100);
				iconOpenDirection.put(iconId, 1);
			}		
		}		
	}
	
	/**
	 * Animated variant that flips the stored -1 from hideIcon to opening and grows the width from
	 * 0. finishListener runs on the main looper once the width passes 100.
	 */
	public void showIcon(int iconId, OnToggleIconFinishListener finishListener){
		if(menuToggleSkipList.contains(iconId)){
			menuToggleSkipList.remove(iconId);
			toggleIcon(iconId, finishListener);
		}		
	}
	
	/**
	 * Callback posted to the main looper after an icon's toggle animation completes.
	 */
	public interface OnToggleIconFinishListener{
		public void onFinish();
	}
	
	/**
	 * Reverses the icon's current direction, adds it to the animated set and then makes sure the
	 * shared timer is running. Calling it again mid-animation reverses from the current width
	 * rather than restarting.
	 */
	public void toggleIcon(int iconId, final OnToggleIconFinishListener finishListener){
	    toggleIconAnimationParam(iconId);
	    
        toggleFinishListeners.put(iconId, finishListener);
        
    	// One timer serves all icons; while it exists, newly toggled ids are picked up by its next
    	// tick.
    	if(animationTimer == null)
    	{
    		animationTimer = new Timer();
    		animationTask = new TimerTask(){
    			public void run() {
    				Object[] iconIds = null;
                    synchronized (SYNC_KEY) {
                        // The copy is taken under the lock so the handler can iterate it while
                        // togglingList keeps changing.
                        iconIds = togglingList.toArray();
                    }
                    // An empty snapshot asks the handler to stop the timer. The handler re-checks
                    // the live set first, since another toggle may have started in between.
                    if (iconIds.length <= 0) {
                        toggleAnimationHandler.sendEmptyMessage(NO_MORE_TASK);
                    }

                    Message msg = new Message();
                    msg.what = ANI_REQUEST_LAYOUT;
                    msg.obj = iconIds;
                    toggleAnimationHandler.sendMessage(msg);				
    			}
    		};
    		// First tick fires after 100 ms and then every 100 ms, on the Timer's own background
    		// thread.
    		animationTimer.schedule(animationTask, 100, 100);
    	}
    	
       DebugLog.i("cctest4", "toggle icon returns");
	}

	/**
	 * With no stored direction, the current visibility decides. A GONE icon is made visible and
	 * set to open (-1 negated to 1), starting at 50 - 1*50 = 0%. A visible icon is set to close (1
	 * negated to -1), starting at 50 + 50 = 100%. A stored percentage is kept, so reversing an
	 * icon at 45% continues from 45%.
	 */
	private void toggleIconAnimationParam(int iconId){
	    synchronized (SYNC_KEY) {
            Integer tmp = iconOpenDirection.get(iconId);
	    	if(tmp == null)
	    	{
	    		// Precondition: iconId is the id of an ImageView child of this bar.
	    		ImageView v = (ImageView)findViewById(iconId); 
	    		if(v.getVisibility() == View.GONE)
	    		{
	    			tmp = -1;
	    			v.setVisibility(View.VISIBLE);
	    		}
	    		else
	    		{
	    			tmp = 1;
	    		}
	    	}
	    	tmp = -tmp;
	    	iconOpenDirection.put(iconId, tmp);
	    	
	        Integer tmp2 = iconWidthPercentage.get(iconId);
	        
	        if(tmp2 == null)
	        {
	            tmp2 = 50 - tmp * 50;
	            iconWidthPercentage.put(iconId, tmp2);
	        }
	        
	        togglingList.add(iconId);
	    }	    
	}

    /**
     * Advances one icon by the given points in its direction, and a missing direction counts as
     * opening. The animation ends once the value passes its end: above 100 while opening or below
     * 0 while closing, as when 90 + 15 = 105 ends an opening. The id then leaves togglingList, and
     * any finish callback is removed and posted to the main looper. Ids with no stored percentage
     * are left unchanged.
     */
    private void changeIconWidthPercentageUntilFinish(int iconId, int by){
        synchronized (SYNC_KEY) {
	        Integer tmp = iconWidthPercentage.get(iconId);
	        if(tmp != null)
	        {
	            Integer direction = iconOpenDirection.get(iconId);
	            if(direction == null)
	            {
	            	direction = 1;
	            }
	            tmp += by * direction;
	            iconWidthPercentage.put(iconId, tmp);
	            
	            if((tmp > 100 && direction > 0)
	                    || (tmp < 0 && direction < 0)){
	                
	                togglingList.remove(iconId);
	                
	                final OnToggleIconFinishListener finishListener = toggleFinishListeners.get(iconId);
	                if(finishListener != null){
	                    toggleFinishListeners.remove(iconId);
	                    new Handler(GameContext.getActivityInstance().getMainLooper()).post(new Runnable(){
	                        @Override
	                        public void run()
	                        {
	                            finishListener.onFinish();
	                        }
	                    });
	                }
	            }        	
	            
	    		ImageView v = (ImageView)findViewById(iconId);
	            // Any non-negative width makes the icon visible, so an opening icon that
	            // setMenuOpen had hidden appears. Closing never sets GONE here; the icon only
	            // shrinks to zero width in layout.
	            if(tmp >= 0)
	            {
	            		v.setVisibility(View.VISIBLE);            	
	            }
	        }
        }
    }
    
    /**
     * Returns the layout width percentage for an icon, clamped to 0..100. An icon that was never
     * toggled or hidden has no entry, so its visibility decides: 100 if VISIBLE, otherwise 0.
     */
    private Integer getIconWidthPercentage(int iconId){
    	synchronized(SYNC_KEY){
    		Integer ret = iconWidthPercentage.get(iconId);
    		if(ret == null){
    			Integer tmp = iconOpenDirection.get(iconId);
	    		ImageView v = (ImageView)findViewById(iconId);
    			if(v.getVisibility() == View.VISIBLE)
    			{
    				ret = 100;
    			}
    			else
    			{
    				ret = 0;
    			}
    		}
			if(ret > 100) ret = 100;
			if(ret < 0) ret = 0;
    		return ret;
    	}
    }
    
	/**
	 * Lays out all children from the bottom-left. The map switch goes at x=2, followed by the plus
	 * or minus button and then the seven feature icons with widths set by their percentages. The
	 * toolbar body, chat ticker and side pieces come last.
	 */
	private void setButtonA(boolean changed, int l, int t, int r, int b) {
		int i = (int) (mWidth * 0.05f);
		int mapSpaceValue = mMapSwitchImage.getMeasuredHeight() / 12;
		
		int mapRight =  2 + mMapSwitchImage.getMeasuredWidth();
		// The map button sits one twelfth of its height above the bottom; a 120 px button on a 720
		// px bar gets top 720 - 120 - 10 = 590.
		int mapTop = mHeight - mMapSwitchImage.getMeasuredHeight() - mapSpaceValue;
		
		//show mapSwitchButton
		mMapSwitchImage.layout(2, mapTop, mapRight, mapTop
				+ mMapSwitchImage.getMeasuredHeight());
		
		//extended clickable zone over the map switch button, made from mMapSwitchTouchBtn.
		mMapSwitchTouchBtn.layout(2, mapTop, 
				(int)(mMapSwitchImage.getMeasuredWidth()*0.6f), 
				mapTop + mMapSwitchImage.getMeasuredHeight());
		
		
		// Menu background spans the full width from the map button's top down to the bottom.
		mBg.layout(0, (int) (mapTop), mWidth, mHeight);
		
		int width = mPackageImage.getMeasuredWidth();
		int height = mPackageImage.getMeasuredHeight();
		
		// Centres the plus/minus button and the icon row vertically on the map button.
		int top = mMapSwitchImage.getTop() + (mMapSwitchImage.getMeasuredHeight() - height) / 2;
		int bottom = top + height;
		
		int deltaX = height/8;
		int left = mapRight;
		ImageView imagePlusMinusBtn = null;
		if (isButtonTouch) {
			imagePlusMinusBtn = mPlusImage;
		} else {
			imagePlusMinusBtn = mArrowImage;
		}
		
		imagePlusMinusBtn.layout(left, top, left
				+ imagePlusMinusBtn.getMeasuredWidth(), bottom);
		
		// Advances by the plus button's width whichever of the two buttons is shown; onMeasure
		// gives both the same icon size.
		left += mPlusImage.getMeasuredWidth();
		
		
		// This order is the on-screen left-to-right order of the feature icons.
		ImageView []imageIconList = new ImageView[]
		{
			mHeroImage,
			mGeneralSynthesis,
			mPackageImage,
			mAllianceImage,
			mMailImage,
			mMilitaryImage,
			mMoreImage,
		};
		
		// Each icon gets width*percent/100 and is followed by a gap of height/8, but a zero-width
		// icon takes no gap, so hidden icons leave no hole. For example, width 80, height 80 and
		// 45% give an icon 36 px wide, and the next one starts 36 + 10 further right.
		for(ImageView v : imageIconList)
		{
			int widthPercent = getIconWidthPercentage(v.getId());
			int tmpWidth = width * widthPercent / 100;
			v.layout(left, mHeight - height, left + tmpWidth, mHeight);
			left += tmpWidth + deltaX;
			if(tmpWidth == 0){
				left -= deltaX;
			}
		}
		
		setTooltips(mMailImage, mMailNumTipText);
		
		onRewardFlagChanged(null);
		//show mToolbarBodyBg
		int toolbarLeft =  mMapSwitchImage.getLeft() + mMapSwitchImage.getMeasuredWidth()/2;
		int toolbarTop = mMapSwitchImage.getTop() + (mMapSwitchImage.getMeasuredHeight() - height) / 3;
		int toolbarBottom = mMapSwitchImage.getBottom() - (mMapSwitchImage.getMeasuredHeight() - height) / 3;
		// Collapsed, the toolbar body ends at the plus button; expanded, it reaches past the last
		// icon and its trailing gap.
		int toolbarRight = isButtonTouch ? mPlusImage.getRight() : left ;
		mToolbarBodyBg.layout(toolbarLeft, toolbarTop, toolbarRight, toolbarBottom);
		
		//show mLeftSmallBtn
		mLeftSmallBtn.layout(toolbarRight, toolbarTop, toolbarRight + mLeftSmallBtn.getMeasuredWidth(), toolbarBottom);
		
		//show mChatShowText_line1
		int chatIconLeft =  mLeftSmallBtn.getRight() + 8;
		int chatTextH = mChatShowText_line1.getMeasuredHeight();
		// Chat text spans from just past the left end-cap to near the screen edge. For example,
		// mWidth 1280 and chatIconLeft 600 give chatWidth 1280 - 600 - 5 - 16 = 659, starting at x
		// 605.
		int chatWidth = mWidth - chatIconLeft - 5;
		
		mChatTextBgBig.layout(0, toolbarTop, mWidth, toolbarBottom);
		
		chatWidth -= 16;
		int chatLeft = chatIconLeft + 5 ;
		
		mChatShowText_line1.setWidth(chatWidth);
		// line1 hugs the top of the toolbar body and line2 its bottom, each inset by a few pixels.
		mChatShowText_line1.layout(chatLeft, toolbarTop + 2,
				chatLeft + chatWidth,
				toolbarTop + 2 + chatTextH);

		mChatShowText_line2.setWidth(chatWidth);
		mChatShowText_line2.layout(chatLeft, toolbarBottom - chatTextH - 5,
				chatLeft + chatWidth,
				toolbarBottom - 5);

		//show mRightSmallBtn
		mRightSmallBtn.layout(screenWidth - mRightSmallBtn.getMeasuredWidth(), toolbarTop, screenWidth, toolbarBottom);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		setButtonA(changed, l, t, r, b);
	}

	public View getMoreButtom() {
		return mMoreImage;
	}

	@Override
	public void onClick(View v) {
		GameMusic.getInstance().playButtonClick();
		
		int id = v.getId();
		if (ID_MAIL == id) {
			Dialog dialog = new MailDialog(mContext);
			dialog.show();
			CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu", "Mail");
			UMLogger.generalEventCountLog("main","menu","mail");
		} else if (ID_HERO == id) {
			Dialog dialog = new HeroDialogV3(mContext);
			dialog.show();
			CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu", "Heros");
			UMLogger.generalEventCountLog("main","menu","hero");
		} else if (ID_MAP == id) {
			// From the city this opens the map and dismisses any running newbie guide. From the
			// map it returns to the city, first recording the time when the newbie countdown
			// reward check passes.
			if (isInMainCity) {
				GameScene.getInstance().goMapScene();
				
				if(Newbie.getInstance().isNewbie())
				{
					Newbie.getInstance().dismissNewbie();
				}
				CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu", "Map");
				UMLogger.generalEventCountLog("main","menu","map");
			} else {
				if(CommonUtil.isNewBieCountDownReward()){
					AppData.getInstance().getSystemData().setOutToMapTimes(System.currentTimeMillis());
				}
				GameScene.getInstance().goMainScene();
				CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu", "City");
				UMLogger.generalEventCountLog("main","menu","City");
			}
		} else if (ID_ALLIANCE == id) {
			{
				AccountStorage as = AccountStorage.getInstance();
				if(!as.getFlag("ICON_ALLIANCE_CLKED"))
				{
					AnimationUtil.Highligher.stopHighlight(mAllianceImage);
					
					as.putFlag("ICON_ALLIANCE_CLKED", true);
					CommonUtil.logClickLevel("ICON_ALLIANCE_OPENED");
				}
			}
			Dialog dialog = new AllianceDialog(mContext);
			dialog.show();
			CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu", "Alliance");
		} else if (ID_SHOP == id) {
			Dialog dialog = new ShopDialog(mContext);
			((ShopDialog)dialog).setCaller("SHOP");
			dialog.show();
			CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu", "Shop");
		} else if (ID_MILITARY == id) {
			{
				AccountStorage as = AccountStorage.getInstance();
				if(!as.getFlag("ICON_MILITARY_CLKED"))
				{
					AnimationUtil.Highligher.stopHighlight(mMilitaryImage);
					
					as.putFlag("ICON_MILITARY_CLKED", true);
					CommonUtil.logClickLevel("ICON_MILITARY_OPENED");
				}
			}
			Dialog dialog = new MilitaryDialog(mContext);
			dialog.show();
			CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu", "Military");
		} else if (ID_CHAT == id) {
			Dialog dialog = new ChatDialog2(mContext);

			dialog.show();
			CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu", "Chat");
		}  
		else if (ID_PACK == id) {
			BagDialog bagDlg = new BagDialog(getContext());
			bagDlg.show();
			CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu", "Package");
			UMLogger.generalEventCountLog("main","menu","package");
		} else if (ID_STRENGTHEN == id) {
			{
				AccountStorage as = AccountStorage.getInstance();
				if(!as.getFlag("ICON_GENERAL_SYN_CLKED"))
				{
					AnimationUtil.Highligher.stopHighlight(mGeneralSynthesis);
					
					as.putFlag("ICON_GENERAL_SYN_CLKED", true);
					CommonUtil.logClickLevel("ICON_GENERAL_OPENED");
				}
			}

			// When the general-level unlock check fails, the method returns here. The highlight
			// and flag are already cleared, and the chat visibility update below is skipped.
			if(!UnlockManager.isUnlockByGeneralLv(10, 0))
			{
				return;
			}
			

			Dialog dialog = new GemExplorerDialog(mContext);
			dialog.show();
			CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu", "GemExplor");
		}
		else if (R.drawable.gicon_minus == id) {
			CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu", "Menu_Close");
			closeMenu();
		} else if (R.drawable.gicon_plus == id) {
			CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu", "Menu_Open");
			openMenu();
		} else if (ID_MORE == id) {
			CloudAnalysisUitl.trackClickEventCheckFirst("UI_Menu", "More");
			UMLogger.generalEventCountLog("main", "menu", "setting");
			Dialog settingDlg = new SettingsDialog(mContext);
			settingDlg.show();
		} 

		//check if there's sufficient space to show chat message
		if (AppData.getInstance().getSystemData().getScreenWidth() <= 1000
				&& AppData.getInstance().getSystemData().getDpi() < 240
				&& (!isButtonTouch) && (mMapSwitchImage.getLeft() - mLeftSmallBtn.getRight()) < 100) {

			mChatShowText_line1.setVisibility(View.GONE);
			mChatShowText_line2.setVisibility(View.VISIBLE);

		} else {
			mChatShowText_line1.setVisibility(View.VISIBLE);
			mChatShowText_line2.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The badge shows only for a positive count and is capped at 99: 150 displays "99" and 0 hides
	 * it. setMenuOpen relies on this text to decide whether to re-show the badge.
	 */
	public void setMailNumber(int num) {
		mMailNumTipText.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
		if (num > 99)
			mMailNumTipText.setText(String.valueOf(99));
		else
			mMailNumTipText.setText(String.valueOf(num));
	}

	/**
	 * Returns the centre of the pack icon in screen coordinates, which is meaningful only after
	 * the bar has been laid out and attached.
	 */
	public Point getPageIconPosition() {
		int[] location = new int[2];
		mPackageImage.getLocationOnScreen(location);
		return new Point(location[0] + mPackageImage.getMeasuredWidth() / 2,
				location[1] + mPackageImage.getMeasuredHeight() / 2);
	}
	
	public void changeStrengHighLight(boolean highLight){
		if(highLight)
		{
			AnimationUtil.Highligher.startHighlight(mGeneralSynthesis, 0, null);
		}
		else
		{
			AnimationUtil.Highligher.stopHighlight(mGeneralSynthesis);
		}
	}

	/**
	 * Ignores empty messages and any message already among the two buffered. A third message drops
	 * the oldest, so buffer [a, b] plus c becomes [b, c], shown as line1 b and line2 c.
	 */
	public void updateNewChatText(String str) {
		
		if (CommonUtil.isEmpty(str) || chatMsgBufList.contains(str))
			return;
		
		chatMsgBufList.add(str);
		if (chatMsgBufList.size()>2) {
			chatMsgBufList.remove(0);
		}
		updateChatMsg();
	}
	
	/**
	 * A single message goes to line1 with line2 cleared; two messages fill both lines in order.
	 */
	private void updateChatMsg() {
		if (chatMsgBufList.isEmpty()) {
			mChatShowText_line1.setText(null);
			mChatShowText_line2.setText(null);
		} else if (chatMsgBufList.size()>1){
			
			mChatShowText_line1.setText(chatMsgBufList.get(0));
			mChatShowText_line2.setText(chatMsgBufList.get(1));

		} else {
			mChatShowText_line1.setText(chatMsgBufList.get(0));
			mChatShowText_line2.setText(null);
		}
	}

	public boolean isInMainCity() {
		return isInMainCity;
	}

	/**
	 * Swaps the map button image to show where a tap leads; onClick reads the same flag.
	 */
	public void setInMainCity(boolean isInMainCity) {
		this.isInMainCity = isInMainCity;
		if (this.isInMainCity)
			mMapSwitchImage.setImageResource(R.drawable.gicon_switch_to_map);
		else
			mMapSwitchImage.setImageResource(R.drawable.gicon_switch_to_city);
	}
	
	/**
	 * Unsubscribes the four notifications added in init; call it when the bar is discarded.
	 */
	public void onRemove(){
		NotificationCenter.sharedNotifCenter().removeObserver(this, "msg_cityhall_upgraded");
		NotificationCenter.sharedNotifCenter().removeObserver(this, "msg_level_up");
		NotificationCenter.sharedNotifCenter().removeObserver(this, "msg_military_info_arrives");
		NotificationCenter.sharedNotifCenter().removeObserver(this, "reward_flag_changed");
		
	}
	
    /**
     * Runs on the looper bound in the constructor, so width updates, requestLayout and timer
     * teardown happen there rather than on the Timer thread.
     */
    private class ToggleAnimationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ANI_REQUEST_LAYOUT:
                    Object[] objArr = (Object[]) msg.obj;
                	// Advances every id in the snapshot by toggleSpeed, then requests one layout
                	// so setButtonA applies all the new widths together.
                	for(Object iconId : objArr)
                	{
                		changeIconWidthPercentageUntilFinish((Integer)iconId, toggleSpeed);
                	}
                    rootView.requestLayout();
                    break;
                case NO_MORE_TASK:
                    boolean stillToggling;
                    synchronized (SYNC_KEY) {
                        stillToggling = !togglingList.isEmpty();
                    }
                    // A toggle that started after the empty snapshot keeps the timer alive.
                    if (stillToggling) {
                        break;
                    }
        			// Cancelling and nulling both fields lets the next toggleIcon create a fresh
        			// Timer, since a cancelled Timer cannot be scheduled again.
        			if(animationTask != null)
        			{
        				animationTask.cancel();
        			}
        			animationTask = null;
        			if (animationTimer != null) {
        				animationTimer.purge();
        				animationTimer.cancel();
        			}
        			animationTimer = null;
                    break;
                default:
                    break;
            }
        }
    }
    
}
