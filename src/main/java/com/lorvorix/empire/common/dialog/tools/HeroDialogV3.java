/*
 * Shows the hero management dialog in one of two views: a hero select list, or a card panel made
 * of a slot strip, a hero card and a gem grid. The constructor asks for barrack info and
 * viewDidLoad asks for the hero list. The hero handler's N_GET_HERO_LIST reply then refreshes
 * whichever view is active. Footer buttons fire, merge, strengthen and equip heroes; merge,
 * strengthen and equip open child dialogs whose dismissal refreshes the view again. The active
 * view is read from a saved flag when the main view is built and written back on close.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.constant.NotificationConst;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.manager.UnlockManager;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.view.AbsGridPagerView;
import com.lorvorix.empire.common.view.GemBagViewFactory;
import com.lorvorix.empire.common.view.HerosConfigView;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.HeroData;
import com.lorvorix.empire.data.HeroInfoData;
import com.lorvorix.empire.data.ICommonItem;
import com.lorvorix.empire.debug.UMLogger;
import com.lorvorix.empire.logic.BarrackLogic;
import com.lorvorix.empire.logic.HeroLogic;

import java.util.ArrayList;

public class HeroDialogV3 extends AbstractGoeDialog implements HerosConfigView.IHeroSelectListener, View.OnClickListener,
		AbsGridPagerView.OnPageItemClickListener
{

	/**
	 * List-style view, created with an empty list in getMainView and filled later by
	 * refreshHeroList.
	 */
	private AbsHeroSelectView mHeroListView;
	private View mFooterView;
	/**
	 * Hero shown in the card panel; refreshHeroCarView keeps it only while a hero with the same id
	 * is still in the list.
	 */
	private HeroData mSelectedHeroData;
	/**
	 * Root of the card-style view; it holds mListHeroCard, mHeroCardViewV3 and the gem grid
	 * container.
	 */
	private View mHeroCardListView;
	private HerosConfigView mListHeroCard;
	private HeroCardViewV3 mHeroCardViewV3;
	private GemBagViewFactory.HeroEquipGemGrids mGemGridView;
	private View btn_hero_switch_ui;
	/**
	 * Its handler is empty, so replies are ignored here; it is only used to request barrack info
	 * in the constructor and to remove events on close.
	 */
	private BarrackLogic mBarrackLogic = new BarrackLogic(new Handler()
	{
	});
	/**
	 * Receives hero replies. Each delete or expansion result ends in a new csHeroList request,
	 * whose N_GET_HERO_LIST reply refreshes the active view.
	 */
	private HeroLogic mHerologic = new HeroLogic(new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == NotificationConst.N_GET_HERO_LIST)
			{
				assert AppData.getInstance().getHeroList() != null
						: "即使一个英雄都没有，英雄列表对象也不应该为null！";
				refreshMainView();
			}
			else if (msg.what == NotificationConst.N_DEL_HERO)
			{
				// Status 0 means the delete succeeded, so the list is reloaded; any other status
				// only shows a failure alert and leaves the list as it is.
				int status = (Integer) msg.obj;
				if (status == 0)
				{
					mHerologic.csHeroList();
				}
				else
				{
					DialogUtil.showConfrimAlertDlg(R.string.STATUS_ERROR_OP_FAILURE);
				}

			}
			else if (msg.what == NotificationConst.N_ADD_HERO_SPACE)
			{
				mHerologic.csHeroList();
			}
			else if(msg.what == NotificationConst.N_ADD_HERO_SPACE_ERR)
			{
				// On an expansion error the message is shown, but the list is still reloaded so
				// the slot display matches the current data.
				int status = (int) msg.obj;
				DialogUtil.showToastErrMsg(status);
				mHerologic.csHeroList();
			}
		}
	});
	/**
	 * True while the list view is active, false for the card view; refreshMainView, the switch
	 * button and back press all branch on it.
	 */
	private boolean isShowing_HeroListView;

	public HeroDialogV3(Context context)
	{
		super(context);
		// Sent at construction, before any view exists.
		mBarrackLogic.csBarrackInfo();
	}

	@Override
	protected void onClose()
	{
		// Removes the logic events so the handlers above get no more replies after the dialog
		// closes.
		mBarrackLogic.removeEvent();
		mHerologic.removeEvent();
		mGemGridView.onClose();
		// Saves the active view so the next dialog opens on the same one.
		CommonUtil.saveHeroUI_flag(isShowing_HeroListView);
	}

	@Override
	protected String getTitle()
	{
		return getContext().getString(R.string.hero_text);
	}

	private View getMainView()
	{
		// Both views are built every time, but only the flagged one is returned; the other is
		// reached later through flipperNext.
		isShowing_HeroListView = CommonUtil.getHeroUI_flag();
		mHeroCardListView = View.inflate(mContext, R.layout.hero_dialog_view_v3, null);

		mListHeroCard = (HerosConfigView) mHeroCardListView.findViewById(R.id.hero_list);
		mListHeroCard.setMode(7);
		mListHeroCard.setDialog(this);
		mListHeroCard.setConfigReadonly(true);
		mListHeroCard.setOnHeroSelectListener(this);

		mHeroCardViewV3 = (HeroCardViewV3) mHeroCardListView.findViewById(R.id.HeroCardViewV3);
		// The card stays in its no-hero state until the hero list arrives and a slot is selected.
		mHeroCardViewV3.setCurrentMode(HeroCardViewV3.HERO_CARD_NO_HERO);

		LinearLayout gem_grid_layout = (LinearLayout) mHeroCardListView.findViewById(R.id.gem_grid_layout);
		mGemGridView = GemBagViewFactory.createHeroEquipGemGrids(2, 3);
		mGemGridView.hideIndicator();
		mGemGridView.getMainView().setBackgroundDrawable(null);
		mGemGridView.setGridSize(CommonUtil.getDimenSize(R.dimen.hero_gem_bag_item_width),
				CommonUtil.getDimenSize(R.dimen.hero_gem_bag_item_height));
		// Gem cell clicks go to onItemClick, which only reacts to cells tagged as locked.
		mGemGridView.setOnItemClickListener(this);
		LinearLayout.LayoutParams lpwwGrid = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mGemGridView.hideIndicator();
		mGemGridView.getMainView().setPadding(4, 0, 4, 0);
		gem_grid_layout.addView(mGemGridView.getMainView(), lpwwGrid);

		mHeroListView = AbsHeroSelectView.createHeroSelectView(this, getContext(), new ArrayList<HeroData>(), 4, 3);
		mHeroListView.setOnHeroSelectListener(this);

		View mListView;
		// Analytics label Style_1 means the list view and Style_0 the card view; onClick and
		// onBackPress use the same labels.
		if (isShowing_HeroListView)
		{
			CloudAnalysisUitl.trackClickEvent("UI_Menu", "Heros", "Default", "Style_1");
			if(mHeroListView instanceof HeroSelectViewV3)
			{
				((HeroSelectViewV3) mHeroListView).openHeroSwitchButton();
			}
			mListView = mHeroListView;
		}
		else
		{
			CloudAnalysisUitl.trackClickEvent("UI_Menu", "Heros", "Default", "Style_0");
			mListView = mHeroCardListView;
		}

		return mListView;
	}

	@Override
	protected void setMainArea(FrameLayout container)
	{
		View mainView = getMainView();
		container.removeAllViews();
		container.addView(mainView);

		// The switch button lives in the base dialog layout. The back button is restyled as a
		// switch icon with no text, and onBackPress flips the view back.
		btn_hero_switch_ui = dialogLayoutRoot.findViewById(R.id.dialog_btn_switch);
		btn_hero_switch_ui.setVisibility(View.VISIBLE);
		btn_hero_switch_ui.setOnClickListener(this);
		getBackButton().setBackgroundResource(R.drawable.btn_switch);
		getBackButton().setText(null);

	}

	@Override
	protected void viewDidLoad()
	{
		// The reply is handled by mHerologic's handler, which refreshes the active view.
		mHerologic.csHeroList();
	}

	@Override
	protected View getFooterView()
	{
		// Inflated once and cached. refreshFooterBtnStatus calls this repeatedly, and a reinflate
		// would drop the listeners bound in praseFooterUI.
		if (mFooterView == null)
		{
			mFooterView = View.inflate(mContext, R.layout.hero_dialog_view_v3_footer, null);
			praseFooterUI(mFooterView);
		}
		return mFooterView;
	}

	private void praseFooterUI(View footerView)
	{
		Button btnLaidOff = (Button) footerView.findViewById(R.id.btn_hero_laid_off);
		btnLaidOff.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UMLogger.generalEventCountLog("NewHero", "click_jiegu");
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Heros", "Fire");
				// The last remaining hero cannot be fired, so a list of exactly one only shows an
				// alert.
				if (AppData.getInstance().getHeroList().size() == 1)
				{
					DialogUtil.showConfrimAlertDlg(R.string.dialog_message_can_not_laid_off_the_last_hero);
				}
				else
				{
					if (mSelectedHeroData != null)
					{
						// The confirm text depends on whether the selected hero still holds gems.
						DialogUtil.showConfrimAlert(mSelectedHeroData.getGemList().isEmpty() == true ? R.string.dialog_message_laid_off_confirm
								: R.string.laid_off_hero_when_hero_has_gem_tips, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Checked again at confirm time because the selection is read when
								// the alert is answered, not when it opened.
								if (mSelectedHeroData != null)
								{
									mHerologic.csDelHero(mSelectedHeroData.getHeroId());
								}
							}
						}, null);
					}
				}

			}
		});

		Button btn_hero_compound = (Button) footerView.findViewById(R.id.btn_hero_compound);
		btn_hero_compound.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Merging opens only when this unlock check passes; nothing else happens in this
				// listener when it fails.
				if (UnlockManager.isUnlockByGeneralLv(17, 0))
				{

					UMLogger.generalEventCountLog("NewHero", "click_hecheng");
					CloudAnalysisUitl.trackClickEvent("UI_Menu", "Heros", "Merge");
					HeroCompoundDialog dlg = new HeroCompoundDialog(GameContext.getActivityInstance());
					dlg.show();
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							refreshMainView();
						}
					});
				}
			}
		});

		Button btn_hero_strenthen = (Button)footerView.findViewById(R.id.btn_hero_strenthen);
		btn_hero_strenthen.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Heros", "HeroStrengthen");
                // Default unlock level is 10. It drops to 3 only when the new strengthen switch is
                // on and the AB check passes.
                int city_level = 10;
                int strongvierTips=R.string.STATUS_HERO_STRENGTHEN_GENERAL_LEVEL_LIMIT;
				if(AppData.getInstance().getSwitchData().isUseNewStrengten()
						&&CommonUtil.checkAB("hero_strengthen_with_daily_free_A"))
				{
                    city_level = 3;
					strongvierTips=R.string.hero_strengthen_level_limit_v3;
                }

				if(UnlockManager.isUnlock(15,city_level))
				{
					Dialog dialog=null;
					// The dialog class depends on the switch alone, not on the AB check, so the
					// switch can be on with the level still at 10.
					if(AppData.getInstance().getSwitchData().isUseNewStrengten())
					{
						dialog = new HeroStrengthenDialogV2(mContext);
					}
					else
					{
						 dialog = new HeroStrengthenDialog(mContext);
					}
					 dialog.show();
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
						{
							@Override
							public void onDismiss(DialogInterface dialog)
							{
								refreshMainView();
							}
						});
				}
			}
		});

		Button btn_hero_equip = (Button)footerView.findViewById(R.id.btn_hero_equip);
		btn_hero_equip.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Heros", "Equip");
				HeroEquipDialog dlg = new HeroEquipDialog(GameContext.getActivityInstance());
				dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						refreshMainView();
					}
				});
			}

		});
	}

	/**
	 * Refreshes only the active view. The hidden one is refreshed after the switch button's
	 * onClick flips to it.
	 */
	private void refreshMainView()
	{
		if (isShowing_HeroListView)
		{
			refreshHeroListView();
		}
		else
		{
			refreshHeroCarView();
		}
	}

	private void refreshHeroListView()
	{
		if (mHeroListView != null)
		{
			mHeroListView.refreshHeroList();
		}
	}

	/**
	 * Rebuilds the slot strip up to getHeroMaximum: index i holds a hero while i is below the hero
	 * count, an empty slot while i is below getOwnedHeroMax, and a locked slot otherwise. With a
	 * maximum of 6, 2 heroes and an owned max of 4, that gives 2 hero, 2 empty and 2 locked slots.
	 */
	private void refreshHeroCarView()
	{
		mListHeroCard.removeAllViews();

		HeroInfoData heroInfoData = AppData.getInstance().getHeroInfoData();
		if (heroInfoData != null)
		{
			for (int i = 0; i < heroInfoData.getHeroMaximum(); i++)
			{
				if (i < AppData.getInstance().getHeroList().size())
				{
					HeroData hero = AppData.getInstance().getHeroList().get(i);
					mListHeroCard.addHeroSlot(new HerosConfigView.XHeroSlot(hero));
				}
				else
				{
					if (i < AppData.getInstance().getCityInfo().getOwnedHeroMax())
					{
						mListHeroCard.addEmptyHeroSlot();
					}
					else
					{
						mListHeroCard.addLockedHeroSlot();
					}
				}
			}
			mListHeroCard.refreshView();
			// An empty list puts the card into its no-hero state. Otherwise the old selection is
			// kept if its id is still listed, else the first hero is selected.
			if (AppData.getInstance().getHeroList().isEmpty())
			{
				mHeroCardViewV3.setCurrentMode(HeroCardViewV3.HERO_CARD_NO_HERO);
			}
			else if (mSelectedHeroData != null)
			{
				boolean isExistHero = false;
				for (HeroData hero : AppData.getInstance().getHeroList())
				{
					// Compared by id because the reloaded list holds new HeroData objects.
					if (hero.getHeroId() == mSelectedHeroData.getHeroId())
					{
						isExistHero = true;
						break;
					}
				}

				if (!isExistHero)
				{
					mSelectedHeroData = AppData.getInstance().getHeroList().get(0);
				}
			}
			else
			{
				mSelectedHeroData = AppData.getInstance().getHeroList().get(0);
			}
			mListHeroCard.setSelected(mSelectedHeroData);
		}
	}

	private void expandHeroSlot()
	{
		Resources res = getContext().getResources();
		HeroInfoData heroInfoData = AppData.getInstance().getHeroInfoData();
		// The message shows the cost and expansion size. On confirm the cost is read again, and
		// the N_ADD_HERO_SPACE reply reloads the list.
		String message = res.getString(R.string.dialog_message_add_hero_space_confirm, heroInfoData.getCostCoin(),
				heroInfoData.getExpandSize());
		DialogUtil.showConfrimAlert(message, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Heros", "Unlock");
				mHerologic.csEpHero(AppData.getInstance().getHeroInfoData().getCostCoin());
			}
		}, null);
	}

	/**
	 * The fire button is enabled only when a hero is selected, there is more than one hero and
	 * that hero is idle.
	 */
	private void refreshFooterBtnStatus(HeroData byHero)
	{
		View laidOffBtn = getFooterView().findViewById(R.id.btn_hero_laid_off);
		if (byHero != null)
		{
			if (AppData.getInstance().getHeroList().size() <= 1)
			{
				laidOffBtn.setEnabled(false);
			}
			else
			{
				laidOffBtn.setEnabled(byHero.isIdle());
			}
		}
		else
		{
			laidOffBtn.setEnabled(false);
		}
	}

	@Override
	protected String getBuildingDesp()
	{
		return "hero";
	}

	@Override
	public void onSelectedHeroSlot(HerosConfigView.XHeroSlot heroSlot)
	{
		// Empty and locked slots clear the card, footer and gem grid. A hero slot becomes the new
		// selection.
		if (heroSlot.isEmptySlot())
		{
			mHeroCardViewV3.setCurrentMode(HeroCardViewV3.HERO_CARD_NO_HERO);
			refreshFooterBtnStatus(null);
			refreshGem_SkillInfo(null);
		}
		else if (heroSlot.isLockedSlot())
		{
			mHeroCardViewV3.setCurrentMode(HeroCardViewV3.HERO_CARD_LOCK_HERO);
			refreshFooterBtnStatus(null);
			// Tapping a locked slot offers to buy more hero space.
			expandHeroSlot();
			refreshGem_SkillInfo(null);
		}
		else
		{
			mSelectedHeroData = heroSlot.getHero();
			mHeroCardViewV3.bindCardView(mSelectedHeroData, false);
			refreshFooterBtnStatus(mSelectedHeroData);
			refreshGem_SkillInfo(mSelectedHeroData);
		}
	}

	private void refreshGem_SkillInfo(HeroData heroData)
	{
		mGemGridView.setHeroData(heroData);
	}

	@Override
	public void onClick(View v)
	{
		// Toggles the flag, flips to the other view and refreshes it, then hides the switch button
		// until onBackPress shows it again.
		if (v.getId() == R.id.dialog_btn_switch)
		{
			if (isShowing_HeroListView)
			{
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Heros", "Style_0");
				isShowing_HeroListView = false;
				flipperNext(mHeroCardListView);
			}
			else
			{
				CloudAnalysisUitl.trackClickEvent("UI_Menu", "Heros", "Style_1");
				isShowing_HeroListView = true;
				flipperNext(mHeroListView);
			}
			refreshMainView();
			v.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onBackPress()
	{
		// Reverses the switch: toggles the flag back and returns to the previous view with
		// flipperBack.
		if (isShowing_HeroListView)
		{
			CloudAnalysisUitl.trackClickEvent("UI_Menu", "Heros", "Style_0");
			isShowing_HeroListView = false;
		}
		else
		{
			CloudAnalysisUitl.trackClickEvent("UI_Menu", "Heros", "Style_1");
			isShowing_HeroListView = true;
		}

		flipperBack();
		btn_hero_switch_ui.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemSelected(ICommonItem item)
	{
	}

	@Override
	public void onItemClick(AdapterView parent, View view, ICommonItem data)
	{
		// The gem grid tags locked cells with the string "locked"; all other clicks are ignored.
		if (view.getTag() != null && view.getTag() instanceof String && ((String) view.getTag()).equals("locked"))
		{
			DialogUtil.showConfrimAlertDlg(R.string.gem_bag_unlock_tips);
		}
	}

	@Override
	public void onClearSelectedItem()
	{
	}
}
