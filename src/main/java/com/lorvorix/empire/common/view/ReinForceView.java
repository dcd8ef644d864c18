/*
 * Builds a reinforcement panel in which the player picks an amount of money or gold, each through
 * a seek bar paired with a number field. Each limit is the smaller of the city's stock and its
 * reinforce ceiling. Slider moves and typed text feed each other, and the text watchers store the
 * accepted amounts in rMoney and rGold and show the combined effect. Moving one slider above zero
 * resets the other resource to zero, so a slider choice leaves only one resource nonzero.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.data.AppData;

public class ReinForceView extends LinearLayout {

	protected Context mContext;

	// 增援的黄金,粮草
	private int rMoney, rGold;

	public int getrMoney() {
		return rMoney;
	}

	public void setrMoney(int rMoney) {
		this.rMoney = rMoney;
	}

	public int getrGold() {
		return rGold;
	}

	public void setrGold(int rGold) {
		this.rGold = rGold;
	}

	public ReinForceView(Context context) {
		super(context);
		mContext = context;
	}

	public View getContentView() {

		// For example, 5000 money in the city and a ceiling of 2000 give a limit of 2000.
		final int maxUsableMoney = Math.min(AppData.getInstance().getCityInfo()
				.getMoney().intValue(), AppData.getInstance().getCityInfo()
				.getReinforceMoneyCeil());
		final int maxUsableGold = Math.min(AppData.getInstance().getCityInfo()
				.getGold(), AppData.getInstance().getCityInfo()
				.getReinforceGoldCeil());

	
		
		 LayoutInflater factory = LayoutInflater.from(mContext);
		 // A new view is inflated on each call and not added to this layout; the caller attaches
		 // the returned view.
		 final View contentView = factory.inflate(
				R.layout.map_reinforce, null);

		
		
		final TextView reinforce_increase_text = (TextView) contentView.findViewById(R.id.reinforce_increase_text);
		reinforce_increase_text.setText(mContext.getString(R.string.map_reinforce_effect, 0));
		
		final SeekBar moneySeekBar = (SeekBar) contentView.findViewById(R.id.money_seek);
		final EditText moneyEditText = (EditText) contentView.findViewById(R.id.money_count_text);
		
		TextView discriptionText = (TextView) contentView.findViewById(R.id.discription);

		discriptionText.setText(mContext.getString(R.string.map_reinforce_discription, 1));
		
		final SeekBar goldSeekBar = (SeekBar) contentView.findViewById(R.id.gold_seek);
		final EditText goldEditText = (EditText) contentView.findViewById(R.id.gold_count_text);
		
		moneyEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Appending '0' edits the Editable, so this watcher runs again with "0". Text that
				// is not a plain int, for example more digits than an int holds, counts as above
				// the maximum.
				if (TextUtils.isEmpty(s)) {
					s.append('0');
				}
				Integer money;
				try {
					money = Integer.parseInt(s.toString());
				} catch (NumberFormatException e) {
					money = Integer.MAX_VALUE;
				}
				// Over the limit, for example 2500 typed with a limit of 2000, the text is
				// rewritten to "2000", which runs this watcher again on the else branch, and the
				// cursor moves to the end.
				if (money > maxUsableMoney) {
					moneyEditText.setText(String.valueOf(maxUsableMoney));
					moneySeekBar.setProgress(maxUsableMoney);
					moneyEditText.setSelection(String.valueOf(maxUsableMoney).length());
					rMoney = maxUsableMoney;
				} else {
					// setProgress calls onProgressChanged only when the value changes, and that
					// rewrites the text in normal form, so "007" becomes "7"; a nonzero amount
					// there also zeroes gold.
					moneySeekBar.setProgress(money);
					rMoney = money;
				}
				
				// The effect shown is the money percentage plus the gold percentage for the
				// current amounts.
				reinforce_increase_text.setText(mContext.getString(R.string.map_reinforce_effect,
						CommonUtil.findMoneyReinforcePercentage(rMoney)+CommonUtil.findGoldReinforcePercentage(rGold)));
					
			}
		});

		// Slider range is 0 to the limit, so a slider can never go past it.
		moneySeekBar.setMax(maxUsableMoney);
		moneySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				moneyEditText.setText(String.valueOf(progress));
				moneyEditText.setSelection(String.valueOf(progress).length());
				// Writing "0" into the gold field runs the gold watcher, which sets rGold to 0 and
				// refreshes the effect text.
				if(progress > 0){
					goldEditText.setText(String.valueOf(0));
					goldSeekBar.setProgress(0);
				}
			}
		});

		goldEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					s.append('0');
				}

				Integer gold;
				try {
					gold = Integer.parseInt((s.toString()));
				} catch (NumberFormatException e) {
					gold = Integer.MAX_VALUE;
				}

				if (gold > maxUsableGold) {
					goldEditText.setText(String.valueOf(maxUsableGold));
					goldSeekBar.setProgress(maxUsableGold);
					goldEditText.setSelection(String.valueOf(maxUsableGold).length());
					rGold = maxUsableGold;
				} else {
					goldSeekBar.setProgress(gold);
					rGold = gold;
				}
			
				reinforce_increase_text.setText(mContext.getString(R.string.map_reinforce_effect,
						CommonUtil.findMoneyReinforcePercentage(rMoney)+CommonUtil.findGoldReinforcePercentage(rGold)));
			}
		});

		goldSeekBar.setMax(maxUsableGold);
		goldSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The text change runs the gold watcher, which stores rGold and updates the effect
				// text.
				goldEditText.setText(String.valueOf(progress));
				goldEditText.setSelection(String.valueOf(progress).length());
				if(progress > 0){
					moneyEditText.setText(String.valueOf(0));
					moneySeekBar.setProgress(0);
				}
			}
		});

		return contentView;
	}

}
