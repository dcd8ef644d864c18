/*
 * Builds the content views for the small info boards that pop up beside a tapped view: gem
 * details, event entries, soldier stats, bag items, hero cards, rewards, tips, the chat language
 * switch and hero sharing. Each public method inflates a layout (or builds one in code) with the
 * activity held by GameContext. It fills the fields from the passed data or from the data helper
 * classes, then hands the view to a new ItemInfoLayer through showItemInfoBoard, sometimes with a
 * style number. Several methods also report the tap to CloudAnalysisUitl. The class keeps no
 * state, so every call builds a fresh view and board.
 */
package com.lorvorix.empire.common.view.items;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.tools.HeroRecruitDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.NotificationCenter;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.util.AccountStorage;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.util.FormulaUtil;
import com.lorvorix.empire.common.view.EventEntryView;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.BagDataHelper;
import com.lorvorix.empire.data.EventConfigData;
import com.lorvorix.empire.data.EventConfigDataHelper;
import com.lorvorix.empire.data.GemItemData;
import com.lorvorix.empire.data.GemItemDataHelper;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.data.xml.ItemData;

import java.util.List;
import java.util.Map;

/**
 * Static entry points only; nothing is cached between calls, so a second call shows a second,
 * independent board.
 */
public class ItemInfoLayerHelper {
	
	/**
	 * Returns without showing anything when the anchor view or the gem is null; otherwise exactly
	 * one of two fill paths runs before the board is shown.
	 */
	public static void showGemInfo(View target, GemItemData data) {
		if(target == null || data == null){
			return;
		}
		
		View view = LayoutInflater.from(GameContext.getActivityInstance()).inflate(R.layout.gem_desc_content, null);
		TextView gemName = (TextView) view.findViewById(R.id.gem_name);
		RatingBar gemStar = (RatingBar) view.findViewById(R.id.gem_star);
		TextView gemDesc1 = (TextView) view.findViewById(R.id.gem_desc_1);
		TextView gemDesc2 = (TextView) view.findViewById(R.id.gem_desc_2);
		final TextView gemHero = (TextView) view.findViewById(R.id.gem_hero);
		final TextView gemLevel = (TextView) view.findViewById(R.id.gem_level);
		// type 103 is the experience gem
		if (data.getType() == 103) {
			// The experience gem gets fixed texts and a full five-star rating instead of helper
			// lookups, because its values do not depend on the gem's own fields.
			gemName.setText(R.string.PACK_TYPE_EXP_GEM);
			gemDesc1.setText("Exp +1200");
			gemDesc2.setText(R.string.PACK_TYPE_EXP_GEM_DESC);
			gemStar.setRating(5);
			gemLevel.setText("Lv.1 1200/1200");
			// Only the experience gem removes the hero row from the layout; other gems keep the
			// row and may show it empty.
			gemHero.setVisibility(View.GONE);
		} else {
			gemName.setText(GemItemDataHelper.getGemName(data.getType(), data.getStar()));
			gemStar.setRating((float)data.getStar());
			gemDesc1.setText(GemItemDataHelper.getGemDescript1(data.getType(), data.getValue()));
			gemDesc2.setText(GemItemDataHelper.getGemDescript2(data.getType(), data.getItemid()));
			// A hero id of zero or below means the gem is not bound to a hero, so the row stays in
			// place with blank text.
			if (data.getHeroid() > 0) {
				gemHero.setText(GemItemDataHelper.getGemHeroName(data.getHeroid()));
			} else {
				gemHero.setText("");
			}
			
			gemLevel.setText(GemItemDataHelper.getGemLevelInfo(data));
		}
		
		// The analytics label carries the gem type, so a gem of type 5 is logged as "gem_type_5".
		ItemInfoLayer itemInfoLayer = new ItemInfoLayer();
		itemInfoLayer.showItemInfoBoard(target, view);
		CloudAnalysisUitl.trackClickEvent("UI_Other", "ItemInfoBoard", "GemInfo", "gem_type_" + data.getType());
	}
	
