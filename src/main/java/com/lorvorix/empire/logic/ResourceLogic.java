/*
 * Sends shop, resource-purchase and payment-confirmation requests to the game server as SmartFox
 * extension requests, and turns the matching replies into updates of the cached city data, toasts
 * and dialog events. Each request method pairs with a reply command carrying an extra leading "e"
 * ("pri" with "epri", "bi" with "ebi", "abs" with "eabs"), and dispatch routes replies by that
 * command. The gold field carries the price from buyResource or csBuyItem to the reply, where it
 * is deducted only on status 0. A second purchase made before the first reply therefore overwrites
 * it. Payment confirmations share one argument builder, getPurchaseArgs, and both payment replies
 * remove the locally kept order record by serial id before reporting the result.
 */
package com.lorvorix.empire.logic;

import android.os.Handler;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.lorvorix.empire.R;
import com.lorvorix.empire.ad.AdTapjoy;
import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.core.util.DebugLog;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.CityInfoData;
import com.lorvorix.empire.data.PayItemData;
import com.lorvorix.empire.data.ShopResourceItemData;
import com.lorvorix.empire.debug.DeviceUtil;
import com.lorvorix.empire.debug.UMLogger;
import com.lorvorix.empire.pay.GamePayImpl;
import com.lorvorix.empire.pay.PurchaseOrder;

import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

/**
 * Registers for extension responses in the constructor; removeEvent must be called to stop
 * receiving them.
 */
public class ResourceLogic extends CommonLogic implements IEventListener {

	/**
	 * Sent as the "channel" byte in every charge and subscription confirmation built by
	 * getPurchaseArgs.
	 */
	private static final byte ANDROID_CHANNEL = 1;
	/**
	 * Only one pending price is held: the latest buyResource or csBuyItem call sets it, and the
	 * "eprc" or "ebi" reply subtracts it from city gold on status 0.
	 */
	private int gold = 0;

