/*
 * Offers one festival sale item, chosen by typeId, with a poster, a buy button and a countdown to
 * the end of the sale. viewDidLoad asks ResourceLogic for the item list. MyHandler takes the first
 * listed item of that type that is on sale, stores its id, price, limit and discount, and starts
 * the countdown if the item has an end time. Pressing the buy button asks for confirmation at the
 * discounted price before buying. onClose removes the logic's events and cancels the timer;
 * isDateValid and getPostDrawable are static helpers for callers.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbsNewUIDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BagDataHelper;
import com.lorvorix.empire.data.ShopResourceItemData.PropsData;
import com.lorvorix.empire.debug.DeviceUtil;
import com.lorvorix.empire.logic.ResourceLogic;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class FestivalActivityDialog extends AbsNewUIDialog implements View.OnClickListener {

	private int typeId;
	private ResourceLogic mLogic;
	private int index2, price2, limit2, limit1, index1, price1;
	private double discount1;
	private float discount2;
	private long endTime;
	private FrameLayout mFrameLayout;
	private Button mBuyBtn1, mBuyBtn2;
	private TextView mCountDownText;
	private CountDownTimer mCdTimer;

	public FestivalActivityDialog(Context context, int typeId) {
		super(context);
		this.typeId = typeId;
		// Field initializers run before the constructor body whatever their position, so mHandler
		// is already set here.
		mLogic = new ResourceLogic(mHandler);
	}

	@Override
	protected void viewDidLoad() {
		mLogic.csGetItemList();
	}

	private MyHandler mHandler = new MyHandler();

	@Override
	protected void onClose() {
		super.onClose();
		mLogic.removeEvent();
		// Cancelling stops further onTick and onFinish calls, which would otherwise touch the
		// views after the dialog has closed.
		if (mCdTimer != null) {
			mCdTimer.cancel();
			mCdTimer = null;
		}
	}

	@Override
	protected void setMainArea(FrameLayout container) {

		mFrameLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.easter_content, null);

		ImageView contentImage = (ImageView) mFrameLayout.findViewById(R.id.content_image);
		// An unknown typeId gives 0, which leaves the image with no background.
		contentImage.setBackgroundResource(getPostDrawable(typeId));

		mBuyBtn2 = (Button) mFrameLayout.findViewById(R.id.btn2);
		mBuyBtn2.setOnClickListener(this);

		// The countdown label is created in code and positioned later by MyHandler through
		// layout(), once an end time arrives.
		mCountDownText = new TextView(mContext);
		mCountDownText.setTextAppearance(mContext, R.style.DialogTitleStyle);
		mCountDownText.setVisibility(View.VISIBLE);

		mFrameLayout.addView(mCountDownText);

		container.addView(mFrameLayout);
	}

	/**
	 * Only types 149 and 152 have posters, each with a separate image when the design data version
	 * is 3; any other id returns 0.
	 */
	public static int getPostDrawable(int id) {
		if (id == 149) {
			return AppData.getInstance().getSwitchData().getDesign_data_version() == 3 ? R.drawable.poster_128_v3
					: R.drawable.poster_128;
		}
		if (id == 152) {
			return AppData.getInstance().getSwitchData().getDesign_data_version() == 3 ? R.drawable.poster_129_v3
					: R.drawable.poster_129;
		}
		return 0;
	}

	@Override
	protected String getTitle() {
		return BagDataHelper.getPrizeItemName(typeId);
	}

	private void startCountDownTime(long endTime) {
		// The end time and the city time are used as milliseconds, as CountDownTimer expects. An
		// end time already past gives a zero or negative duration, so onFinish fires at once and
		// the buy button is disabled.
		long countDownTime = endTime - AppData.getInstance().getCityInfo().getUtcTime();
		// Any running timer is cancelled first, so two timers never update the same label.
		if (mCdTimer != null) {
			mCdTimer.cancel();
		}
		CountDownTimer cdTimer = new CountDownTimer(countDownTime, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				mCountDownText.setText(DateUtil.changeMillisToDayTime2(millisUntilFinished));
			}

			@Override
			public void onFinish() {
				mCountDownText.setVisibility(View.INVISIBLE);
				mBuyBtn2.setEnabled(false);
			}
		};
		mCdTimer = cdTimer;
		cdTimer.start();
	}

	/** Valid between June 19 and June 27, 2013, or always on the test server */
	public static boolean isDateValid() {
		// Returns false outright when the publisher game id is 1. Otherwise the city time is
		// compared in a zone built from its hour offset, and the test server domain always passes.
		boolean isValid = false;
		if (GameContext.getGamePublisher().getGameId() != 1) {
			String offset = String.valueOf(AppData.getInstance().getCityInfo().getTimeZoneOffSet());
			// An offset of 8 gives "GMT+8:00"; an offset of -5 already carries its sign and gives
			// "GMT-5:00".
			TimeZone tz = TimeZone.getTimeZone("GMT" + (offset.startsWith("-") ? "" : "+") + offset + ":00");
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(AppData.getInstance().getCityInfo().getUtcTime());
			calendar.setTimeZone(tz);
			Calendar firstDate = Calendar.getInstance();
			firstDate.setTimeZone(tz);
			firstDate.set(2013, Calendar.JUNE, 19);
			Calendar lastDate = Calendar.getInstance();
			lastDate.setTimeZone(tz);
			lastDate.set(2013, Calendar.JUNE, 27);
			String domain = AppData.getInstance().getLoginData().getServerDomain();
			String TESTSERVER = "10.1.22.173";
			if (TESTSERVER.equals(domain)) {
				isValid = true;
			} else {
				// set changes only year, month and day, so both bounds keep the current time of
				// day, and after and before make both edges exclusive.
				if (calendar.after(firstDate) && calendar.before(lastDate)) {
					isValid = true;
				} else {
					isValid = false;
				}
			}
		}
		return isValid;
	}

	@Override
	protected void setWinSize() {
		// Sizes the window to the full screen dimensions stored in system data and centres it.
		getWindow().setLayout(AppData.getInstance().getSystemData().getScreenWidth(),
				AppData.getInstance().getSystemData().getScreenHeight());
		this.getWindow().setGravity(Gravity.CENTER);
	}

	@Override
	protected int getContentView() {
		return R.layout.festival_layout;
	}

	@Override
	public void onClick(View v) {
		// Logged on every click, before the button id is checked.
		CloudAnalysisUitl.trackClickEvent("UI_CityView", "Festival", "Buy");
		if (v.getId() == R.id.btn2) {
			// The price is rounded up after the discount: 100 at 0.75 gives 75, and 100 at 0.333
			// gives 34 (33.3 rounded up); the same value is sent with the purchase.
			final int fPrize = (int) Math.ceil(price2 * discount2);
			DialogUtil.showConfrimAlert(mContext.getString(R.string.arena_speedup_confirm, fPrize),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					mLogic.csBuyItem(index2, fPrize);
				}
			}, null);
		}
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 9514:
					// Message 9514 carries the item list; any other kind of obj is ignored.
					if ((msg.obj != null) && (msg.obj instanceof List<?>)) {
						List<PropsData> prots = (List<PropsData>) msg.obj;
						for (Iterator<PropsData> iterator = prots.iterator(); iterator.hasNext();) {
							PropsData pLibData = iterator.next();
							// If no item matches, the fields stay 0 and the button is not enabled
							// here.
							if (pLibData.getType() == typeId && pLibData.isSale()) {
								index2 = pLibData.getId();
								price2 = pLibData.getPrice();
								limit2 = pLibData.getLimit();
								mBuyBtn2.setEnabled(true);
								endTime = pLibData.getEndTime();
								discount2 = (float) pLibData.getDiscount();
								if (pLibData.getEndTime() > 0) {
									startCountDownTime(pLibData.getEndTime());
									mCountDownText.setVisibility(View.VISIBLE);
									// Measured sizes are 0 if the reply arrives before the first
									// layout pass. The label is placed 10% down, 30 hdpi pixels in
									// and 50 hdpi pixels tall.
									int parentWidth = mFrameLayout.getMeasuredWidth();
									int parentHeight = mFrameLayout.getMeasuredHeight();
									int top = (int) (parentHeight * 0.1f);

									mCountDownText.layout(DeviceUtil.hdpiPixelsToScreenDpiPixels(30), top,
											parentWidth, top + DeviceUtil.hdpiPixelsToScreenDpiPixels(50));
								}
								// only the first matching item on sale is used
								break;
							}
						}
					}
					break;
				case 9516:
					// Message 9516 shows a tip filled with limit2, which holds the matched item's
					// limit, or 0 if no item matched.
					DialogUtil.showToast(mContext.getString(R.string.open_market_cond_tip, limit2));
					break;
				default:
					break;
			}
		}
	}
}