	/**
	 * Returns early only for a null list; each listed event becomes one row unless it is hidden or
	 * its type is unknown to EventConfigDataHelper.
	 */
	public static void showEventEntry(View target, final List<EventConfigData> events, final View.OnClickListener clickListener) {
		if(null == events){
			return;
		}
		Context context = GameContext.getActivityInstance();
		EventEntryView view = (EventEntryView) LayoutInflater.from(context).inflate(R.layout.event_entry_content, null);
		ViewGroup container = (ViewGroup) view.findViewById(R.id.event_container);
		// Clears whatever children the inflated container already holds, so only the rows built
		// below appear.
		container.removeAllViews();
		int len = events.size();
		for (int i = 0; i < len; i ++){
			EventConfigData event = events.get(i);
			// Both checks must pass, so an event flagged to show but of an unregistered type is
			// still skipped.
			if(!event.isShow() || !EventConfigDataHelper.containsEvent(event.getType())){
				continue;
			}
			View v = LayoutInflater.from(context).inflate(R.layout.event_entry_item, null);
			ImageView newStatusImg = (ImageView) v.findViewById(R.id.status_new);
			if(event.isNew()){
				newStatusImg.setVisibility(View.VISIBLE);
			} else {
				newStatusImg.setVisibility(View.INVISIBLE);
			}
			ImageView eventIconImg = (ImageView) v.findViewById(R.id.event_img);
			eventIconImg.setBackgroundResource(EventConfigDataHelper.getDrawableId(event.getType()));
			
			TextView eventDesc = (TextView) v.findViewById(R.id.desc);
			eventDesc.setText(EventConfigDataHelper.getDesc(event.getType()));
			
			TextView countdownTimer = (TextView) v.findViewById(R.id.count_down_time);
			long endTime = event.getEndTime();
			// Any other end time is compared against the city's UTC clock to decide between a
			// countdown and a hidden row.
			if(-1 == endTime){ // never end
				countdownTimer.setVisibility(View.GONE);
			} else {
				long now = AppData.getInstance().getCityInfo().getUtcTime();
				// Remaining time is end minus now, e.g. end 5000 and now 3000 gives 2000, which
				// starts a timer; an end of 3000 at now 3000 gives 0 and hides the row.
				long future = endTime - now;
				if(future > 0){
					// The timer keeps references to its row and countdown text and is registered
					// on the entry view under the event type, so the entry view holds every
					// running timer for this board.
					EventEntryView.EventTimer timer = new EventEntryView.EventTimer(future, 1000);
					timer.setRoot(v);
					timer.setCountdown(countdownTimer);
					view.addCountdownTimer(timer, event.getType());
				} else {
					// An expired event's row is hidden but still added to the container below,
					// tagged and clickable like the others.
					v.setVisibility(View.GONE);
				}
			}
			
			// Every row carries its event type as tag and shares the entry view as click listener,
			// so one listener serves all rows and can tell them apart by that tag.
			v.setTag(event.getType());
			v.setOnClickListener(view);
			container.addView(v);
		}
		
		ItemInfoLayer itemInfoLayer = new ItemInfoLayer();
		// Unlike most boards here, this one is always shown with style 2004.
		itemInfoLayer.showItemInfoBoard(target, view, 2004);
	}
	