	public ResourceLogic(Handler dlgHandler) {
		super(dlgHandler);
		// Every extension response reaches this listener, not only this class's commands, so
		// dispatch filters on cmd.
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

	@Override
	public void removeEvent() {
		sfs.removeEventListener(SFSEvent.EXTENSION_RESPONSE, this);
	}

	public void getResource() {
		ISFSObject obj = new SFSObject();
		// The reply "epri" is parsed into shop items and posted as dialog event 9510.
		sfs.send(new ExtensionRequest("pri", obj), true);
	}

	public void buyResource(int tid, int num) {

		// num is both sent as the purchase count "n" and kept as the gold to deduct when the reply
		// succeeds.
		this.gold = num;
		ISFSObject obj = new SFSObject();
		obj.putInt("tid", tid);
		obj.putInt("n", num);

		sfs.send(new ExtensionRequest("prc", obj));
	}

	public void csGetItemList() {
		ISFSObject obj = new SFSObject();
		// The reply "eois" is posted as dialog event 9514.
		sfs.send(new ExtensionRequest("ois", obj), true);
	}

	public void csBuyItem(int index, int price) {
		// The price is not sent to the server; it is only kept locally for the "ebi" reply.
		this.gold = price;
		ISFSObject obj = new SFSObject();
		obj.putInt("shop_id", index);
		sfs.send(new ExtensionRequest("bi", obj), true);
	}

	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		if (event.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)) {
			String cmd = event.getArguments().get("cmd").toString();
			// Params is cast to SFSObject, so the branches below can cast nested objects and
			// arrays the same way.
			ISFSObject param = (SFSObject) event.getArguments().get("params");

			if ("epri".equals(cmd)) {

				SFSArray ary = (SFSArray) param.getSFSArray("list");
				List<ShopResourceItemData> shopResList = ShopResourceItemData.setShopResource(ary);

				sendDlgEvent(9510, shopResList);

			} else if ("eprc".equals(cmd)) {
				int status = param.getInt("status");

				// Each store check runs before its setter, so it sees the value held before this
				// reply. Store ids 4, 1, 3 and 2 pair with crop, wood, iron and stone, and
				// isFullTip ends true if any of the four checks returns true.
				SFSObject resObj = (SFSObject) param.getSFSObject("resource");
				double crop = resObj.getDouble("crop");
				CityInfoData cityInfo = AppData.getInstance().getCityInfo();
				boolean isFullTip = cityInfo.isFirstFulled_Store(4, crop);
				cityInfo.setCrop(crop);
				double wood = resObj.getDouble("wood");
				isFullTip |= cityInfo.isFirstFulled_Store(1, wood);
				cityInfo.setWood(wood);
				double iron = resObj.getDouble("iron");
				isFullTip |= cityInfo.isFirstFulled_Store(3, iron);
				cityInfo.setIron(iron);
				double stone = resObj.getDouble("stone");
				isFullTip |= cityInfo.isFirstFulled_Store(2, stone);
				cityInfo.setStone(stone);
				// Money arrives as an int and is widened to double for setMoney.
				double money = resObj.getInt("money");
				cityInfo.setMoney(money);

				// The resource values above are applied whatever the status; gold deduction and
				// the toast happen only on status 0, while 9511 always carries the status.
				if (status == 0) {
					AppData.getInstance().getCityInfo().decreaseGold(gold);
					if (isFullTip) {
						DialogUtil.showToast(R.string.alert_buy_suc_full_store);
					} else {
						DialogUtil.showToast(R.string.alert_buy_suc);
					}
				}
				sendDlgEvent(9511, status);

			} else if ("epc".equals(cmd)) {
				int status = param.getInt("status");
				// The "epc" reply is only logged.
				UMLogger.debug("Err-IOS---recv--epc:" + status);
			} else if ("eois".equals(cmd)) {
				ISFSArray items = param.getSFSArray("items");
				sendDlgEvent(9514, ShopResourceItemData.fromSFSArray(items));
			} else if ("ebi".equals(cmd)) {
				int status = param.getInt("status");
				// Status 0 deducts the remembered price and posts 9515, 4 posts 9516 with 0, 16
				// shows an error dialog and 15 shows a bag-full toast; any other status gives no
				// feedback.
				if (status == 0) {
					AppData.getInstance().getCityInfo().decreaseGold(gold);
					sendDlgEvent(9515, null);
				} else if (status == 4) {
					sendDlgEvent(9516, 0);
				} else if (status == 16) {
					DialogUtil.showErrorMessageDialog(status);
				} else if (status == 15) {
					// 背包已满提示
					DialogUtil.showToast(R.string.bag_has_no_enough_space_desc);
				}

			} else if ("eabs".equals(cmd)) {
				handleChargeResult(param);
			} else if ("eass".equals(cmd)) {
				handleSubscriptionResult(param);
			}
		}
	}

	/**
	 * The local order record is deleted before the status is checked, so it goes even when
	 * verification fails (status 3). Only status 0 stores the expiry and posts 951200; other non-3
	 * statuses show a failure toast.
	 */
	private void handleSubscriptionResult(ISFSObject param) {
		int status = param.getInt("status");
		String serialId = getSerialId(param);
		if (serialId != null) {
			// 从本地删除记录
			GamePayImpl.getInstance().deleteBakOrderInLocal(serialId);
		}
		if (3 == status) {
			DialogUtil.showToast(R.string.purchase_verify_failed);
		} else {
			DebugLog.d("Android---recv--eass:" + status);
			if (status == 0) {
				if (param.containsKey("subs_expire_time")) {
					AppData.getInstance().getCityInfo().setSubs_validUntilTimestampMsec(param.getLong("subs_expire_time"));
				}
				// 购买月卡提示统一放到游戏中
				sendDlgEvent(951200, status);
			} else {
				DialogUtil.showToast(R.string.subs_purchase_failed);
			}
		}
	}

	/**
	 * When "original_params" exists, only that object is searched, and a top-level "serialId" is
	 * then ignored. It returns null when no id is found, and the callers then skip the local
	 * deletion.
	 */
	private String getSerialId(ISFSObject param) {
		if (param.containsKey("original_params")) {
			SFSObject original_params = (SFSObject) param.getSFSObject("original_params");
			if (original_params.containsKey("serialId")) {
				return original_params.getUtfString("serialId");
			}
		} else if (param.containsKey("serialId")) {
			return param.getUtfString("serialId");
		}
		return null;
	}

	/**
	 * On status 0 the server's gold total replaces the local value through setGold rather than
	 * being added. Status 3 shows only the verification toast and posts no 9512.
	 */
	private void handleChargeResult(ISFSObject param) {
		int status = param.getInt("status");
		String serialId = getSerialId(param);
		if (serialId != null) {
			// 从本地删除记录
			GamePayImpl.getInstance().deleteBakOrderInLocal(serialId);
		}
		if (3 == status) {
			DialogUtil.showToast(R.string.purchase_verify_failed);
		} else {
			DebugLog.d("Android---recv--eabs:" + status);
			if (status == 0) {
				int gold = param.getInt("gold");
				AppData.getInstance().getCityInfo().setGold(gold);

				DialogUtil.showToast(R.string.purchase_success_tip);
				UMLogger.generalEventCountLog("shop", "buy_sucess_server", serialId);
			} else {
				UMLogger.generalEventCountLog("shop", "buy_failed_server", serialId);
				// A failed order whose verify_channel is "elexpay" returns here, before the
				// failure toast and the 9512 event.
				if (param.containsKey("original_params")) {
					SFSObject original_params = (SFSObject) param.getSFSObject("original_params");
					String verify_channel = original_params.getUtfString("verify_channel");
					if ("elexpay".equals(verify_channel)) {
						// elexpay 渠道不提示失败，也不通知界面
						return;
					}
				}
				DialogUtil.showToast(R.string.purchase_fail_tip);
			}
			sendDlgEvent(9512, status);
		}
	}

	/**
	 * 发送支付成功的消息到服务器
	 * 
	 * @param purchaseOrder
	 *            支付结果信息
	 */
	public void csChargeSuccess(PurchaseOrder purchaseOrder) {
		// Nothing is sent when the transaction id is null. Channel "googlecheckout" selects the
		// Google verification fields in getPurchaseArgs.
		String serialId = purchaseOrder.order.getTransId();
		if (serialId != null) {
			boolean isPayByGoogle = "googlecheckout".equals(purchaseOrder.order.getChannel());
			ISFSObject obj = getPurchaseArgs(purchaseOrder, serialId, isPayByGoogle);
			// 充值档位
			obj.putInt("index", Integer.parseInt(purchaseOrder.order.getProductId()));
			sfs.send(new ExtensionRequest("abs", obj));
			if (isPayByGoogle) {
				UMLogger.generalEventCountLog("shop", "send_pay_ok_to_server", "google", serialId);
			} else {
				UMLogger.generalEventCountLog("shop", "send_pay_ok_to_server", "elex", serialId);
			}

			AdTapjoy.onActionComplete("YOUR_TAPJOY_PAYMENT_ACTION_ID");

			DebugLog.d("IPlatformPay", "csChargeSuccess-->Server:" + serialId + "&" + purchaseOrder.order.getProductId());
		}
	}

	/**
	 * 发送月卡购买成功信息到后端服务器
	 */
	public void csSubscriptionSuccess(PurchaseOrder purchaseOrder) {
		// Mirrors csChargeSuccess, but it sends "ass" and passes the product id as the string
		// "subs_key" instead of an int "index".
		String serialId = purchaseOrder.order.getTransId();
		if (serialId != null) {
			boolean isPayByGoogle = "googlecheckout".equals(purchaseOrder.order.getChannel());
			ISFSObject obj = getPurchaseArgs(purchaseOrder, serialId, isPayByGoogle);
			// The "eass" reply for this request is handled in handleSubscriptionResult.
			obj.putUtfString("subs_key", purchaseOrder.order.getProductId());
			sfs.send(new ExtensionRequest("ass", obj));
			if (isPayByGoogle) {
				UMLogger.generalEventCountLog("shop", "send_subs_ok_to_server", "google", serialId);
			} else {
				UMLogger.generalEventCountLog("shop", "send_subs_ok_to_server", "elex", serialId);
			}

			AdTapjoy.onActionComplete("YOUR_TAPJOY_PAYMENT_ACTION_ID");

			DebugLog.d("IPlatformPay", "csSubscriptionSuccess-->Server:" + serialId + "&" + purchaseOrder.order.getProductId());
		}
	}

	/**
	 * Builds the fields shared by charge and subscription confirmations: channel, serial id, user
	 * and app ids, order details, the verification channel and device info.
	 */
	private ISFSObject getPurchaseArgs(PurchaseOrder purchaseOrder, String serialId, boolean isPayByGoogle) {
		ISFSObject obj = new SFSObject();
		// 充值渠道
		obj.putByte("channel", ANDROID_CHANNEL);
		obj.putUtfString("serialId", serialId);

		obj.putUtfString("order_uid", CommonUtil.getUid()); // 游戏ID
		obj.putUtfString("order_appId", AppData.getInstance().getLoginData().getXingCouldPayAppId());

		obj.putUtfString("order_channel", purchaseOrder.order.getChannel());
		obj.putUtfString("order_currency", purchaseOrder.order.getCurrency());
		// The fee is 30% of gross; for example, a gross of 5.00 gives a fee of 1.5, and both are
		// passed through getFloatDot2. If reading the gross throws, for example when getGross
		// returns null, the catch uses the product price table instead and skips getFloatDot2.
		try {
			// 充值总金额
			float gross = purchaseOrder.order.getGross().floatValue();
			obj.putFloat("order_gross", //
					CommonUtil.getFloatDot2(gross));
			// 手续费
			obj.putFloat("order_fee", CommonUtil.getFloatDot2(gross * 0.3f));
		} catch (Exception e) {
			// 当无法从支付接口取得产品价格时，使用定义好的档位价格
			float gross = PayItemData.getProductPrice_Market(purchaseOrder.order.getProductId());
			obj.putFloat("order_gross", gross);
			// 手续费
			obj.putFloat("order_fee", gross * 0.3f);
		}
		obj.putLong("order_timestamp", purchaseOrder.order.getTimestamp());

		// Google orders carry the version, signed data and signature for server-side verification;
		// others are tagged "elexpay", which handleChargeResult checks to suppress the failure
		// toast.
		if (isPayByGoogle) {
			String verifyChannel = "googleplay_iab";
			obj.putUtfString("verify_channel", verifyChannel);
			obj.putUtfString("gp_iab_version", purchaseOrder.getVersion());
			obj.putUtfString("gp_iab_signeddata", purchaseOrder.getSignedData());
			obj.putUtfString("gp_iab_signature", purchaseOrder.getSignature());
		} else {
			String verifyChannel = "elexpay";
			obj.putUtfString("verify_channel", verifyChannel);
		}
		obj.putUtfString("deviceInfo", DeviceUtil.getDeviceInfos(GameContext.getActivityInstance()));
		return obj;
	}
}
