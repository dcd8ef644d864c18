/*
 * Builds a dialog that shows, for each troop type, the city's unused soldier count and one
 * supplement amount. The amount comes from free barracks capacity, scaled by the buff type. The
 * constructor does all setup: it reads barracks capacity and troop totals from AppData, fills the
 * radio buttons and count labels by matching child positions, and wires the close button. Checking
 * a radio button reports the checked child's position to the registered OnSelectListener and then
 * closes the dialog.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.view.TroopsRadioView;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.xml.ItemData;

public class SoldierSelectView extends Dialog {
	private int mBuffType;
	private OnSelectListener mListener;
	private View view;

	public SoldierSelectView(Context context, int buffType) {
		super(context);
		mBuffType = buffType;
		// Buff types 12 and 47 keep the full capacity, 13 and 48 keep half, and 14 and 49 keep a
		// quarter; any other value also keeps 1.0.
		float factor = 1.0f;
		switch (mBuffType) {
		case 12 :
		case 47 :
			factor = 1.0f;
			break;
		case 13 :
		case 48 :
			factor = 0.5f;
			break;
		case 14 :
		case 49 :
			factor = 0.25f;
			break;
		default:
			break;
		}
		// Kept in a field because getTroopType looks the radio group up again after construction.
		view = LayoutInflater.from(context).inflate(R.layout.hero_config_soldiers_dialog, null);
        setContentView(view);
        LinearLayout footer = (LinearLayout)view.findViewById(R.id.hero_config_soldier_footer);
		footer.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = 5;
		lp.leftMargin = 5;
		TextView tv = new TextView(context);
		tv.setTextAppearance(context, R.style.DialogTextH2);
		tv.setText(R.string.soldier_supplement_tip);
		footer.addView(tv, lp);
		int level = AppData.getInstance().getCityInfo().getBarracksLv();
		ItemData data = AppData.getInstance().getItemList().getBarracks().get(level);
		// Free capacity is the barracks capacity at the current level minus the troops already in
		// the city; it is negative when the city holds more than the capacity.
		int troop = data.getCapacity() - AppData.getInstance().getCityInfo().getTroop();
		int[] count = AppData.getInstance().getCityInfo().getUnusedSoldierCount();
		// Negative free capacity becomes 0 before scaling; e.g. capacity 1000, troops 400 and
		// factor 0.5 give (int)(600 * 0.5) = 300, and any result above 23880 is cut to 23880.
		int calc = (int)(Math.max(troop, 0) * factor);
		if (calc > 23880) {
			calc = 23880;
		}
    	RadioGroup tt = (RadioGroup)view.findViewById(R.id.troop_type);
    	LinearLayout ll = (LinearLayout)view.findViewById(R.id.soldier_num_layout);
        // Radio buttons and count labels are matched by child position, so both layouts need at
        // least count.length children.
        for (int i = 0; i < count.length; i++) {
        	TroopsRadioView trv = (TroopsRadioView)tt.getChildAt(i);
        	//设置字体
        	trv.setTextAppearance(getContext(), R.style.DialogTextH3);
        	TextView tv1 = (TextView)ll.getChildAt(i);
			// Negative counts are shown as 0.
			tv1.setText(String.valueOf((count[i] > 0) ? count[i] : 0));
			// Every button shows the same supplement amount; the buttons differ only by position.
			trv.setText(Html.fromHtml("<font color='#00FF00'>+" + calc + "<font/>"));
			trv.setTroopAttr("");
        }
        tt.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reports the child position, not the view id.
				int type = getTroopType();
				if (mListener != null)
					mListener.onSelect(type);
				if (isShowing())
					dismiss();
			}
        });
        
        // 关闭按钮，关闭弹出框
        Button closeBtn = (Button) view.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        
		Window window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
	}

	/**
	 * Only one listener is held: a later call replaces the earlier one, and null stops reporting.
	 */
	public void addOnSelectListener(OnSelectListener listener) {
		mListener = listener;
	}
	
	/**
	 * Scans children in order and returns the first checked position; throws a RuntimeException
	 * when none is checked.
	 */
	private int getTroopType() {
    	RadioGroup tt = (RadioGroup)view.findViewById(R.id.troop_type);
        for (int i = 0; i < tt.getChildCount(); i++) {
        	RadioButton btn= (RadioButton)tt.getChildAt(i);
        	if (btn.isChecked()) {
        		return i;
        	}
        }
        throw new RuntimeException("配兵类型不可能无选择！");
	}

	static public interface OnSelectListener {
		public void onSelect(int troopType);
	}
}