	/**
	 * 显示兵种信息
	 * 
	 * @param target 进行信息展示的目标视图
	 * @param data 兵种数据
	 */
	public static void showSoldierInfo(View target, ItemData data) {
		// Returns without showing anything when either argument is null.
		if (target == null || data == null) {
			return;
		}
		View mItemView = LayoutInflater.from(GameContext.getActivityInstance()).inflate(R.layout.soldier_attribute_content, null);
		TextView name = (TextView) mItemView.findViewById(R.id.soldier_name);
		// The soldier text table is keyed by id plus 100, e.g. soldier id 3 looks up type 103; the
		// name row is hidden for a negative id.
		name.setText(FormulaUtil.getSoldierTextByType(data.getId() + 100));
		mItemView.findViewById(R.id.soldier_name_layout).setVisibility(data.getId() < 0 ? View.GONE : View.VISIBLE);
		
		TextView restrain = (TextView) mItemView.findViewById(R.id.soldier_restrain);
		// The countered type uses the same plus-100 offset; an empty lookup falls back to the
		// "nothing" text, and a negative advantage hides the row.
		String strRestrain = FormulaUtil.getSoldierTextByType(data.getAdvantage() + 100);
		if (CommonUtil.isEmpty(strRestrain)) {
			restrain.setText(CommonUtil.getStringName(R.string.soldier_special_text_noting));
		} else {
			restrain.setText(strRestrain);
		}
		mItemView.findViewById(R.id.soldier_restrain_layout).setVisibility(data.getAdvantage() < 0 ? View.GONE : View.VISIBLE);
		
		// Each stat row below is hidden when its value is zero or negative, so only meaningful
		// stats take space on the board.
		TextView attack = (TextView) mItemView.findViewById(R.id.soldier_attack);
		attack.setText(String.valueOf(data.getAttack()));
		mItemView.findViewById(R.id.soldier_attack_layout).setVisibility(data.getAttack() <= 0 ? View.GONE : View.VISIBLE);
		
		TextView defense = (TextView) mItemView.findViewById(R.id.soldier_defense);
		defense.setText(String.valueOf(data.getDefense()));
		mItemView.findViewById(R.id.soldier_defense_layout).setVisibility(data.getDefense() <= 0 ? View.GONE : View.VISIBLE);
		
		TextView life = (TextView) mItemView.findViewById(R.id.soldier_life);
		life.setText(String.valueOf(data.getHealth()));
		mItemView.findViewById(R.id.soldier_life_layout).setVisibility(data.getHealth() <= 0 ? View.GONE : View.VISIBLE);
		
		TextView speed = (TextView) mItemView.findViewById(R.id.soldier_speed);
		speed.setText(String.valueOf(data.getMarchSpeed()));
		mItemView.findViewById(R.id.soldier_speed_layout).setVisibility(data.getMarchSpeed() <= 0 ? View.GONE : View.VISIBLE);
		
		TextView load = (TextView) mItemView.findViewById(R.id.soldier_load);
		load.setText(String.valueOf(data.getMarchLoad()));
		mItemView.findViewById(R.id.soldier_load_layout).setVisibility(data.getMarchLoad() <= 0 ? View.GONE : View.VISIBLE);
		
		TextView corpCost = (TextView) mItemView.findViewById(R.id.soldier_cropcost);
		corpCost.setText(String.valueOf(data.getCropCst()));
		mItemView.findViewById(R.id.soldier_cropcost_layout).setVisibility(data.getCropCst() <= 0 ? View.GONE : View.VISIBLE);
		
		TextView marchCropCost = (TextView) mItemView.findViewById(R.id.soldier_march_cropcost);
		// Shows the sum of march crop and base crop cost, e.g. 2 and 3 give 5, yet visibility
		// depends on the march crop alone.
		marchCropCost.setText(String.valueOf(data.getMarchCrop() + data.getCropCst()));
		mItemView.findViewById(R.id.soldier_march_cropcost_layout).setVisibility(data.getMarchCrop() <= 0 ? View.GONE : View.VISIBLE);
		
		TextView special = (TextView) mItemView.findViewById(R.id.soldier_special);
		String str;
		// An empty or "0" expand value shows the "nothing" text; any other value is formatted into
		// the special-ability string.
		if (CommonUtil.isEmpty(data.getExpand()) || "0".equals(data.getExpand())) {
			str = CommonUtil.getStringName(R.string.soldier_special_text_noting);
		} else {
			str = CommonUtil.getStringName(R.string.soldier_special_text, data.getExpand());
		}
		special.setText(str);
		// Only the exact value "0" hides the row, so an empty expand still shows the row with the
		// "nothing" text.
		mItemView.findViewById(R.id.soldier_special_layout).setVisibility(data.getExpand().equals("0") ? View.GONE : View.VISIBLE);
		
		ItemInfoLayer itemInfoLayer = new ItemInfoLayer();
		itemInfoLayer.showItemInfoBoard(target, mItemView);
		CloudAnalysisUitl.trackClickEvent("UI_Other", "ItemInfoBoard", "SoldierInfo", "soldier_type_" + data.getId());
	}
	
