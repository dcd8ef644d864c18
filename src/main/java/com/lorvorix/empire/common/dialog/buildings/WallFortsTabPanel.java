/*
 * Shows the wall's four defence facilities as a list and lets the player train a chosen number of
 * each, either normally or by paying coins to finish sooner. The constructor loads soldier item
 * data, inflates a ListView, and adds a header that shows an intro and the built-versus-capacity
 * facility count. getView binds each row from parallel id arrays and keeps a per-row ItemDataCache
 * as the row view's tag, which the seek bar, the text field and the buttons all read and write.
 * Each row also registers an UpgradeOrProduceTickObserver with TickManager, which switches the row
 * between its idle and countdown layouts; on finish it refreshes the list and asks CityWallLogic
 * for new wall info. onRemove unregisters every cached observer.
 */
package com.lorvorix.empire.common.dialog.buildings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DateUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.UpgradeData;
import com.lorvorix.empire.data.xml.ItemData;
import com.lorvorix.empire.logic.CityWallLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WallFortsTabPanel {
	private static final String TAG = "cctextx";
	private static final boolean DBG = true;
	 /** 
     * 此2个变量功能相关，需要保证顺序一致
     */
    private int[] mProductIds = new int[] { 104, 105, 106, 107 };
    
    /**
     * Paired index by index with mProductIds: getView reads both arrays at the list position, so
     * position 1 gives product 105 and looks up soldier item key 5 in mItemDataMap.
     */
    private int[] mProductInforIds = new int[] { 4, 5, 6, 7 };
    
    /**
     * Used only in UpgradeOrProduceTickObserver.onFinish to request fresh wall info after a
     * countdown ends.
     */
    private CityWallLogic mLogic;
    
    /**
     * Facility names, indexed like mProductIds; getSoldierTextByType and the long-click toast both
     * look names up by that index.
     */
    private int[] mNameResIds = new int[] { R.string.facility_1, R.string.facility_2,
    										R.string.facility_3, R.string.facility_4 };
    
    private int[] mFacilityIcons = new int[] { R.drawable.facility1, R.drawable.facility2, 
    		R.drawable.facility3, R.drawable.facility4 };
    
    /**
     * Troop type each facility resists, in the same index order; only the long-click toast reads
     * it.
     */
    private int[] mResistTroopTypeStringIds = new int[] { R.string.soldier_1, R.string.soldier_2,
			R.string.soldier_3, R.string.soldier_4 };
    
    private Context context;
    
    /**
     * Used only to find the dialog's root header view, whose height is passed to the info popup.
     */
    private Dialog mParentDialog;
    
    /**
     * Assigned while the list header is built; refresh and refreshlistUI check it for null before
     * rewriting the tips.
     */
    private TextView headerTipsView;
    /**
     * Points at the count view of the most recently opened popup and is replaced each time
     * showPopTrainInfo runs.
     */
    private TextView countText;
    private MyListAdapter mAdapter;
    /**
     * Maps a product id to the latest observer made for it. Each observer adds itself in its
     * constructor, getView removes an entry when it recycles a row, and onRemove unregisters every
     * entry left in the map from TickManager.
     */
    private Map<Integer, TickManager.TickObserver> observerCache;
    ListView mainList;
    /**
     * Soldier item data keyed by the ids in mProductInforIds. It is loaded once in the
     * constructor, so later changes in AppData show up only if the map holds the same objects.
     */
    private Map<Integer, ItemData> mItemDataMap;
    /**
     * Not filled here; refreshlistUI only zeroes the counts of its entries when it is non-null.
     */
    private ArrayList<ItemDataCache> cacheList;
    
    /**
     * Construction order matters: the item map is loaded first, and the header is built before the
     * adapter is set, so headerTipsView exists when the first refresh runs.
     */
    public WallFortsTabPanel(Context context, CityWallLogic logic, Dialog parentDlg) {
    	this.context = context;
    	mLogic = logic;
    	mParentDialog = parentDlg;
    	observerCache = new HashMap<Integer, TickManager.TickObserver>();
    	mItemDataMap = getItemDataList();
        mainList = (ListView)LayoutInflater.from(context).inflate(R.layout.common_dialog_list_content, null);
        
        // Building the header also assigns headerTipsView and fills in the tips text straight
        // away.
        View headerView = getCustomizedListHeaderView();
        if (headerView != null || null != headerView) {
            if (null == headerView) {
                headerView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);
                TextView text1 = (TextView)headerView.findViewById(android.R.id.text1);
                text1.setText(null);
                text1.setTextAppearance(context, R.style.DialogTextH1);
            }
            mainList.addHeaderView(headerView);
        }
        
        mAdapter = new MyListAdapter(context);
        mainList.setAdapter(mAdapter);
    }
    
    /**
     * Rebuilds the header text and then rebinds every row. Each rebind makes a new ItemDataCache,
     * so counts the player has typed go back to 0.
     */
    public void refresh() {
    	if (headerTipsView != null) {
              setHeaderTips();
        }
    	mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Protected hook. It returns the soldier map from the shared ItemList, and getView expects
     * that map to hold the keys in mProductInforIds.
     */
    protected Map<Integer, ItemData> getItemDataList() {
        return AppData.getInstance().getItemList().getSoldiers();
    }
    
    /**
     * Same as refresh, plus it zeroes the produceCount of any cacheList entries. It is called from
     * onFinish once a countdown ends.
     */
    private void refreshlistUI() {
        if (headerTipsView != null) {
            setHeaderTips();
        }
        mAdapter.notifyDataSetChanged();
        
        if (null != cacheList) {
            for (ItemDataCache cache : cacheList) {
                cache.produceCount = 0;
            }
        }
    }
    
    /**
     * Builds the header from basic_res_list_header with its background removed. A click on the top
     * layout opens the facility-count popup.
     */
    protected View getCustomizedListHeaderView() {
        final View header = LayoutInflater.from(context).inflate(R.layout.basic_res_list_header, null);
        final View top_layout = header.findViewById(R.id.top_layout);
        top_layout.setBackgroundDrawable(null);
        
        headerTipsView = (TextView)header.findViewById(R.id.discription);
        setHeaderTips();
        
        top_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopTrainInfo(top_layout);
            }
        });
        
        return header;
    }
    
    /**
     * Reads the city wall level and takes that level's citywall item to get the capacity. For
     * example, 12 facilities built with capacity 40 gives a second line of the facility text
     * followed by "12/40".
     */
    private void setHeaderTips() {
    	final int level = AppData.getInstance().getCityInfo().getCitywall();
    	final ItemData data = AppData.getInstance().getItemList().getCitywalls().get(level);
    	final String line1 = CommonUtil.getStringName(R.string.wall_fort_intruduction);
    	final String facility_count_proportion_text = CommonUtil.getStringName(R.string.facility_count_proportion_text);
    	final String line2 = 
    		new StringBuilder(String.valueOf(facility_count_proportion_text))
    			.append(AppData.getInstance().getCityInfo().getFacilityCount()).append("/")
    			.append(data.getCapacity()).toString();
    	headerTipsView.setText(
    			new StringBuilder(String.valueOf(line1))
    			.append("\n")
    			.append(line2)
    			.toString());
    	// The text holds a newline, so single-line mode is turned off to show both lines.
    	headerTipsView.setSingleLine(false);
    }
    
    /**
     * Shows the same built/capacity figure as the header, in a popup anchored to the header's top
     * layout.
     */
    private void showPopTrainInfo(final View parent) {
        final View descriptionPopView = LayoutInflater.from(context).inflate(R.layout.list_header_forts_pop, null);
        
        final int level = AppData.getInstance().getCityInfo().getCitywall();
    	final ItemData data = AppData.getInstance().getItemList().getCitywalls().get(level);
    	countText = (TextView) descriptionPopView.findViewById(R.id.facility_count_proportion);
    
    	countText.setText(new StringBuilder(String.valueOf(AppData.getInstance().getCityInfo().getFacilityCount()))
    			.append("/")
    			.append(data.getCapacity())
    			.toString());
        
        final View topHeadView = mParentDialog.findViewById(R.id.dialog_root_header_layout);
        
        // The parent dialog's header height is passed along with the anchor and the popup content.
        DialogUtil.showResInfoPop(parent, descriptionPopView, topHeadView.getHeight());
    }
    
    private boolean checkWallLvMax(final View mRootView) {
    	boolean result = false;
        if (null != mRootView) {
            final EditText upgradeAmount = (EditText) mRootView.findViewById(R.id.product_count_text);
            final SeekBar seek = (SeekBar) mRootView.findViewById(R.id.seek);
            final String text = upgradeAmount.getText().toString();
            final int canDoMax = FormulaUtil.getCanDoWallFortsMax();
            // Empty text returns false. An amount above the cap
            // clamps the text and the seek bar to the cap and shows error dialog 70. The method
            // returns true only when the amount is within the cap, and false when mRootView is
            // null.
            if (TextUtils.isEmpty(text)) {
                return false;
            }
            // Example: text "30" against a cap of 25 rewrites the field and the seek bar to 25 and
            // returns false, so the upgrade button does not start training on that click.
            if (Integer.valueOf(text) > canDoMax) {
                upgradeAmount.setText(String.valueOf(canDoMax));
                seek.setMax(canDoMax);
                seek.setProgress(canDoMax);
                DialogUtil.showErrorMessageDialog(70);
            } else {
            	result = true;
            }
        }
        return result;
    }
    
    /**
     * One instance per row, holding that row's root view. It finds the count field, the cache and
     * the buttons from that view on every change.
     */
    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        private View mRootView;
        
        public SeekBarChangeListener(final View rootView) {
            mRootView = rootView;
        }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            final EditText text = (EditText) mRootView.findViewById(R.id.product_count_text);
            // Writing the text fires the row's TextWatcher, which also recomputes cache.time and
            // the enabled state of both buttons.
            text.setText(String.valueOf(progress));
            final ItemDataCache cache = (ItemDataCache) mRootView.getTag();
            // The cache comes from the row tag set in getView, so the tag has to be in place
            // before the seek bar can report changes.
            cache.produceCount = progress;
            
            final Button upgrade = (Button) mRootView.findViewById(R.id.upgrade);
            final Button button = (Button) mRootView.findViewById(R.id.fast_upgrade);
            
            // A count of zero disables normal training.
            upgrade.setEnabled(progress > 0);
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
    
    /**
     * One listener per row serves both the train and the speed buttons, telling them apart by view
     * id. The Integer tag on each button is the product id and is kept in mBuildingId for logging.
     */
    private class GoeDialogBtnClickListener implements View.OnClickListener {
    	private int mBuildingId;
    	private View mRootView;
    	
    	public GoeDialogBtnClickListener(final View root) {
    		mRootView = root;
    	}
    	
        @Override
        public void onClick(final View v) {
            final Object obj = v.getTag();
            if (v.getId() == R.id.upgrade) {
        		if (null != obj && obj instanceof Integer) {
        			mBuildingId = (Integer) obj;
        		}

        		// Training is sent only when the typed amount is non-empty and not above the
        		// wall-forts cap.
        		if (checkWallLvMax(mRootView)) {
        			doUpgrade();
        		}
            	
            } else if (v.getId() == R.id.fast_upgrade) {
        		if (null != obj && obj instanceof Integer) {
        			mBuildingId = (Integer) obj;
        		}
        		
    			final ItemDataCache cache = (ItemDataCache) mRootView.getTag();
    			// The coin cost comes from the seconds left on the running tick for this product.
    			final int time = TickManager.getInstance().getFinishSeconds(cache.productId);
    			final int gold = FormulaUtil.updatedCoin(time);
                final int lackCoin = gold - AppData.getInstance().getCityInfo().getGold();
                // Example: a cost of 30 coins with 20 in the city gives lackCoin 10, and the
                // lack-of-coin dialog opens instead of speeding up.
                if (lackCoin > 0) {
                    // isProduceEnable returns true, so the tag passed here is "SpeedTrain".
                    DialogUtil.showLackCoinDialog(lackCoin, isProduceEnable() ? "SpeedTrain" : "SpeedUpgrade4Build");
                } else {
                    doFastUpgrade();
                }
            }
        }
        
        private boolean checkWhetherExceedMax(int count) {
            return (!FormulaUtil.checkSoldierMax(count));
        }
        
        /**
         * Sends a training request for the cached product and count, and records a click event
         * under the product's type name.
         */
        private void doUpgrade() {
            final ItemDataCache cache = (ItemDataCache) mRootView.getTag();
            if (isProduceEnable()) {
                DebugLog.i(TAG, "begin to produce : building id = " + mBuildingId + ", produce count = " + cache.produceCount);
                TickManager.getInstance().getGameDataLogic().csTraining(cache.productId, cache.produceCount);
                CloudAnalysisUitl.trackClickEvent("UI_CityView", "Wall", "Facility", "Training", FormulaUtil.getTypeName(cache.productId));
            } else {
                Log.d(TAG, "begin to upgrade : building id = " + mBuildingId);
                TickManager.getInstance().getGameDataLogic().csUpgrade(cache.productId);
            }
        }
        
        /**
         * Sends a paid speed-up. fastType is 1 for training and 0 for the upgrade branch.
         */
        private void doFastUpgrade() {
            final ItemDataCache cache = (ItemDataCache) mRootView.getTag();
            final int time = cache.time;
            // If a tick is already running, the price uses its remaining seconds. Otherwise it
            // uses cache.time, which the TextWatcher sets to base time times count: a 12-second
            // base with a count of 5 prices 60 seconds.
            final int useCoin = TickManager.getInstance().isExistTick(cache.productId) ? 
            				FormulaUtil.updatedCoin(TickManager.getInstance().getFinishSeconds(cache.productId)) :
            				FormulaUtil.updatedCoin(time);
            if (isProduceEnable()) {
                int fastType = 1;
                TickManager.getInstance().getGameDataLogic().csSpeedTraining(fastType, cache.productId, useCoin, cache.produceCount);
                CloudAnalysisUitl
                        .trackClickEvent("UI_CityView", "Wall", "Facility", "Speed", FormulaUtil.getTypeName(cache.productId));
            } else {
                int fastType = 0;
                TickManager.getInstance().getGameDataLogic().csSpeedUpgrade(fastType, cache.productId, useCoin);
            }
        }
    }
    
    protected int getItemIcon(int position) {
        // Masking with 3 keeps the index within the four icons: position 5 maps to icon index 1.
        return mFacilityIcons[position & 3];
    }
    
    /**
     * Returns true unconditionally, so every caller takes its training branch and the count
     * controls are shown.
     */
    private boolean isProduceEnable() {
        return true;
    }
    
    /**
     * Per-row state kept as the row view's tag. productId is from mProductIds, produceCount is the
     * amount chosen, and time is the base seconds times that amount.
     */
    private class ItemDataCache {
        public int index;
        public int productId;
        public int level;
        public int produceCount;
        public int time;
    }
    
    /**
     * Adapter over the four facilities. Every getView rebinds the row from scratch and swaps its
     * tick observer and text watcher.
     */
    private class MyListAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Remembers the view last bound at position 0 and hands it out through getFirstItemView.
         */
        private View firstItemView;
        
        public MyListAdapter(Context context) {
            this.mContext = context;
        }
        
    	@Override
        public int getCount() {
        	// The row count follows mProductIds, which is 4 here.
        	return null != mProductIds ? mProductIds.length : 4;
        }
        
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }
        
        @Override
        public Object getItem(int position) {
            return position;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        public View getFirstItemView() {
            return firstItemView;
        }
        
        /**
         * Adds up the running tick counts of all four facility product ids. It is used to lower
         * the seek bar cap by what is already in training.
         */
        private int getTrainingCount() {
            return TickManager.getInstance().getCountByType(104) + 
            		TickManager.getInstance().getCountByType(105) + 
            		TickManager.getInstance().getCountByType(106) + 
            		TickManager.getInstance().getCountByType(107);
        }
        
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A new cache is made on every bind, so produceCount starts at 0 and bindItemView
            // resets the seek bar and the text to 0.
            final ItemDataCache cache = new ItemDataCache();
            final View newView;
            ItemData itemData = null;
            if (convertView == null) {
                newView = LayoutInflater.from(mContext).inflate(R.layout.barracks_list_item_content, parent, false);
            } else {
                newView = convertView;
            }
            
            if (0 == position) {
                // Updated on every bind of position 0, so it can point at a recycled view.
                firstItemView = newView;
            }
            int productId = -1;
            if (mProductIds != null) {
                // Guards the parallel-array lookup: a position past the product list throws
                // instead of reading a wrong index.
                if (position > (mProductIds.length - 1)) {
                    throw new IllegalArgumentException("product count is different with list item's count. position=" + position + " products count=" + mProductIds.length);
                }
                productId = mProductIds[position];
            }
            cache.index = position;
            cache.productId = productId;
            if (null != mItemDataMap && !mItemDataMap.isEmpty()) {
                int soldierKey = mProductInforIds[position];
                if (!mItemDataMap.containsKey(soldierKey)) {
                    // If the data map has no item for this facility, the view is returned unbound,
                    // without a tag or listeners.
                    return newView;
                }
                itemData = mItemDataMap.get(soldierKey);
                newView.setTag(cache);
                cache.time = itemData.getTime();
            }
            final int fBaseTime = itemData.getTime();
            final GoeDialogBtnClickListener listener = new GoeDialogBtnClickListener(newView);
            final TextView upgradeAmount = (TextView)newView.findViewById(R.id.upgrade_amount);
            final View upgradeStatusLayout = newView.findViewById(R.id.upgrade_status_layout);
            upgradeStatusLayout.setVisibility(View.GONE);
            
            // A recycled row still carries the observer of its previous bind on the status layout.
            // That observer is cleared and unregistered before a new one is attached, so ticks
            // stop updating this row's views through it.
            Object oldObserver = upgradeStatusLayout.getTag();
            if (null != oldObserver) {
            	((UpgradeOrProduceTickObserver)oldObserver).reset();
                TickManager.getInstance().unregisterObserver((UpgradeOrProduceTickObserver)oldObserver);
                observerCache.remove(productId);
            }
            
            final ProgressBar countDownProgressBar = (ProgressBar) newView.findViewById(R.id.upgrade_countdown_bg);
            final View resLayout = newView.findViewById(R.id.res_layout);
            final Button upgradeBtn = (Button) newView.findViewById(R.id.upgrade);
            final Button fastUpgrade = (Button) newView.findViewById(R.id.fast_upgrade);
            upgradeBtn.setTag(productId);
            upgradeBtn.setOnClickListener(listener);
            
            // A running tick for this product shows the countdown layout and the amount. Otherwise
            // the resource costs and the train button are shown, and the speed button is hidden
            // until onTick shows it again.
            if (TickManager.getInstance().isExistTick(productId)) {
            	resLayout.setVisibility(View.GONE);
                countDownProgressBar.setMax(100);
                countDownProgressBar.setProgress(0);
                
                upgradeBtn.setVisibility(View.GONE);
                upgradeStatusLayout.setVisibility(View.VISIBLE);
                upgradeAmount.setVisibility(View.VISIBLE);
            } else {
            	resLayout.setVisibility(View.VISIBLE);
            	upgradeStatusLayout.setVisibility(View.GONE);
                upgradeBtn.setVisibility(View.VISIBLE);
                upgradeAmount.setVisibility(View.GONE);
                
                fastUpgrade.setVisibility(View.GONE);
            }
            
            fastUpgrade.setOnClickListener(listener);
            fastUpgrade.setTag(productId);
            
            upgradeBtn.setBackgroundResource(R.drawable.ui_btn_train);
            fastUpgrade.setBackgroundResource(R.drawable.ui_btn_fast_train);
            // The constructor also stores the observer in observerCache under productId, replacing
            // the entry for that id.
            final UpgradeOrProduceTickObserver ob = new UpgradeOrProduceTickObserver(productId);
            final TextView time = (TextView) newView.findViewById(R.id.time_text);
            ob.setCountDownTimeText(time);
            ob.setUpgradeBtn(upgradeBtn);
            ob.setFastUpgradeBtn(fastUpgrade);
            ob.setUpgradeLayout(upgradeStatusLayout);
            ob.setAmountView(upgradeAmount);
            ob.setCountDownProgressBar(countDownProgressBar);
            ob.setResLayout(resLayout);
            
            TickManager.getInstance().registerObserver(ob, productId);
            // Stored on the status layout so the next bind of this view can find it and unregister
            // it.
            upgradeStatusLayout.setTag(ob);
            final View countControlLayout = newView.findViewById(R.id.product_count_layout);
            if (isProduceEnable()) {
                countControlLayout.setVisibility(View.VISIBLE);
                
                final SeekBar seekbar = (SeekBar) newView.findViewById(R.id.seek);
                ob.setSeekBar(seekbar);
                // The product id minus 100 gives the type passed to canDoSoldierCount: 105 becomes
                // 5.
                int maxCount = getSeekBarMax(productId - 100);
                if (maxCount == 0) {
                	// If that reports 0, the cap is the wall-forts maximum minus the facilities
                	// already in training: a maximum of 50 with 8 training gives 42.
                	maxCount = FormulaUtil.getCanDoWallFortsMax() - getTrainingCount();
                }
                seekbar.setMax(maxCount);
                final SeekBarChangeListener ls = new SeekBarChangeListener(newView);
                seekbar.setOnSeekBarChangeListener(ls);
                
                final EditText seekbarText = (EditText) newView.findViewById(R.id.product_count_text);
                ob.setSoldierCountText(seekbarText);
                // The previous watcher is kept under a view-id tag and removed first. Otherwise
                // watchers from earlier binds would pile up on the recycled field and keep writing
                // to old caches.
                final Object oldWatcher = seekbarText.getTag(R.id.product_count_text);
                if (oldWatcher instanceof TextWatcher) {
                    seekbarText.removeTextChangedListener((TextWatcher) oldWatcher);
                }
                final TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!TextUtils.isEmpty(s)) {
                            cache.produceCount = Integer.parseInt(s.toString());
                            // Example: a base time of 12 seconds and a count of 5 give cache.time
                            // 60, which the speed-up price uses when no tick is running.
                            cache.time = fBaseTime * cache.produceCount;
                            upgradeBtn.setEnabled(cache.produceCount > 0);
                            
                            // While a tick runs, the speed button stays usable whatever the count,
                            // since it then pays to finish the running tick.
                            if (TickManager.getInstance().isExistTick(cache.productId)) {
                                fastUpgrade.setEnabled(true);
                            } else {
                                fastUpgrade.setEnabled(cache.produceCount > 0);
                            }
                        }
                    }
                };
                seekbarText.addTextChangedListener(watcher);
                seekbarText.setTag(R.id.product_count_text, watcher);
            } else {
                countControlLayout.setVisibility(View.GONE);
            }
            
            bindItemView(position, newView, itemData);
            return newView;
        }
        
        /**
         * Fills the static parts of a row from the item data and sets the count controls from the
         * row cache.
         */
        private void bindItemView(final int position, final View view, final ItemData item) {
            final ItemDataCache cache = (ItemDataCache) view.getTag();
            final ImageView itemIcon = (ImageView) view.findViewById(R.id.item_icon);
            
            final TextView buildingIndex = (TextView) view.findViewById(R.id.number);
            final TextView wood = (TextView)view.findViewById(R.id.wood_text);
            final TextView stone = (TextView)view.findViewById(R.id.stone_text);
            final TextView iron = (TextView)view.findViewById(R.id.iron_text);
            final TextView crop = (TextView)view.findViewById(R.id.crop_text);
            final TextView person = (TextView)view.findViewById(R.id.person_text);
            final int needPerson = 0;
            person.setVisibility(View.GONE);
            final TextView time = (TextView)view.findViewById(R.id.time_text);
            final SeekBar seekbar = (SeekBar) view.findViewById(R.id.seek);
            final EditText seekbarText = (EditText) view.findViewById(R.id.product_count_text);
            final Button upgrade = (Button) view.findViewById(R.id.upgrade);
            final Button button = (Button) view.findViewById(R.id.fast_upgrade);
            final View tmp = view.findViewById(R.id.item_left_layout);
            
            itemIcon.setImageDrawable(mContext.getResources().getDrawable(getItemIcon(position)));
        
            // Each resource cost turns red when it is above the city's current stock; otherwise it
            // gets the normal dialog style.
            if (item.getWood() > AppData.getInstance().getCityInfo().getWood()) {
                wood.setTextColor(Color.RED);
            } else {
                wood.setTextAppearance(mContext, R.style.DialogTextH2_5);
            }
            wood.setText(String.valueOf(item.getWood()));
            if (item.getStone() > AppData.getInstance().getCityInfo().getStone()) {
                stone.setTextColor(Color.RED);
            } else {
                stone.setTextAppearance(mContext, R.style.DialogTextH2_5);
            }
            stone.setText(String.valueOf(item.getStone()));
            if (item.getIntiron() > AppData.getInstance().getCityInfo().getIron()) {
                iron.setTextColor(Color.RED);
            } else {
                iron.setTextAppearance(mContext, R.style.DialogTextH2_5);
            }
            iron.setText(String.valueOf(item.getIntiron()));
            if (item.getCrop() > AppData.getInstance().getCityInfo().getCrop()) {
                crop.setTextColor(Color.RED);
            } else {
                crop.setTextAppearance(mContext, R.style.DialogTextH2_5);
            }
            crop.setText(String.valueOf(item.getCrop()));
            
            if (needPerson > AppData.getInstance().getCityInfo().getFreePerson()) {
                person.setTextColor(Color.RED);
            } else {
                person.setTextAppearance(mContext, R.style.DialogTextH2_5);
            }
            person.setText(String.valueOf(needPerson));
            
            // The item time is in seconds, so it is multiplied by 1000 before formatting as
            // milliseconds.
            time.setText(DateUtil.changeMillisToTime(item.getTime() * 1000));
            seekbar.setProgress(cache.produceCount);
            seekbarText.setText(String.valueOf(cache.produceCount));
            AppData.getInstance().getCityInfo().getInfantryNum();
           // The number shown by the icon is the built count of this facility from
           // FormulaUtil.getFacilityCount.
           int soidlerCount = FormulaUtil.getFacilityCount(cache.productId);
            buildingIndex.setText(String.valueOf(soidlerCount));
            upgrade.setEnabled(cache.produceCount > 0);
            if (TickManager.getInstance().isExistTick(cache.productId)) {
                // INVISIBLE hides the seek bar during a tick but keeps its space in the layout;
                // the text field is disabled instead of hidden.
                seekbar.setVisibility(View.INVISIBLE);
                seekbarText.setEnabled(false);
            } else {
                seekbar.setVisibility(View.VISIBLE);
                seekbarText.setEnabled(true);
            }
            seekbarText.setText(String.valueOf(cache.produceCount));
            
            // The position is kept as the tag so the long-click handler can find the facility's
            // name and resisted troop.
            tmp.setTag(position);
            tmp.setOnLongClickListener(myLongClickListener);
        }
        
        /**
         * Passes the type straight to FormulaUtil.canDoSoldierCount; getView falls back to another
         * cap when this returns 0.
         */
        private int getSeekBarMax(final int type) {
            return FormulaUtil.canDoSoldierCount(type);
        }
        
    }
    
    /**
     * TickManager callbacks for one row. onStart switches the row to its countdown layout, onTick
     * updates the amount, the coin price and the progress, and onFinish restores the idle layout
     * and reloads data.
     */
    public class UpgradeOrProduceTickObserver implements TickManager.TickObserver {
        private ProgressBar countDownProgressBar;
        private View upgradeBtn;
        private Button fastUpgradeBtn;
        private TextView amountView;
        private View upgradeLayout;
        private TextView countDownTimeText;
        private SeekBar seekBar;
        private EditText soldierCountText;
        private View resLayout;
        /**
         * The product id this observer watches. reset sets it to -1.
         */
        private int type = 0;
        /**
         * Tick details fetched lazily on the first onTick. Its time, in seconds, is the full
         * length used for the progress bar.
         */
        private UpgradeData upgradeData;
        
        public UpgradeOrProduceTickObserver(int id) {
            type = id;
            observerCache.put(id, this);
        }
        
        /**
         * Clears the type, the tick data and the view references so a row view that has been
         * rebound is no longer changed through this observer.
         */
        public void reset() {
            type = -1;
            upgradeData = null;
            upgradeBtn = null;
            fastUpgradeBtn = null;
            upgradeLayout = null;
            countDownProgressBar = null;
            seekBar = null;
            soldierCountText = null;
            amountView = null;
            countDownProgressBar = null;
            resLayout = null;
            
        }
        
        public void setAmountView(TextView amountView) {
            this.amountView = amountView;
        }
        
        public void setUpgradeBtn(View upgradeBtn) {
            this.upgradeBtn = upgradeBtn;
        }
        
        public void setFastUpgradeBtn(Button fastUpgradeBtn) {
            this.fastUpgradeBtn = fastUpgradeBtn;
        }
        
        public void setUpgradeLayout(View upgradeLayout) {
            this.upgradeLayout = upgradeLayout;
        }
        
        public void setCountDownTimeText(TextView countDownTimeText) {
            this.countDownTimeText = countDownTimeText;
        }
        
        public void setSeekBar(SeekBar view) {
            this.seekBar = view;
        }
        
        public void setSoldierCountText(EditText view) {
            this.soldierCountText = view;
        }
        
        public void setCountDownProgressBar(ProgressBar countDownProgressBar) {
            this.countDownProgressBar = countDownProgressBar;
        }
        
        public void setResLayout(View resLayout) {
            this.resLayout = resLayout;
        }
        
        /**
         * Each view is null-checked, so a reset observer only refreshes the list and requests wall
         * info.
         */
        @Override
        public void onFinish() {
            if (upgradeBtn != null) {
                upgradeBtn.setVisibility(View.VISIBLE);
                upgradeBtn.setEnabled(true);
            }
            if (fastUpgradeBtn != null) {
                fastUpgradeBtn.setVisibility(View.GONE);
            }
            if (upgradeLayout != null) {
                upgradeLayout.setVisibility(View.GONE);
            }
            if (amountView != null) {
                amountView.setVisibility(View.GONE);
            }
            if (resLayout != null) {
                resLayout.setVisibility(View.VISIBLE);
            }
            if (seekBar != null && seekBar.getVisibility() == View.INVISIBLE) {
                seekBar.setVisibility(View.VISIBLE);
            }
            if (soldierCountText != null) {
                soldierCountText.setVisibility(View.VISIBLE);
            }
            // Rebuilds the header and the rows, then asks CityWallLogic for updated wall data from
            // the server logic.
            refreshlistUI();
            mLogic.csCityWallInfo();
        }
        
        @Override
        public void onTick(long millisUntilFinished) {
            // Until TickManager has tip data for this type the tick is ignored, since the progress
            // calculation below divides by its time.
            if (upgradeData == null) {
                upgradeData = TickManager.getInstance().getTipData(type);
                if (upgradeData == null) {
                    return;
                }
            }
            if (amountView != null) {
                int count = TickManager.getInstance().getCountByType(type);
                // getSoldierTextByType gives the facility name for the type; an unknown type such
                // as -1 gives "null".
                String amountStr = CommonUtil.getStringName(R.string.soldier_building_amount, getSoldierTextByType(type), count);
                amountView.setText(amountStr);
                if (count > 0 && amountView.getVisibility() == View.GONE) {
                    amountView.setVisibility(View.VISIBLE);
                }
            }
            if (upgradeBtn.getVisibility() == View.VISIBLE) {
                upgradeBtn.setVisibility(View.GONE);
            }
            if (resLayout != null) {
                resLayout.setVisibility(View.GONE);
            }
            if (upgradeLayout.getVisibility() == View.GONE) {
                upgradeLayout.setVisibility(View.VISIBLE);
            }
            if (fastUpgradeBtn.getVisibility() == View.GONE) {
                fastUpgradeBtn.setVisibility(View.VISIBLE);
            }
            
            // The remaining milliseconds are cut down to whole seconds before pricing: 15999 ms is
            // priced as 15 seconds.
            int gold = FormulaUtil.updatedCoin((int) (millisUntilFinished / 1000L));
            fastUpgradeBtn.setText(String.valueOf(gold));
            
            countDownTimeText.setText(DateUtil.changeMillisToTime(millisUntilFinished));
            // Example: a bar max of 100, a tick time of 60 seconds and 15000 ms left give 25, so
            // the progress is set to 75.
            int nowProgress = (int) (1.0 * millisUntilFinished * countDownProgressBar.getMax() / upgradeData.getTime() / 1000.0);
            countDownProgressBar.setProgress(countDownProgressBar.getMax() - nowProgress);
        }
        
        @Override
        public void onStart(int time) {
            if (upgradeBtn != null) {
                upgradeBtn.setVisibility(View.GONE);
            }
            if (upgradeLayout != null) {
                upgradeLayout.setVisibility(View.VISIBLE);
            }
            if (seekBar != null && seekBar.getVisibility() == View.VISIBLE) {
                seekBar.setVisibility(View.INVISIBLE);
            }
            if (resLayout != null) {
                resLayout.setVisibility(View.GONE);
            }
            if (soldierCountText != null && soldierCountText.getVisibility() == View.VISIBLE) {
                soldierCountText.setVisibility(View.GONE);
            }
            
        }
        
    }
    
    private View.OnLongClickListener myLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The tag is the row position from bindItemView, used to index both the name and the
            // resisted-troop arrays.
            String facilityName = context.getString(mNameResIds[((Integer) v.getTag()).intValue()]);
            String resistSoldier = context.getString(mResistTroopTypeStringIds[((Integer) v.getTag()).intValue()]);
            String resistInfo = context.getString(R.string.facility_resist_to, facilityName, resistSoldier);
            Toast.makeText(context, resistInfo, Toast.LENGTH_LONG).show();
			CloudAnalysisUitl.trackClickEvent("UI_CityView", "Wall", "Facility", "Tips", facilityName);
            // Returning false leaves the long click unconsumed.
            return false;
        }
    };
    
    /**
     * Linear search of mProductIds for the type. It returns the matching facility name, or the
     * literal text "null" when no id matches.
     */
    private String getSoldierTextByType(final int type) {
    	String str = null;
        for (int i = 0; i < mProductIds.length; i++) {
            if (mProductIds[i] == type) {
                str = context.getString(mNameResIds[i]);
                break;
            }
        }
        if (null == str) {
        	str = "null";
        }
        return str;
    }
    
   
    /**
     * The ListView built in the constructor, for the owning dialog to place in its tab.
     */
    public View getMainView() {
    	return mainList;
    }
    
    
    /**
     * Unregisters each observer still in observerCache from TickManager. The map itself is left
     * unchanged.
     */
    public void onRemove() {
        if (null != observerCache) {
            Set<Integer> set = observerCache.keySet();
            Iterator<Integer> it = set.iterator();
            while (it.hasNext()) {
                int key = it.next();
                TickManager.TickObserver ob = observerCache.get(key);
                TickManager.getInstance().unregisterObserver(ob);
            }
        }
    }
}
