/*
 * Builds the alliance donation page, where the player picks amounts of money and gold to give,
 * each capped at what the city currently holds. Each amount has a seek bar and a text field that
 * bindSBAndET keeps in step. The main view also shows the alliance's donation totals and resource
 * bonuses from the given info. The footer shows the reward status and a donate button, which reads
 * both text fields at click time and sends the two amounts through the dialog's logic.
 */
package com.lorvorix.empire.common.dialog.alliance;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AllianceInfoData;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;

public class Donate implements IContentModule {
	private View mainView;
	private View footerView;
	
	public Donate(final Context context, final AllianceDialog allianceDialog, AllianceInfoData info) {
		//init alliance_donate_main_view
		mainView = LayoutInflater.from(context).inflate(R.layout.alliance_donate_main_view, null);
		CityInfoData cityInfo = AppData.getInstance().getCityInfo();
		// The money value is truncated to int, so a balance of 1234.9 gives a seek bar maximum of
		// 1234.
		int maxMoney = (int) cityInfo.getMoney().doubleValue();
		int maxCoin = cityInfo.getGold();
		
		SeekBar sb = (SeekBar) mainView.findViewById(R.id.alliance_donate_money_seek);
		EditText et = (EditText) mainView.findViewById(R.id.alliance_donate_money_text);
		bindSBAndET(sb, et, maxMoney);
		// The same two variables are reused for the gold pair, which gets its own, separate
		// listeners.
		sb = (SeekBar) mainView.findViewById(R.id.alliance_donate_coin_seek);
		et = (EditText) mainView.findViewById(R.id.alliance_donate_coin_text);
		bindSBAndET(sb, et, maxCoin);
		refreshAllianceDonateInfo(info);
		// 宝箱奖惩信息
		footerView = LayoutInflater.from(context).inflate(R.layout.alliance_donate_footer_view, null);
		TextView rewardInfo = (TextView) footerView.findViewById(R.id.alliance_donate_reward);
		// A positive lottery count selects the reward text; zero or a negative count selects the
		// no-reward text.
		rewardInfo.setText(info.getLottery() > 0 ? R.string.alliance_donate_has_reward : R.string.alliance_donate_no_reward);
		
		Button donateBtn = (Button) footerView.findViewById(R.id.alliance_donate);
		donateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Alliance", "Info",
						"Devote");
				EditText moneyText = (EditText) mainView.findViewById(R.id.alliance_donate_money_text);
				EditText goldText = (EditText) mainView.findViewById(R.id.alliance_donate_coin_text);

				int money = 0;
				int coin = 0;
				String strMoney = moneyText.getText().toString();
				String strCoin = goldText.getText().toString();
				// An empty field counts as 0, so leaving one amount blank still lets the other be
				// donated.
				if (!TextUtils.isEmpty(strMoney)) {
					money = Integer.parseInt(moneyText.getText().toString());
				}
				if (!TextUtils.isEmpty(strCoin)) {
					coin = Integer.parseInt(goldText.getText().toString());
				}

				// The request is sent if either amount is positive. For example, money 0 and gold
				// 5 sends (0, 5), while two blank fields show the please-donate alert instead.
				if (money <= 0 && coin <= 0) {
					DialogUtil.showConfrimAlertDlg(R.string.alliance_dialog_message_please_donate);
				} else {
					allianceDialog.getLogic().csDonateWithMoney(money, coin);
				}
			}
		});
	}
	
	/**
	 * Links a seek bar and a text field so that either one drives the other, with maxValue as the
	 * bar's upper bound.
	 */
	private void bindSBAndET ( final SeekBar sb, final EditText et, int maxValue ) {
		sb.setMax(maxValue);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags write to the text. The watcher's own setProgress calls therefore
				// do not echo back into the field.
				if (fromUser) {
					et.setText(String.valueOf(progress));
				}
			}
		});
		
		et.addTextChangedListener(new TextWatcher() {
			
			// Guards against re-entry, because clear() and append() fire this watcher again. The
			// nested calls still update the bar but skip rewriting the text.
			private boolean isModifyByCode = false;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String strNumber = s.toString();
				// Empty text, including the nested call fired by clear(), leaves the bar where it
				// is.
				if (strNumber.length() > 0) {
					try {
						int nNumber;
						try {
							nNumber = Integer.parseInt(strNumber);
						}
						catch ( NumberFormatException e ) {
							// A whole number outside int range clamps like any other out-of-range value.
							if (!strNumber.matches("-?\\d+")) {
								throw e;
							}
							// A negative overflow clamps to 0 and a positive one to the bar
							// maximum. For example, "99999999999" with a maximum of 500 becomes
							// 500.
							nNumber = strNumber.startsWith("-") ? 0 : sb.getMax();
						}
						// The seek bar clamps its progress to 0..max, so typing 700 with a maximum
						// of 500 sets the bar to 500.
						sb.setProgress(nNumber);
						if (!isModifyByCode) {
							isModifyByCode = true;
							s.clear();
							// The text is rewritten from the clamped progress, so 700 becomes
							// "500", "-3" becomes "0" and "007" becomes "7".
							s.append(String.valueOf(sb.getProgress()));
							isModifyByCode = false;
						}
					}
					catch ( NumberFormatException e ) {}
				}
			}
		});
	}
	
	@Override
	public View getMainView() {
		return mainView;
	}

	@Override
	public View getFooterView() {
		return footerView;
	}

	/**
	 * 初始化同盟捐献信息
	 */
	private void refreshAllianceDonateInfo(AllianceInfoData info) {
		
		TextView nextmoney = (TextView) mainView.findViewById(R.id.alliance_next_money);
		// Money and gold appear as the two getter values joined by a slash, so 300 and 1000 give
		// "300/1000".
		nextmoney.setText(info.getMoney() + "/" + info.getNmoney());

		TextView nextcoin = (TextView) mainView.findViewById(R.id.alliance_next_coin);
		nextcoin.setText(info.getGold() + "/" + info.getNgold());

		TextView nextwood = (TextView) mainView.findViewById(R.id.alliance_next_wood);
		// The four resource values each appear as a signed percentage, so 5 gives "+5%".
		nextwood.setText("+" + info.getNwood()+ "%");

		TextView nextstone = (TextView) mainView.findViewById(R.id.alliance_next_stone);
		nextstone.setText("+" + info.getNstone()+ "%");

		TextView nextiron = (TextView) mainView.findViewById(R.id.alliance_next_iron);
		nextiron.setText("+" + info.getNiron() + "%");

		TextView nextcrop = (TextView) mainView.findViewById(R.id.alliance_next_crop);
		nextcrop.setText("+" + info.getNcrop()+ "%");
	}

	/**
	 * Both lifecycle hooks are empty for this page.
	 */
	@Override
	public void onRemove() {
	}

	@Override
	public void onClose() {
	}
}