	/**
	 * Looks up icon, name and description from BagDataHelper by item type and logs the type as
	 * "item_type_" plus the number.
	 */
	public static void showNormalItemInfo(View targetView, int itemType) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(
				GameContext.getActivityInstance()).inflate(R.layout.item_info_overlay,
				null);
		ImageView image = (ImageView) layout.findViewById(R.id.icon);
		image.setImageResource(BagDataHelper.getBagItemDrawableId(itemType));

		TextView name = (TextView) layout.findViewById(R.id.name);
		name.setText(BagDataHelper.getPrizeItemName(itemType));

		TextView desc = (TextView) layout.findViewById(R.id.desc);
		desc.setText(BagDataHelper.getBagItemDesc(itemType));

		ItemInfoLayer itemInfoLayer = new ItemInfoLayer();
		itemInfoLayer.showItemInfoBoard(targetView, layout);
		CloudAnalysisUitl.trackClickEvent("UI_Other", "ItemInfoBoard", "ItemInfo", "item_type_" + itemType);
	}

	/**
	 * Reuses the single text view of the training tips layout and renders HTML: the hero name in
	 * green, a line break, then "skill name:skill description".
	 */
	public static void showHeroCardInfo(View targetView, HeroRecruitDialog.HeroRecruitInfo heroInfo) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(
				GameContext.getActivityInstance()).inflate(R.layout.training_max_info,
				null);
		TextView text = (TextView) layout.findViewById(R.id.gold_troop_max);
		StringBuilder sb = new StringBuilder();
		sb.append("<font color='#00FF8C'>"+heroInfo.name+"</font>").append("<br>")
		.append(heroInfo.skillName).append(":").append(heroInfo.skillDesc);
		text.setText(Html.fromHtml(sb.toString()));
		ItemInfoLayer itemInfoLayer = new ItemInfoLayer();
		itemInfoLayer.showItemInfoBoard(targetView, layout);
	}
	
	/**
	 * The caller supplies the icon resource, name and message directly, and both texts are forced
	 * to white whatever the layout sets.
	 */
	public static void showGemEventRewardItemInfo(View target, int resId, String name, String msg) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(
				GameContext.getActivityInstance()).inflate(R.layout.item_info_overlay,
				null);
		ImageView image = (ImageView) layout.findViewById(R.id.icon);
		image.setImageResource(resId);

		TextView tvName = (TextView) layout.findViewById(R.id.name);
		tvName.setTextColor(Color.WHITE);
		tvName.setText(name);

		TextView tvDesc = (TextView) layout.findViewById(R.id.desc);
		tvDesc.setTextColor(Color.WHITE);
		tvDesc.setText(msg);

		ItemInfoLayer itemInfoLayer = new ItemInfoLayer();
		itemInfoLayer.showItemInfoBoard(target, layout);
	}
	
	/**
	 * Shows one fixed string resource; nothing depends on game data.
	 */
	public static void showSuperNoviceTips(View targetView) {
		LinearLayout layout = (LinearLayout) LayoutInflater
				.from(GameContext.getActivityInstance())
				.inflate(R.layout.super_novice_tips_content, null);
		TextView tvSuperNovice = (TextView) layout.findViewById(R.id.super_novice_content);
		tvSuperNovice.setText(R.string.super_novice_text);
		ItemInfoLayer itemInfoLayer = new ItemInfoLayer();
		itemInfoLayer.showItemInfoBoard(targetView, layout);
	}

	/**
	 * Builds the board in code: a vertical layout with the troop name as title, then one row for
	 * each level from 1 up to the city's cast iron max level that has an entry in the map. For
	 * example, a max of 10 with entries for levels 1 to 4 gives a title and four rows; levels
	 * missing from the map are skipped silently.
	 */
	public static void showTroopsCastIronTips(View targetView, String troopsName, Map<Integer, ItemData> lvDatas, int type) {
		LinearLayout tipsLayout = new LinearLayout(GameContext.getActivityInstance());
		tipsLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView titleView = new TextView(GameContext.getActivityInstance());
		titleView.setText(troopsName);
		titleView.setTextAppearance(GameContext.getActivityInstance(), R.style.HeroInfoText);
		tipsLayout.addView(titleView);
		
		for (int lv = 1; lv <= AppData.getInstance().getCityInfo().getTroopCastIron_MaxLv(); lv++) {
			if (lvDatas.containsKey(lv)) {	
				ItemData data = lvDatas.get(lv);
				
				View itemView = View.inflate(GameContext.getActivityInstance(), R.layout.barrack_v3_strengthen_tips_item, null);
				// One pixel of bottom padding separates the stacked rows.
				itemView.setPadding(0, 0, 0, 1);
				
				// types 32-35: attack/defense cast iron, types 36-39: critical hit cast iron
				if(type >= 32 && type <= 35) {
					// A type outside 32 to 39 still adds the inflated row, but with none of its
					// fields filled.
					bindCastIronForAttDen(lv, data, itemView);
				} else if (type >= 36 && type <= 39) {
					bindCastIronForCritHit(lv, data, itemView);
				}
				
				tipsLayout.addView(itemView);
			}
		}
		
		ItemInfoLayer itemInfoLayer = new ItemInfoLayer();
		itemInfoLayer.showItemInfoBoard(targetView, tipsLayout);
	}

	/**
	 * Writes the level label and the attack, defense and health bonuses as "+value" into the row.
	 */
	private static void bindCastIronForAttDen(int lv, ItemData data, View itemView) {
		TextView current_lv_label = (TextView)itemView.findViewById(R.id.current_lv_label);
		current_lv_label.setText("Lv"+lv+": ");
		TextView current_attack = (TextView)itemView.findViewById(R.id.current_attack);
		TextView current_definse = (TextView)itemView.findViewById(R.id.current_definse);
		TextView current_blood = (TextView)itemView.findViewById(R.id.current_blood);
		
		current_attack.setText("+"+data.getAttack());
		current_definse.setText("+"+data.getDefense());
		current_blood.setText("+"+data.getHealth());
		
		// Levels 3, 6, 9 and 10 are drawn in green to set them apart from the other levels.
		if (lv == 3 || lv == 6 || lv == 9 || lv == 10) {
			current_attack.setTextColor(Color.GREEN);
			current_definse.setTextColor(Color.GREEN);
			current_blood.setTextColor(Color.GREEN);
		}
	}
	
	/**
	 * Reuses the attack, defense and health row layout: the attack slot holds crit rate, the
	 * defense slot and second icon are hidden, and the health slot holds crit damage.
	 */
	private static void bindCastIronForCritHit(int lv, ItemData data, View itemView) {
		TextView current_lv_label = (TextView)itemView.findViewById(R.id.current_lv_label);
		current_lv_label.setText("Lv"+lv+": ");
		TextView critical_hit_rate = (TextView)itemView.findViewById(R.id.current_attack);
		itemView.findViewById(R.id.current_definse).setVisibility(View.GONE);
		TextView critical_hit_damage = (TextView)itemView.findViewById(R.id.current_blood);
		
		critical_hit_rate.setText("+"+data.getCritHitRate() + "%");
		// Crit damage is stored as a percentage of normal damage, so the bonus is the value minus
		// 100, e.g. 150 shows "+50%".
		critical_hit_damage.setText("+" + String.valueOf(data.getCritHitValue() - 100) + "%");
		
		ImageView itemIcon1 = (ImageView) itemView.findViewById(R.id.item_icon_1);
		itemIcon1.setImageResource(R.drawable.critical_hit_rate);
		
		itemView.findViewById(R.id.item_icon_2).setVisibility(View.GONE);
		
		ImageView itemIcon3 = (ImageView) itemView.findViewById(R.id.item_icon_3);
		itemIcon3.setImageResource(R.drawable.critical_hit_value);
		
		// The same levels as in the attack and defense rows are highlighted, here on the two
		// visible values.
		if (lv == 3 || lv == 6 || lv == 9 || lv == 10) {
			critical_hit_rate.setTextColor(Color.GREEN);
			critical_hit_damage.setTextColor(Color.GREEN);
		}
	}
	
	/**
	 * Shows the given text in the training tips layout with the board's default style.
	 */
	public static void showGoldTrainingTips(View targetView, String value) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(
				GameContext.getActivityInstance()).inflate(R.layout.training_max_info,
				null);
		TextView text = (TextView) layout.findViewById(R.id.gold_troop_max);
		text.setText(value);

		ItemInfoLayer itemInfoLayer = new ItemInfoLayer();
		itemInfoLayer.showItemInfoBoard(targetView, layout);
	}
	
	/**
	 * Same as the two-argument overload but passes the style through to the board.
	 */
	public static void showGoldTrainingTips(View targetView, String value, int style) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(
				GameContext.getActivityInstance()).inflate(R.layout.training_max_info,
				null);
		TextView text = (TextView) layout.findViewById(R.id.gold_troop_max);
		text.setText(value);

		ItemInfoLayer itemInfoLayer = new ItemInfoLayer();
		itemInfoLayer.showItemInfoBoard(targetView, layout, style);
	}
	/**
	 * The checkbox starts from the stored language status, and each toggle both notifies listeners
	 * and saves the new state.
	 */
	public static void showSettingLocalLanguage(View targetView, int style) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(
				GameContext.getActivityInstance()).inflate(R.layout.popup_local_language_content,
				null);
		CheckBox changeLanguageCB = (CheckBox)layout.findViewById(R.id.local_language_checkbox);
		changeLanguageCB.setChecked(AccountStorage.getInstance().getLanguageStatus());
		changeLanguageCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// change chat language
				NotificationCenter.sharedNotifCenter().postNotification("msg_chat_change_language", isChecked);
				AccountStorage.getInstance().setLanguageStatus(isChecked);
			}
		});
		ItemInfoLayer itemInfoLayer = new ItemInfoLayer();
		itemInfoLayer.showItemInfoBoard(targetView, layout, style);
	}
	
	
	public static void showShareHeroToChat(View targetView, HeroData data, int style) {
		// A null hero shows no board at all.
		if (data != null) {
			// The final copy lets the click listener below capture the hero.
			final HeroData hero = data;
			LinearLayout layout = (LinearLayout) LayoutInflater.from(
					GameContext.getActivityInstance()).inflate(R.layout.popup_hero_share_content ,
					null);
			TextView tvName = (TextView) layout.findViewById(R.id.share_hero_name);
			tvName.setText(hero.getName());
			
			TextView view = (TextView) layout.findViewById(R.id.share_hero_info);
			TextView tvShare = (TextView)layout.findViewById(R.id.share_hero_link);
			String str = CommonUtil.getStringName(R.string.share_to_world_chat);
			// The share label is wrapped in underline markup so it reads as a link.
			tvShare.setText(Html.fromHtml("<u>"+str+"</u>"));
			tvShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tap serializes the hero to JSON as link content, builds the chat text
					// from name and star, and sends both through csChat with the fixed value 3.
					String linkContent = CommonUtil.heroDataToJson(hero);
					String sendMsg = CommonUtil.getShareHeroText(hero.getName(),hero.getStar());
					TickManager.getInstance().getGameDataLogic().csChat(sendMsg, 3, linkContent);
					// The success toast is shown straight after csChat is called, without waiting
					// for any result.
					DialogUtil.showToast(R.string.share_info_success);
				}
			});
			ItemInfoLayer itemInfoLayer = new ItemInfoLayer();
			itemInfoLayer.showItemInfoBoard(targetView, layout, style);
		}
	}
}
