/*
 * Shows a tutorial dialog: a girl image beside a message box whose text is typed one character at
 * a time, with a bobbing arrow or a play button depending on style. set stores message, region and
 * style, resets typing and bumps a generation counter so older pending ticks stop. startAni then
 * starts the arrow animation and the typing loop, where each doPrint adds a character and posts
 * the next on the main looper. Taps either finish the text or, once it is complete, advance
 * NewbieAutomata; text finished without a tap advances it two seconds later.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.NewbieAutomata;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;

public class GirlAndText2 extends GirlAndTextBase implements OnClickListener{
	
	private final int PRINTSPANINMS = 40;
	private final int density;
	private final int girlH;
	private final int girlW;
	private final int nbH;
	private final int nbW;
	private final int refH;
	private final int refW;
	
	/**
	 * Set when a tap skipped the typing; it keeps the delayed TYPEING_FINISHED step from being
	 * posted.
	 */
	private boolean manual = false;
	
	private String message;
	private Rect layoutRegion;
	private int sw = AppData.getInstance().getSystemData().getScreenWidth();
	private int sh = AppData.getInstance().getSystemData().getScreenHeight();
	
	private int curMessagePos;
	
	private int style_2;
	
	private ImageView girlImageView;
	private ImageView newbieBackground;
	private TextView messageText;
	private ImageView arrow;
	private ImageView clickable;
	private ScrollView sv;
	private Button playBtn;
	private TranslateAnimation arrowAni;
	
	private int gh;
	private int gw;
	private int bh;
	private int bw;
	private int ah;
	private int aw;
	private int tw;
	private int ph;
	private int pw;
	
	private int svh;
	
	private float gScaleX;
	private float gScaleY;
	private float bgScaleX;
	private float bgScaleY;
	private boolean startAcceptPrinterEvent;
	/**
	 * Bumped by each set call; a queued typing tick that captured an older value returns without
	 * printing.
	 */
	private int printGeneration;
	
	public GirlAndText2(Context context) {
		super(context);
		density = AppData.getInstance().getSystemData().getDpi();
		// Reference sizes scale with the screen dpi against a base of 240; at 240 dpi the girl is
		// 248 by 280 and the box 670 by 224, so the reference area is 670 by 285.
		girlH = density * 280 / 240;
		girlW = density * 248 / 240;
		nbH = density * 224 / 240;
		nbW = density * 670 / 240;
		refH = girlH + 5;
		refW = nbW;
		
		//计算scale x
		newbieBackground = new ImageView(context);
		newbieBackground.setBackgroundResource(R.drawable.forcenewbie_new_bg);

		int displayH = Math.min(sh * 80 / 100, refH);
		int displayW = Math.min(sw * 80 / 100, refW);
		
		float scaleY = (float)displayH / (float)refH;
		float scaleX = (float)displayW / (float)refW;
		
		// One scale for both axes keeps the aspect ratio and fits the reference area into 80
		// percent of the screen without enlarging it; e.g. a 480 by 320 screen at 240 dpi gives
		// min(256/285, 384/670) = min(0.898, 0.573) = 0.573.
		float targetScale = Math.min(scaleY,scaleX);
		
		bgScaleY = bgScaleX = gScaleY = gScaleX = targetScale;
		
		girlImageView = new ImageView(context);
		girlImageView.setImageResource(R.drawable.newbie_girl1);
		arrow = new ImageView(context);
		arrow.setImageResource(R.drawable.forcenewbie_new_arrow);
		arrowAni = new TranslateAnimation(0,5,0,0);
		arrowAni.setDuration(500);
		arrowAni.setRepeatCount(Animation.INFINITE);
		arrowAni.setRepeatMode(Animation.REVERSE);
		arrowAni.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
		
		clickable = new ImageView(context);
		sv = new ScrollView(context);
		
		playBtn = new Button(context);
		playBtn.setBackgroundResource(R.drawable.ui_btn_normal);
		playBtn.setTextAppearance(context, R.style.DialogTextH1);
		playBtn.setTextColor(0xffffffff);
		playBtn.setGravity(Gravity.CENTER);
		SpannableStringBuilder spans = new SpannableStringBuilder(context.getString(R.string.newbie_play));
		StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
		// The newbie_play string needs at least four characters, or setSpan throws
		// IndexOutOfBoundsException.
		spans.setSpan(boldStyle, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		playBtn.setText(spans);
		
		arrow.setOnClickListener(this);
		clickable.setOnClickListener(this);
		sv.setOnClickListener(this);
		setOnClickListener(this);
		
		playBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String flag = AppData.getInstance().getCityInfo().getAbtestFlag();
				// Only for this flag value is the reward notification posted, and it goes out
				// before the automaton moves on.
				if("newbie_countdown_reward_A".equals(flag)) {
					NotificationCenter.sharedNotifCenter().postNotification("msg_newbie_reward_show", null);
				}
				NewbieAutomata.getInstance().consumeActionAndTriggerNext("PLAY_CLICK");
			}
		});
		
		addView(newbieBackground);
		addView(girlImageView);
		addView(sv);
		addView(arrow);
		addView(clickable);
		addView(playBtn);
		
		gh = (int)(gScaleY * girlH);
		gw = (int)(gScaleX * girlW);
		bh = (int)(bgScaleY * nbH);
		bw = (int)(bgScaleX * nbW);
		// The arrow is drawn at 70 percent of its drawable, and the play button at 1.2 times the
		// height and 1.5 times the width of its background, all times the same scale.
		ah = (int)(bgScaleY * 0.7f * arrow.getDrawable().getMinimumHeight());
		aw = (int)(bgScaleX * 0.7f * arrow.getDrawable().getMinimumWidth());
		tw = (int)(context.getResources().getDimension(R.dimen.newbie_text_width));
		ph = (int)(gScaleX * playBtn.getBackground().getMinimumHeight() * 1.2f);
		pw = (int)(gScaleX * playBtn.getBackground().getMinimumWidth() * 1.5f);
		// The scroll area is the box height less a tenth of the girl height, and the text gets the
		// box width left after girl and arrow, so long text wraps and scrolls.
		svh = bh - gh/10;
		
		messageText = new TextView(context);
		messageText.setMaxWidth(bw - gw - aw - 5);
		messageText.setTextAppearance(context, R.style.DialogTextH2);
		messageText.setTextColor(0xff4b391d);
		messageText.setOnClickListener(this);
		messageText.setMinimumHeight(svh - ah - gh/10 - gh/10);
		sv.addView(messageText);

		DebugLog.i("cctest3", "gh " + gh + " gw " + gw +" bh " + bh + " bw " + bw);
		
		layoutRegion = new Rect();
		
		startAcceptPrinterEvent = false;
		
	}

	@Override
	public void set(String msg, Rect region,int style) {
		synchronized(this) {
			message = msg;
			setVisibility(TextUtils.isEmpty(message) ? View.INVISIBLE : View.VISIBLE);
			curMessagePos = 0;
			printGeneration++;
			startAcceptPrinterEvent = false;
			messageText.setText("");
			sv.scrollTo(0, 0);
			layoutRegion.set(region);
			manual = false;
			style_2 = style;
		}
	}

	public boolean shouldShown() {
		return !TextUtils.isEmpty(message);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		newbieBackground.measure(bw, bh);
		girlImageView.measure(gw, gh);
		sv.measure(bw - gw - aw,svh);
		// This group always takes the size of the region given to set, whatever the parent asks
		// for.
		setMeasuredDimension(layoutRegion.width(), layoutRegion.height());
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		l = layoutRegion.left;
		t = layoutRegion.top;
		r = layoutRegion.right;
		b = layoutRegion.bottom;
		
		DebugLog.i("cctest3", "l " + l + 
				" t " + t + 
				" r " + r + 
				" b " + b );
		if(message != null && message.length() > 0) {
			
			// The box is centred on the screen, pulled inward when half the box width or half the
			// girl height would cross the region edge; l and t then become offsets inside this
			// group. At 240 dpi on 1280 by 720 with the region at the origin, l = 640 - 335 = 305
			// and t = 360 - 140 = 220.
			int mx = sw / 2 ;
			int my = sh / 2;
			DebugLog.i("cctest3", "b mx " + mx + " my " + my );
			if( mx < l + bw / 2) {
				mx = l + bw / 2 + 10;
			} else if( mx > r - bw/2) {
				mx = r - bw/2 ;
			}
			
		
			//让girl image view居中
			if(my < t + gh / 2) {
				my = t + gh / 2  + 10;
			} else if(my > b - gh / 2) {
				my = b - gh / 2;
			}
			DebugLog.i("cctest3", "mx " + mx + " my " + my );
			l = mx - bw/2 - l;
			t = my - gh / 2 - t;
			DebugLog.i("cctest3", "l " + l + " t " + t );
			// 背景框顶部
			int bt = t;
			// The box top stays at t and the girl is raised so her bottom sits gh/20 above the box
			// bottom: t = 220 - 280 + 224 - 14 = 150, so she spans 150 to 430 against a box ending
			// at 444.
			t = t - gh + bh - (gh/20) ;
			
			int md = gh/10;
			
			// Girl
			girlImageView.layout(l + gh/20, t , l + gw + gh/20, t + gh);
			// NB
			newbieBackground.layout(l, bt, l + bw, bt + bh);
			// Message
			sv.layout(l + gw - 20, bt + md, l + bw - aw, bt + svh - ah);
			// touch
			clickable.layout(0, 0, 0, 0);
			// Arrow
			arrow.layout(l + bw - aw - md*2, bt + bh - ah - md, l + bw - md*2, bt + bh - md);
			// Play
			playBtn.layout(l + bw - aw - pw, bt + bh - md - ph, l + bw - aw , bt + bh - md);
		} else {
			girlImageView.layout(0, 0, 0, 0);
			newbieBackground.layout(0, 0, 0, 0);
			sv.layout(0, 0, 0, 0);
			arrow.layout(0, 0, 0, 0);
			clickable.layout(0, 0, 0, 0);
		}
		
		// Only NORMAL keeps the arrow and only PLAYBTN keeps the play button; AUTO shows neither.
		if(style_2 != Style.NORMAL) {
			arrow.layout(0, 0, 0, 0);
		}
		
		if(style_2 != Style.PLAYBTN) {
			playBtn.layout(0, 0, 0, 0);
		}
	}
	
	@Override
	public void onClick(View v) {
		synchronized(this) {
			// Example: with 3 of 10 characters typed, the position jumps to 9, so the next tick
			// prints the whole text; a later tap, with the text complete, advances the automaton.
			if(message != null && curMessagePos < message.length()) {
				curMessagePos = message.length() - 1;
				manual = true;
			} else {
				NewbieAutomata.getInstance().consumeActionAndTriggerNext("NEWBIE_LAYER_CLK");
			}
		}
	}

	@Override
	public void startAni() {
		synchronized(this) {
			if(message != null) {
				startAcceptPrinterEvent = true;
				arrow.startAnimation(arrowAni);
				doPrint();
			}
		}
	}
	
	private void doPrint() {
		if(startAcceptPrinterEvent) {
			if(message !=null && curMessagePos < message.length()) {
				curMessagePos++;
				messageText.setText(message.substring(0, curMessagePos));
				DebugLog.i("cctest10", " " + messageText.getHeight() + "-" + svh);
				if(curMessagePos < message.length()) {
					final int gen = printGeneration;
					new Handler(GameContext.getActivityInstance().getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							if(gen != printGeneration) {
								return;
							}
							sv.fullScroll(View.FOCUS_DOWN);
							doPrint();
						}
					}, PRINTSPANINMS );
				} else {
					if(!manual) {
						new Handler(GameContext.getActivityInstance().getMainLooper())
							.postDelayed(new Runnable() {
								@Override
								public void run() {
									NewbieAutomata.getInstance().consumeActionAndTriggerNext("TYPEING_FINISHED");
								}
							}, 2000);
					}
				}
			} else {
				// Reached when a tick finds the text already complete; scrolling shows its end and
				// clearing the flag blocks further ticks.
				sv.fullScroll(View.FOCUS_DOWN);
				startAcceptPrinterEvent = false;
			}
		}
	}
}
