/*
 * Shows a resource list dialog whose rows come from the server through GrowUpLogic. viewDidLoad
 * requests the resource info, and the logic replies by posting messages to GrowupHandler, which
 * stores the list for GrowupAdapter to render. A row button either opens the shop or saves the
 * row's type in mSelectedBuffType and requests a buff. When message 5301 arrives,
 * showGrowUpBuffDlg reads that saved type to open the bag dialog. The footer button opens the shop
 * on tab 1, and onClose calls the logic's removeEvent after the base close handling.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.buildings.BagDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.data.GrowupItemData;
import com.lorvorix.empire.logic.GrowUpLogic;

import java.util.List;

public class GrowUpDialog extends AbstractGoeDialog {

	public GrowUpDialog(Context context) {
		super(context);
	}

	private ListView mList;
	private View footer;
	private GrowupAdapter mGrowupAdapter;
	/**
	 * Rows supplied by message 5300; until then this is null, which getCount treats as an empty
	 * list.
	 */
	private List<GrowupItemData> growList;

	/**
	 * Row type of the last buff button pressed, kept until the 5301 reply so showGrowUpBuffDlg
	 * knows which buff to preselect.
	 */
	private int mSelectedBuffType;

	private GrowupHandler mHandler = new GrowupHandler();
	/**
	 * Field initializers run in declaration order, so mHandler already exists when it is handed to
	 * the logic here.
	 */
	private GrowUpLogic mLogic = new GrowUpLogic(mHandler);

	@Override
	protected void setMainArea(FrameLayout container) {

		mList = (ListView) LayoutInflater.from(mContext).inflate(
				R.layout.common_dialog_list_content, null);

		View headerView = LayoutInflater.from(mContext).inflate(
				R.layout.growup_list_content, null);
		// The header is added before setAdapter, since older ListView versions reject
		// addHeaderView once an adapter is set.
		mList.addHeaderView(headerView);

		mGrowupAdapter = new GrowupAdapter();

		container.addView(mList);

		mList.setAdapter(mGrowupAdapter);
	}

	@Override
	protected void viewDidLoad() {
		mLogic.csGrowResourceInfo();
	}

	@Override
	protected View getFooterView() {
		// The footer is inflated on the first call and the same view is returned afterwards.
		if (footer == null) {
			footer = LayoutInflater.from(mContext).inflate(
					R.layout.growup_list_footer, null);

			View button = footer.findViewById(R.id.growup_buy_res_btn);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoShop(1);
					//统计流量热图
					CloudAnalysisUitl.trackClickEventCheckFirst(
							"UI_CityView",
							"StatusBarDialog",
							"GoShopBtn");
				}
			});
		}

		return footer;
	}

	private void gotoShop(int shopIndex) {
		dismiss();
		ShopDialog shopDlg = new ShopDialog(
				GameContext.getActivityInstance());
		shopDlg.show();
		shopDlg.setCaller("FromResourceDialog");
		shopDlg.setCurrentTab(shopIndex);
	}

	@Override
	protected String getTitle() {
		return mContext.getString(R.string.resource);
	}

	private class GrowupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return growList != null ? growList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return growList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row's resource type doubles as its item id.
			return growList.get(position).getType();
		}

		public GrowupAdapter() {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View newView = convertView;
			if (convertView == null) {
				newView = LayoutInflater.from(mContext).inflate(
						R.layout.growup_list_item, parent, false);
			}
			bindView(position, newView);
			return newView;
		}

		private void bindView(int position, View view) {
			ImageView icon = (ImageView) view.findViewById(R.id.growup_type);
			TextView tGrowupTotal = (TextView) view
					.findViewById(R.id.growup_total);
			TextView tGrowupCapactity = (TextView) view
					.findViewById(R.id.growup_capacity);
			Button btnOp = (Button) view.findViewById(R.id.growup_op);
			// Recycled rows may have been hidden for types 5 or 6, so visibility is reset before
			// the type checks below.
			btnOp.setVisibility(View.VISIBLE);
			final GrowupItemData growpItem = (GrowupItemData) getItem(position);
			
			int iconRes = CommonUtil.getResTypeIcon(growpItem.getType());
			icon.setImageResource(iconRes);
			tGrowupTotal.setText(growpItem.getTotal());
			tGrowupCapactity.setText(growpItem.getCapacity());
			
			// Type 7 gets the buy-coin button, types 5 and 6 hide the button, and every other type
			// gets the buff button.
			if (7 == growpItem.getType()) {
				btnOp.setBackgroundResource(R.drawable.btn_buy_coin2x);
			} else if(5 == growpItem.getType()){
				btnOp.setVisibility(View.INVISIBLE);
			} else if(6 == growpItem.getType()){
				btnOp.setVisibility(View.INVISIBLE);
			} else {
				btnOp.setBackgroundResource(R.drawable.btn_res_buff);
			}
			
			// The listener is replaced on every bind so a recycled row acts on its current item;
			// type 7 opens shop tab 0, other types save the type and start a buff request.
			btnOp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(7 == growpItem.getType()){
						gotoShop(0);
					} else {
						mSelectedBuffType = growpItem.getType();
						mLogic.csGetBuff();
					}
				}
			});
		}
	}

	private class GrowupHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// resource info received
			case 5300:
				// The new list replaces the old one and the adapter is notified so the rows
				// redraw; the adapter is only built here if setMainArea has not yet created it.
				growList = (List<GrowupItemData>) msg.obj;
				if(mGrowupAdapter == null){
					mGrowupAdapter = new GrowupAdapter();
					mList.setAdapter(mGrowupAdapter);
				} else {
					mGrowupAdapter.notifyDataSetChanged();
				}
				break;
			// resource buff received
			case 5301:
				showGrowUpBuffDlg();
				break;
			default: break;
			}
		}
	}
	
	private void showGrowUpBuffDlg(){
		// This dialog is dismissed first, then the bag dialog is opened in mode 1 with the saved
		// row type converted to a buff type; any exception on the way is only logged.
		dismiss();
		try {
			BagDialog dlg = new BagDialog(mContext, 1);
			int nSelectedBuffType = CommonUtil.getBuffTypeByAssetsType(mSelectedBuffType);

			dlg.show();
			dlg.setSelectedBuffWithType(nSelectedBuffType);
		} catch (Exception e) {
			Log.e("AbstractGoeDialog", e.getMessage());
		}
	}

	@Override
	protected void onClose() {
		super.onClose();
		mLogic.removeEvent();
	}
}
