/*
 * Builds and shows a game-styled alert dialog from a chain of setters. The Builder only records
 * the title, content view and up to three buttons. show and dismiss post messages to a handler on
 * the game activity's main looper, so they can be called from any thread. On each show the handler
 * dismisses any previous dialog, then create builds a fresh anonymous CommonAlertDialog whose
 * overrides read the Builder's fields to fill the main area, title, full-screen window and button
 * footer. Button clicks call the stored DialogInterface listeners with the dialog and the matching
 * BUTTON_ constant.
 */
package com.lorvorix.empire.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.data.AppData;

public class CommonAlertDialog extends AbstractGoeDialog {
	private static final String TAG = "GoeAlertDialog";	

	@Override
	protected int getLayout() {
		return R.layout.common_alert_dialog_bg;
	}

	@Override
	protected String getTitle() {
		// No title by default; the Builder's subclass returns its stored title instead.
		return null;
	}

	public CommonAlertDialog(Context context) {
		super(context);
	}

	/**
	 * Empty here; the Builder's subclass adds the content view to the container.
	 */
	@Override
	protected void setMainArea(FrameLayout container) {
	}

	@Override
	protected boolean isCloseBtnVisibile() {
		return false;
	}

	@Override
	protected boolean isHelpBtnShow() {
		return false;
	}
	
	protected boolean isTip() {
		return true;
	}

	@Override
	protected View getFooterView() {
		// A blank view rather than null; the Builder's subclass replaces it with a button footer,
		// a custom view or null.
		return new View(mContext);
	}
	
	/**
	 * Sizes the window to the full screen dimensions held in AppData and centres it; the Builder's
	 * dialog calls this from configWindow.
	 */
	protected void setWinSize() {
		this.getWindow().setLayout(
				AppData.getInstance().getSystemData().getScreenWidth(),
				AppData.getInstance().getSystemData().getScreenHeight());
		this.getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * Collects settings for one alert. Nothing is built until show, so every setter called before
	 * show decides what appears.
	 */
	public static class Builder {
		Context ctx;
		AbstractGoeDialog dialog;
		View mainArea;
		View customFooter;
		String title;
		private String message;
		String mPositiveButtonText, mNegativeButtonText, mNeutralButtonText;
		boolean mPositiveButtonEnable = true, mNegativeButtonEnable = true, mNeutralButtonEnable = true;
		/**
		 * Text-appearance style resources for the three buttons; 0 leaves the footer layout's own
		 * look.
		 */
		int mPositiveBtnStyle, mNegativeBtnStyle, mNeutralBtnStyle;
		DialogInterface.OnClickListener mPositiveButtonListener, mNegativeButtonListener, mNeutralButtonListener;
		private boolean isCancelable = true;
		private UIHandler mHandler;
		boolean isSimplePopup = false;

		/**
		 * constructor
		 */
		public Builder(Context context) {
			ctx = context;
			// Bound to the activity's main looper so show and dismiss run on the UI thread
			// whichever thread calls them.
			mHandler = new UIHandler(GameContext.getActivityInstance().getMainLooper());
		}
		
		public void setCancelable(boolean cancelable){
			isCancelable = cancelable;
		}
		
		public void setSimplePopup(boolean b) {
			this.isSimplePopup = b;
		}

		private void create() {
			// Only an Activity context is walked. For an embedded child activity the loop climbs
			// getParent to the top-level one and keeps it as ctx, so the dialog window attaches
			// there.
			if (ctx != null && (ctx instanceof Activity)) {
				Activity mainActivity = (Activity) ctx;
				// walk up to the top-level activity
				while (mainActivity != null && mainActivity.isChild()) {
					mainActivity = mainActivity.getParent();
					ctx = mainActivity;
				}
			}
			// An anonymous subclass, so each override reads the Builder's current fields; a new
			// one is made on every show.
			dialog = new CommonAlertDialog(ctx) {

				@Override
				protected void setMainArea(FrameLayout container) {
					if (mainArea != null)
						container.addView(mainArea);

				}

				@Override
				protected String getTitle() {
					return Builder.this.title;
				}
				
				@Override
				protected void configWindow(Window window) {
					// Window setup is reduced to setWinSize, giving a full-screen centred window.
					setWinSize();
				}
				
				@Override
				protected void setWinSize() {
					super.setWinSize();
				}

				@Override
				protected View getFooterView() {
					View v = null;

					setSimplePopup(isSimplePopup);
					
					// A custom footer takes precedence over all button settings.
					if (customFooter != null){
						v = customFooter;
					}else if (mPositiveButtonText == null
							&& mNegativeButtonText == null) {
						// With neither positive nor negative text there is no footer, even when
						// neutral text is set.
						return null;
					} else {
						// Each button is made visible only when its text is set; the others keep
						// the visibility the layout gives them.
						v = LayoutInflater.from(ctx).inflate(R.layout.common_dialog_footer, null);
						if (mPositiveButtonText != null) {
							Button pButton = (Button) v.findViewById(R.id.ui_btn_positive);
							pButton.setVisibility(View.VISIBLE);
							pButton.setText(mPositiveButtonText);
							pButton.setEnabled(mPositiveButtonEnable);
							if (mPositiveBtnStyle != 0) {
								pButton.setTextAppearance(mContext, mPositiveBtnStyle);
							}
							if (mPositiveButtonListener != null) {
								pButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Only the positive click is guarded. The listener is
										// skipped while dialog is null, and an exception it throws
										// is logged instead of propagating.
										try {
											if (dialog != null) {
												mPositiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
											}
										} catch (Exception e) {
											e.printStackTrace();
											Log.e(TAG, "error : "
													+ e.getMessage());
										}
									}
								});
							}
						}
						if (mNeutralButtonText != null) {
							Button nButton = (Button) v.findViewById(R.id.ui_btn_neutral);
							nButton.setVisibility(View.VISIBLE);
							nButton.setText(mNeutralButtonText);
							nButton.setEnabled(mNeutralButtonEnable);
							if (mNeutralBtnStyle != 0) {
								nButton.setTextAppearance(mContext, mNeutralBtnStyle);
							}
							if (mNeutralButtonListener != null) {
								nButton.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// Unlike the positive button, this listener runs without a
										// null check or exception guard, as does the negative one.
										mNeutralButtonListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
									}
								});
							}
						}

						if (mNegativeButtonText != null) {
							Button nButton = (Button) v.findViewById(R.id.ui_btn_negative);
							nButton.setVisibility(View.VISIBLE);
							nButton.setText(mNegativeButtonText);
							nButton.setEnabled(mNegativeButtonEnable);
							if (mNegativeBtnStyle != 0) {
								nButton.setTextAppearance(mContext, mNegativeBtnStyle);
							}
							if (mNegativeButtonListener != null) {
								nButton.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										mNegativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
									}
								});
							}
						}
					}
					
					return v;
				}
				
			};
			// Applies to this new dialog only; a later setCancelable needs another show to take
			// effect.
			dialog.setCancelable(isCancelable);
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		public Builder setTitle(int resource) {
			// Resolved at once through ctx, so ctx must be able to read resources when this is
			// called.
			String t = ctx.getString(resource);
			this.title = t;
			return this;
		}

		/**
		 * Wraps the text in a TextView inside a ScrollView so long messages scroll. The result
		 * becomes mainArea, which setContentView also writes, so the later of the two calls wins.
		 */
		public Builder setMessage(String message, int gravity) {
			this.message = message;
			TextView text = new TextView(ctx);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			text.setLayoutParams(params);
			text.setText(message);
			text.setGravity(gravity);
			text.setTextAppearance(ctx, R.style.AlertDialogText);
			ScrollView scrollView = new ScrollView(ctx);
			scrollView.addView(text);

			this.mainArea = scrollView;
			return this;
		}

		public Builder setMessage(String message) {
			// Default placement is top-left.
			setMessage(message, Gravity.LEFT
					| Gravity.TOP);
			return this;
		}
		
		public Builder setMessage(int resource) {
			String m = ctx.getString(resource);
			return setMessage(m);
		}

		public Builder setPositiveButton(String text,
				DialogInterface.OnClickListener listener) {
			this.mPositiveButtonText = text;
			this.mPositiveButtonListener = listener;
			return this;
		}
		
		public Builder setPositiveButton(int resource, DialogInterface.OnClickListener listener) {
			String str = ctx.getString(resource);
			return setPositiveButton(str, listener);
		}

		public Builder setPositiveButtonStyle(int style) {
			mPositiveBtnStyle = style;
			return this;
		}
		
		/**
		 * Returns void, so it cannot be chained; the flag is read when the footer is built.
		 */
		public void setPositiveEnable(boolean value) {
			mPositiveButtonEnable = value;
		}

		public Builder setNegativeButton(String text,
				DialogInterface.OnClickListener listener) {
			this.mNegativeButtonText = text;
			this.mNegativeButtonListener = listener;
			return this;
		}
		
		public Builder setNegativeButton(int resource, DialogInterface.OnClickListener listener) {
			String str = ctx.getString(resource);
			return setNegativeButton(str, listener);
		}
		
		public void setNegativeEnable(boolean value) {
			mNegativeButtonEnable = value;
		}

		public Builder setNegativeButtonStyle(int style) {
			mNegativeBtnStyle = style;
			return this;
		}

		public Builder setNeutralButton(String text,
				DialogInterface.OnClickListener listener) {
			this.mNeutralButtonText = text;
			this.mNeutralButtonListener = listener;
			return this;
		}
		
		public Builder setNeutralButton(int resource, DialogInterface.OnClickListener listener) {
			String str = ctx.getString(resource);
			return setNeutralButton(str, listener);
		}
		
		public Builder setNeutralButtonStyle(int style) {
			this.mNeutralBtnStyle = style;
			return this;
		}
		
		public void setNeutralEnable(boolean value) {
			mNeutralButtonEnable = value;
		}

		/**
		 * Shares mainArea with setMessage, replacing any message set earlier.
		 */
		public Builder setContentView(View view) {
			this.mainArea = view;
			return this;
		}

		/**
		 * If you want to use own button style.
		 */
		public Builder setFooterView(View view) {
			// When set, the built-in footer and every button text, style and listener are ignored.
			this.customFooter = view;
			return this;
		}

		public void show() {
			// The work happens in UIHandler on the main looper; this returns at once.
			Message msg = mHandler.obtainMessage(UIHandler.MSG_SHOW);
			mHandler.sendMessage(msg);
		}
		
		public void dismiss() {
			// Queued behind any pending show, so it closes the dialog that show created.
			Message msg = mHandler.obtainMessage(UIHandler.MSG_DISMISS);
			mHandler.sendMessage(msg);
		}
		
		private class UIHandler extends Handler{
			
			public static final int MSG_SHOW = 0x01;
			public static final int MSG_DISMISS = 0x02;
			
			public UIHandler(Looper looper){
				super(looper);
			}
			
			public void handleMessage(Message msg){
				try {
					if( msg.what == MSG_SHOW){
						// A repeated show closes the earlier dialog first, so one Builder has at
						// most one open dialog; create then rebuilds it from the current fields.
						if (dialog != null) {
							dialog.dismiss();
						}
						create();
						dialog.show();
					}else if( msg.what == MSG_DISMISS ){
						dialog.dismiss();
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
					Log.e(TAG, ex.getMessage());
				}
			}
		}
	}
}
