/*
 * Exposes the SDK's public static entry points for sign-in, account binding, social sharing and
 * purchases, and defines the callback interfaces that carry results back to the game. Most methods
 * log their arguments and hand off to the CometPassport model, FacebookHelper or Amazon's
 * PurchasingService. Many first store values or delegates on the PassportHelper model obtained for
 * the activity, rather than passing them along. Purchase calls adapt between the caller's
 * PayDelegete or OtherPayDelegete and the internal PassportPayDelegete. Product-ID purchases
 * funnel into payWithProductIDv2, which drops repeat calls using the shared lastClick field and
 * then picks a payment route from the app id and the m_third_pay setting.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.soldevel.passport.model.AmazonIapHelper;
import com.soldevel.passport.model.AmazonPurchasingListener;
import com.soldevel.passport.model.CometOptions;
import com.soldevel.passport.model.CometPassport;
import com.soldevel.passport.model.FBFeedActivity;
import com.soldevel.passport.model.FBInviteActivity;
import com.soldevel.passport.model.FacebookHelper;
import com.soldevel.passport.model.GameInfo;
import com.soldevel.passport.model.PassportHelper;
import com.soldevel.passport.wxapi.WXEntryActivity;

import java.net.URL;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * Extends Application, but every member shown is static, so callers use it without holding an
 * instance.
 */
public class SDKTxwyPassport extends Application {
	public static final String TAG = "SDK TxwyPassport ";
	public interface BindFBDelegete {
		public abstract void txwyDidBindFB(String msg);
	}

	public interface guestUpgradeDelegete {
		public abstract void txwyDidUpgrade();
	}

	public interface feedDelegete {
		public abstract void txwyDidFeed(String result);
	}

	public interface SignInDelegete {
		public abstract void txwyDidPassport();
	}
	
	/**
	 * Time in whole seconds of the last accepted payWithProductIDv2 call. It is static, so the
	 * throttle is shared by every route that reaches that method, including OtherPayWithProductID
	 * and the non-Amazon branch of payWithProductID. It starts at 0, so the first call always
	 * passes.
	 */
	public static long lastClick=0;

	/**
	 * Caller-facing purchase callbacks: the shorter variant that the adapters in buy, pay,
	 * payWithProducts and payWithProductID translate the internal PassportPayDelegete into.
	 */
	public interface PayDelegete {
		/**
		 * 创建商品订单成功的回调，该订单号未与行货币绑定!
		 * 
		 * @param orderid
		 *            创建好的订单号
		 * @param totallfee
		 * @param currency
		 * @param productId
		 */
		public abstract void txwyWillPay(String orderid, Number totallfee,
				String currency, Number productId);

		/**
		 * 充值订单创建成功后的回调，将行货币与订单绑定的回调函数。
		 * 
		 * @param orderid
		 * @param exchangerate
		 * @param currency
		 * @param realfee
		 */
		public abstract void txwyDidBindAdExchange(String orderid,
				Number exchangerate, String currency, Number realfee);

		/**
		 * Receives no transaction or cheat string; the adapters drop the fifth argument of the
		 * internal callback before forwarding.
		 */
		public abstract void txwyDidPay(String orderid, Number exchangerate,
				String currency, Number realfee);

		/**
		 * Takes no order id; the adapters discard the id the internal cancel callback carries.
		 */
		public abstract void txwyPayCancelled();
	}

	/**
	 * Internal purchase callback passed down to the CometPassport model. It differs from
	 * PayDelegete only in that txwyDidPay has an extra string and txwyPayCancelled has an order
	 * id.
	 */
	public interface PassportPayDelegete {
		/**
		 * 创建商品订单成功的回调，该订单号未与行货币绑定!
		 *
		 * @param orderid
		 *            创建好的订单号
		 * @param totallfee
		 * @param currency
		 * @param productId
		 */
		public abstract void txwyWillPay(String orderid, Number totallfee,
				String currency, Number productId);

		/**
		 * 充值订单创建成功后的回调，将行货币与订单绑定的回调函数。
		 *
		 * @param orderid
		 * @param exchangerate
		 * @param currency
		 * @param realfee
		 */
		public abstract void txwyDidBindAdExchange(String orderid,
				Number exchangerate, String currency, Number realfee);

		public abstract void txwyDidPay(String orderid, Number exchangerate,
				String currency, Number realfee, String cheat_message);

		public abstract void txwyPayCancelled(String paypal_orderId);
	}

	/**
	 * Reduced callback used by OtherPayWithProductID and googlePayNoOrder. It has no will-pay or
	 * bind-exchange step, only the final result or a cancellation.
	 */
	public interface OtherPayDelegete {
		public abstract void txwyDidPay(String orderid,Number exchangerate,String currency, Number realfee,String cheat);

		public abstract void txwyPayCancelled(String orderid);
	}

	/**
	 * Two overloads are declared. Only the map form carries the Amazon product data keyed by
	 * string; which one fires is decided by code that reads the stored delegate.
	 */
	public interface AmazonInventoryDelegete {
		public abstract void amazonDidInventory();

		public abstract void amazonDidInventory(
				Map<String, Product> amazonProducts);
	}

	public interface ILikeDelegete {
		public abstract void islogin(boolean islogin);
	}

	public interface snsGetDelegete {
		public abstract void txwyDidGet(JSONArray friends);
	}

	public interface snsRewardsDelegete {
		public abstract void txwyDidRewards(JSONArray friends);
	}

	/**
	 * 按商品ID支付，服务器ID固定为"0"，档位为0
	 */
	public static final void OtherPayWithProductID(Activity activity,
			String products, String mark, final OtherPayDelegete delegete) {
		Log.d(TAG, String.format("OtherPayWithProductID(%s, %s)", products, mark));
		// Routes through payWithProductIDv2 with server id "0" and level 0, so it is subject to
		// the same 8-second throttle. A call within that window returns without any callback
		// reaching delegete.
		payWithProductIDv2(activity, products, "0", mark, 0,
				new PassportPayDelegete() {
					// Left empty: OtherPayDelegete has no matching callback, so this step is not
					// reported.
					@Override
					public void txwyDidBindAdExchange(String orderid,
							Number exchangerate, String currency, Number realfee) {
					}

					@Override
					public void txwyDidPay(String orderid, Number exchangerate,
							String currency, Number realfee, String cheat) {
						delegete.txwyDidPay(orderid, exchangerate, currency,
								realfee, cheat);
					}

					@Override
					public void txwyPayCancelled(String orderid) {
						delegete.txwyPayCancelled(orderid);
					}

					// Also empty, for the same reason: only payment results and cancellations
					// reach an OtherPayDelegete.
					@Override
					public void txwyWillPay(String orderid, Number totallfee,
							String currency, Number productId) {
					}
				});
	}

	/**
	 * 绑定facebook
	 * 
	 * @param activity
	 * @param fbid
	 * @param email
	 * @param delegete
	 */
	public static final void bindFB(Activity activity, String fbid,
			String email, final BindFBDelegete delegete) {
		Log.d(TAG+"bindFB", "sdk:" + "fbid:" + fbid);
		Log.d(TAG+"bindFB", "sdk:" + "email:" + email);
		CometPassport.model().bindfb(activity, fbid, email, delegete);
	}

	/**
	 * bug反馈
	 * 
	 * @param activity
	 * @param serverId
	 *            服务器ID
	 * @param nickname
	 *            昵称
	 * @param level
	 *            版本
	 */
	public static final void bugReport(Activity activity, String serverId,
			String nickname, String level) {
		Log.d(TAG+"bugReport", "sdk:" + "svrId:" + serverId);
		Log.d(TAG+"bugReport", "sdk:" + "nickname:" + nickname);
		Log.d(TAG+"bugReport", "sdk:" + "version:" + level);
		CometPassport.model().serviceCenter(activity, serverId, nickname, level);
	}

	/**
	 * 购买
	 * 
	 * @param activity
	 * @param m_serverid
	 *            服务器端
	 * @param itemID
	 * @param level
	 * @param delegete
	 */
	public static final void buy(Activity activity, String m_serverid,
			String itemID, Integer level, final PayDelegete delegete) {
		Log.d(TAG+"buy", "sdk:" + "svrId:" + m_serverid);
		Log.d(TAG+"buy", "sdk:" + "mark:" + itemID);
		Log.d(TAG+"buy", "sdk:" + "level:" + level);
		// Passes amount 0 and trade amount 0.0, and uses itemID as the transaction mark, so only
		// the server, mark and level identify the purchase.
		CometPassport.model().pay(activity, m_serverid, 0, 0.0, itemID, level,
				new PassportPayDelegete() {
					public void txwyDidBindAdExchange(String orderid,
							Number exchangerate, String currency, Number realfee) {
						delegete.txwyDidBindAdExchange(orderid, exchangerate,
								currency, realfee);
					}

					// The fifth string is dropped because PayDelegete.txwyDidPay has no slot for
					// it.
					public void txwyDidPay(String orderid, Number exchangerate,
							String currency, Number realfee, String transacionId) {
						delegete.txwyDidPay(orderid, exchangerate, currency,
								realfee);
					}

					// The order id is discarded; PayDelegete cancellation carries no arguments.
					public void txwyPayCancelled(String orderid) {
						delegete.txwyPayCancelled();
					}

					@Override
					public void txwyWillPay(String orderid, Number totallfee,
							String currency, Number productId) {
						delegete.txwyWillPay(orderid, totallfee, currency,
								productId);
					}
				});
	}

	/**
	 * 用户分享
	 * 
	 * @param activity
	 * @param url
	 *            分享的游戏url
	 * @param message
	 *            需要分享的内容
	 * @param m_feed_delegete
	 *            分享发送成功
	 */
	public static final void feed(Activity activity, URL url, String message,
			final feedDelegete m_feed_delegete) {
		Log.d(TAG+"feed", "sdk:" + "message:" + message);
		// feed sets neither m_image nor m_tags, so any values left on the model by an earlier
		// image or tags share stay there. The delegate is kept on the model rather than passed to
		// showfeed.
		PassportHelper.model(activity).m_url = url;
		PassportHelper.model(activity).m_feed_delegete = m_feed_delegete;
		// The last argument selects the share mode: "feed" here, versus "image" and "tags" in the
		// sibling methods.
		FacebookHelper.showfeed(activity, url, message, "feed");
	}

	/**
	 * 用户分享,带图
	 * 
	 * @param activity
	 * @param url
	 *            分享的游戏url，图片id的@url和游戏图片id 的@url组合成最后显示的页面
	 * @param message
	 *            需要分享的内容
	 * @param image
	 *            分享要发送的图片,必须是bitmap对象
	 * @param m_feed_delegete
	 *            分享发送成功
	 */
	public static final void feedWithImage(Activity activity, URL url,
			String message, Bitmap image, final feedDelegete m_feed_delegete) {
		Log.d(TAG+"feedWithImage", "sdk:" + "message:" + message);
		PassportHelper.model(activity).m_image = image;
		PassportHelper.model(activity).m_url = url;
		PassportHelper.model(activity).m_feed_delegete = m_feed_delegete;
		FacebookHelper.showfeed(activity, url, message, "image");
	}

	/**
	 * 用户分享,带图和标签
	 * 
	 * @param activity
	 * @param url
	 *            分享的游戏url，图片id的@url和游戏图片id 的@url组合成最后显示的页面
	 * @param message
	 *            需要分享的内容
	 * @param image
	 *            分享要发送的图片,必须是bitmap对象
	 * @param tagIds
	 *            标签
	 * @param m_feed_delegete
	 *            分享发送成功
	 */
	public static final void feedWithImageAndTags(Activity activity, URL url,
			String message, Bitmap image, JSONArray tagIds,
			final feedDelegete m_feed_delegete) {
		Log.d(TAG+"feedWithImageAndTags", "sdk:" + "message:" + message);
		// Tags, image, url and delegate are all written to the model before showfeed is invoked
		// with mode "tags".
		PassportHelper.model(activity).m_tags = tagIds;
		PassportHelper.model(activity).m_image = image;
		PassportHelper.model(activity).m_url = url;
		PassportHelper.model(activity).m_feed_delegete = m_feed_delegete;
		FacebookHelper.showfeed(activity, url, message, "tags");
	}

	/**
	 * 用户分享,带图
	 * 
	 * @param activity
	 * @param url
	 *            分享的游戏url，图片id的@url和游戏图片id 的@url组合成最后显示的页面
	 * @param message
	 *            需要分享的内容
	 * @param imagePath
	 *            分享要发送的图片路径,sdcard中
	 * @param m_feed_delegete
	 *            分享发送成功
	 */
	public static final void feedWithImageFile(Activity activity, URL url,
			String message, String imagePath,
			final feedDelegete m_feed_delegete) {
		Log.d(TAG+"feedWithImageFile", "sdk:" + "message:" + message);
		Log.d(TAG+"feedWithImageFile", "sdk:" + "path:" + imagePath);
		// BitmapFactory.decodeFile returns null when the path cannot be decoded; that null is
		// stored as m_image and the share still proceeds in "image" mode.
		Bitmap image = BitmapFactory.decodeFile(imagePath);
		PassportHelper.model(activity).m_image = image;
		PassportHelper.model(activity).m_url = url;
		PassportHelper.model(activity).m_feed_delegete = m_feed_delegete;
		FacebookHelper.showfeed(activity, url, message, "image");
	}

	/**
	 * SDK初始化
	 * 
	 * @param activity
	 * @param appid
	 *            游戏id
	 * @param appkey
	 *            密钥
	 * @param fuid
	 *            fuid
	 */
	public static final void setAppInfo(Activity activity, String appId,
			String appKey, String fuid) {
		Log.d(TAG+"setAppInfo", "sdk:" + "appId:" + appId);
		// The key is logged as a fixed mask so the secret never appears in logcat.
		Log.d(TAG+"setAppInfo", "sdk:" + "AppKey:" + "***");
		Log.d(TAG+"setAppInfo", "sdk:" + "fuid:" + fuid);
		CometPassport.model().setAppInfo(activity, appId, appKey, fuid);
	}

	/**
	 * 设置服务器ID
	 * 
	 * @param activity
	 * @param m_serverId
	 */
	public static final void setServerID(Activity activity, String m_serverId) {
		// Only stores the id on the model; nothing is sent here.
		PassportHelper.model(activity).m_serverId = m_serverId;
	}

	/**
	 * 取得通行证信息
	 * 
	 */
	public static final SDKTxwyPassportInfo getPassportInfo(Activity activity) {
		return CometPassport.model().getPassportInfo(activity);
	}

	/**
	 * 登录
	 * 
	 */
	public static final void signIn(Activity activity,
			final SignInDelegete delegete) {
		CometPassport.model().showSignIn(activity, delegete);
	}

	/**
	 * 登出
	 * 
	 */
	public static final void signOut(Activity activity) {
		CometPassport.model().signOut(activity);
	}

	/**
	 * 调用第三方支付
	 * 
	 * @param activity
	 * @param m_serverid
	 *            服务器端
	 * @param amount
	 *            充值金额
	 * @param transaction
	 *            订单id
	 */
	public static final void pay(Activity activity, String m_serverid,
			Integer amount, Double tradeamount, String transaction,
			Integer level, final PayDelegete delegete) {
		Log.d(TAG+"pay", "sdk:" + "svrId:" + m_serverid);
		Log.d(TAG+"pay", "sdk:" + "golds:" + amount);
		Log.d(TAG+"pay", "sdk:" + "totalfee:" + tradeamount);
		Log.d(TAG+"pay", "sdk:" + "mark:" + transaction);
		Log.d(TAG+"pay", "sdk:" + "level:" + level);
		// The caller-supplied amount and trade amount are forwarded as given. The internal
		// delegate is narrowed to PayDelegete the same way as in buy.
		CometPassport.model().pay(activity, m_serverid, amount, tradeamount,
				transaction, level, new PassportPayDelegete() {
					public void txwyDidBindAdExchange(String orderid,
							Number exchangerate, String currency, Number realfee) {
						delegete.txwyDidBindAdExchange(orderid, exchangerate,
								currency, realfee);
					}

					public void txwyDidPay(String orderid, Number exchangerate,
							String currency, Number realfee, String transactionId) {
						delegete.txwyDidPay(orderid, exchangerate, currency,
								realfee);
					}

					public void txwyPayCancelled(String orderid) {
						delegete.txwyPayCancelled();
					}

					@Override
					public void txwyWillPay(String orderid, Number totallfee,
							String currency, Number productId) {
						delegete.txwyWillPay(orderid, totallfee, currency,
								productId);
					}
				});
	}

	/**
	 * 调用第三方支付(google购买)
	 * 
	 * @param activity
	 * @param productId
	 *            商品ID
	 * @param m_serverid
	 *            服务器端
	 * @param itemID
	 * @param level
	 */
	public static final void payWithProducts(Activity activity,
			String productId, String m_serverid, String itemID, Integer level,
			final PayDelegete delegete) {
		Log.d(TAG+"payWithProducts", "products:" + productId);
		Log.d(TAG+"payWithProducts", "svrId:" + m_serverid);
		Log.d(TAG+"payWithProducts", "mark:" + itemID);
		Log.d(TAG+"payWithProducts", "level:" + level);
		// Argument order differs from this method's own signature: the model takes the server id,
		// mark and level before the product id.
		CometPassport.model().payWithProducts(activity, m_serverid, itemID,
				level, productId, new PassportPayDelegete() {
					public void txwyDidBindAdExchange(String orderid,
							Number exchangerate, String currency, Number realfee) {
						delegete.txwyDidBindAdExchange(orderid, exchangerate,
								currency, realfee);
					}

					public void txwyDidPay(String orderid, Number exchangerate,
							String currency, Number realfee, String transactionId) {
						delegete.txwyDidPay(orderid, exchangerate, currency,
								realfee);
					}

					public void txwyPayCancelled(String orderid) {
						delegete.txwyPayCancelled();
					}

					@Override
					public void txwyWillPay(String orderid, Number totallfee,
							String currency, Number productId) {
						delegete.txwyWillPay(orderid, totallfee, currency,
								productId);
					}
				});
	}

	/**
	 * 网页支付
	 */
	public static final void payWithWeb(Activity activity, String m_serverid,
			String loginSessionId, Integer level,
			final PassportPayDelegete delegete) {
		// Uses the same third-pay call as the m_third_pay == 2 route of payWithProductIDv2, with
		// zero amounts and loginSessionId in the mark position. It skips the throttle and passes
		// the caller's delegate straight through.
		CometPassport.model().passportThirdPay(activity, m_serverid, 0, 0.0,
				loginSessionId, level, delegete);
	}

	/**
	 * 调用第三方支付(google购买)
	 */
	public static final void payWithProductID(Activity appActivity, String products,
			String m_serverid, String itemID, Integer level,
			final PayDelegete delegete) {
		Log.d(TAG+"payWithProductID", "sdk:" + "products:" + products);
		Log.d(TAG+"payWithProductID", "sdk:" + "svrId:" + m_serverid);
		Log.d(TAG+"payWithProductID", "sdk:" + "mark:" + itemID);
		Log.d(TAG+"payWithProductID", "sdk:" + "level:" + level);
		Log.d(TAG+"payWithProductID", "sdk:" + "m_third_pay:"
				+ PassportHelper.model(appActivity).m_third_pay);
		// When the stored app id equals this fixed value, the purchase goes through amazonPay
		// instead of payWithProductIDv2. The PayDelegete is then kept on the model, because
		// amazonPay takes no delegate argument. The level is not used on this branch.
		if (PassportHelper.model(appActivity).m_appid.equals("251016")) {
			CometOptions.appActivity = appActivity;
			PassportHelper.model(appActivity).m_pay_delegete = delegete;
			CometPassport.model()
					.amazonPay(appActivity, products, m_serverid, itemID);
		} else {
			// Cleared here and again inside payWithProductIDv2's default branch, so it is false
			// whichever non-Korea route is taken.
			PassportHelper.model(appActivity).m_isclose_m_ctx = false;
			SDKTxwyPassport.payWithProductIDv2(appActivity, products,
					m_serverid, itemID, level, new PassportPayDelegete() {

						@Override
						public void txwyWillPay(String orderid,
								Number totallfee, String currency,
								Number productId) {
							delegete.txwyWillPay(orderid, totallfee, currency,
									productId);
						}

						// Empty: on this route the bind-exchange step is not forwarded to the
						// caller's PayDelegete, unlike in pay and buy.
						@Override
						public void txwyDidBindAdExchange(String orderid,
								Number exchangerate, String currency,
								Number realfee) {
						}

						@Override
						public void txwyDidPay(String orderid,
								Number exchangerate, String currency,
								Number realfee, String sub) {
							delegete.txwyDidPay(orderid, exchangerate,
									currency, realfee);
						}

						@Override
						public void txwyPayCancelled(String orderid) {
							delegete.txwyPayCancelled();
						}
					});
		}
	}

	/**
	 * 调用第三方支付(google购买)
	 */
	public static final void payWithProductIDv2(Activity activity,
			String products, String svrId, String mark, Integer level,
			final PassportPayDelegete delegete) {
		Log.d(TAG+"payWithProductIDv2", "sdk:" + "products:" + products);
		Log.d(TAG+"payWithProductIDv2", "sdk:" + "svrId:" + svrId);
		Log.d(TAG+"payWithProductIDv2", "sdk:" + "mark:" + mark);
		Log.d(TAG+"payWithProductIDv2", "sdk:" + "level:" + level);
		Log.d(TAG+"payWithProductIDv2", "sdk:" + "m_third_pay:"
				+ PassportHelper.model(activity).m_third_pay);
		// Whole seconds since the epoch. Example: if lastClick is 1000 and this call happens at
		// 1005, the difference is 5, below 8, so the method returns at once and no delegate
		// callback is made. At 1008 it proceeds and lastClick becomes 1008.
		long curClick = System.currentTimeMillis() / 1000;
		// 8秒内重复调用则忽略
		if (((curClick - lastClick) < 8)) {
			return;
		}
		// Updated only after the check passes, so rejected calls do not extend the window.
		lastClick = (curClick);
		// Korea SK routing applies when the SK lookup for the app id returns a non-empty string.
		// NHN routing follows only if SK did not match and the NHN lookup returns non-null.
		if (GameInfo.getKoreaSKAppid(PassportHelper.model(activity).m_appid)
				.length() > 0) {
			Log.d(TAG, "passportSKPay");
			CometPassport.model().passportKoreaSKPay(activity, svrId, products,mark, delegete);
		} else if (GameInfo.getKoreaNHNAppid(PassportHelper.model(activity).m_appid) != null) {
			Log.d(TAG, "passportNHNPay");
			CometPassport.model().passportKoreaNHNPay(activity, svrId, products,mark, delegete);
		} else {
			PassportHelper.model(activity).m_isclose_m_ctx = false;
			// Example: m_third_pay 1 with m_third_pay_level 3 and level 3 does not satisfy level >
			// 3, so it falls through to Google Pay. Level 4 shows the pay options instead. Mode 2
			// goes to third-party pay regardless of level. Mode 3 does so only above the level
			// threshold.
			if (PassportHelper.model(activity).m_third_pay == 2) {
				CometPassport.model().passportThirdPay(activity, svrId, 0, 0.0,
						mark, level, delegete);
			} else if (PassportHelper.model(activity).m_third_pay == 1
					&& level > PassportHelper.model(activity).m_third_pay_level) {
				CometPassport.model().passportShowPayOptions(activity, products, svrId,mark, level, delegete);
			} else if (PassportHelper.model(activity).m_third_pay == 3
					&& level > PassportHelper.model(activity).m_third_pay_level) {
				CometPassport.model().passportThirdPay(activity, svrId, 0, 0.0,
						mark, level, delegete);
			} else {
				// Default route, also taken for any m_third_pay value other than 1, 2 or 3.
				SDKTxwyPassportEx.passportGooglePay(activity, svrId, products,
						mark, delegete);
			}
		}
	}

	/**
	 * ping测试
	 */
	public static final void ping(Activity activity, String url) {
		CometPassport.ping(url);
	}

	/**
	 * 取得obb版本号 <br>
	 * 如果返回为“0”，则不需要下载obb<br>
	 * 如果返回为非“0”，则需要下载obb<br>
	 */
	public static String getObb(Activity activity) {
		// The returned string is the obb version; "0" means no download is needed, per the Javadoc
		// contract.
		return CometPassport.getObb(activity);
	}

	/**
	 * 判断支付对应的档位是否支持网页支付
	 * 
	 * @param level
	 * @return
	 */
	public static final boolean isSupportWebPayment(Activity activity,
			Integer level) {
		Log.d(TAG+"isSupportWebPayment", "level:" + level);
		// Inclusive comparison: level 5 with m_web_pay_level 5 returns true, and level 4 returns
		// false. A null level throws on unboxing.
		return level >= PassportHelper.model(activity).m_web_pay_level;
	}

	/**
	 * Guest模式绑定SNS
	 * 
	 * @param activity
	 */
	public static void guestBind(Activity activity) {
		Log.d(TAG+"guestBind", "sdk:" + "guestBind begin");
		CometPassport.model().guestBind(activity);
		Log.d(TAG+"guestBind", "sdk:" + "guestBind end");
	}

	/**
	 * 分享到line
	 */
	public static void shareToLine(Activity activity, String content, URL url) {
		// Content and url are stored on the model before WXEntryActivity starts, since the intent
		// carries no extras.
		PassportHelper.model(activity).line_content = content;
		PassportHelper.model(activity).m_url = url;
		Intent intent = new Intent(activity, WXEntryActivity.class);
		intent.setClass(activity, WXEntryActivity.class);
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * Guest账号升级
	 */
	public static final void guestUpgrade(Activity activity,
			final guestUpgradeDelegete delegete) {
		CometPassport.model().guestUpgrade(activity, delegete);
	}

	/**
	 * 取得SNS好友列表
	 * 
	 * @param delegete
	 *            返回好友列表
	 */
	public static final void snsGetFriend(Activity activity,
			final snsGetDelegete delegete) {
		// The delegate is stored on the model before snsGet runs, since snsGet receives only the
		// activity.
		PassportHelper.model(activity).m_snsget_delegete = delegete;
		CometPassport.model().snsGet(activity);
	}

	/**
	 * Invite
	 */
	public static final void snsInviteWithTitle(Activity activity,
			String title, String lmessage) {
		Log.d(TAG+"snsInviteWithTitle", "sdk:" + "title:" + title);
		Log.d(TAG+"snsInviteWithTitle", "sdk:" + "message:" + lmessage);
		FacebookHelper.showinvite(activity, title, lmessage);
	}

	/**
	 * I like
	 * 
	 * @param svrId
	 * @param nickname
	 *            昵称
	 */
	public static void iLikeWithSvrID(Activity activity, String svrId,
			String nickname, final ILikeDelegete delegete) {
		Log.d(TAG+"iLikeWithSvrID", "sdk:" + "svrId:" + svrId);
		Log.d(TAG+"iLikeWithSvrID", "nickname:" + nickname);
		CometPassport.model().iLikeWithSvrID(activity, svrId, nickname, delegete);
	}

	/**
	 * 用户中心方法
	 * 
	 * @param activity
	 * @param svrId
	 * @param nickname
	 *            ,昵称
	 * @param level
	 *            ,level
	 */
	public static final void userCenter(Activity activity, String serverId,
			String nickname, String level) {
		Log.d(TAG+"userCenter", "sdk:" + "svrId:" + serverId);
		Log.d(TAG+"userCenter", "sdk:" + "nickname:" + nickname);
		Log.d(TAG+"userCenter", "sdk:" + "version:" + level);
		CometPassport.model().userCenter(activity, serverId, nickname, level);
	}

	public static void facebookLogin(Activity activity) {
		// The constructor names FBInviteActivity, but setClass replaces the component, so the
		// activity actually started is FBFeedActivity, with type "login".
		Intent i = new Intent(activity, FBInviteActivity.class);
		i.putExtra("type", "login");
		i.setClass(activity, FBFeedActivity.class);
		activity.startActivityForResult(i, 1);
	}

	public static final void amazonInventory(Activity appActivity, String serverId,
			String mark, final Set<String> productSkus,
			final AmazonInventoryDelegete m_amazon_inventory_delegete) {
		// The activity is also published through the static CometOptions.appActivity.
		CometOptions.appActivity = appActivity;
		AmazonIapHelper helper = new AmazonIapHelper();
		Log.d("inventory", serverId);
		// mark is logged through Log.d, which throws if the message is null.
		Log.d("inventory", mark);
		AmazonIapHelper.model().activate(appActivity);
		AmazonPurchasingListener mPurchasingListener = new AmazonPurchasingListener(
				helper);
		// Amazon's PurchasingService needs its listener registered before getProductData is
		// called. The inventory delegate is likewise stored before the request is issued.
		PurchasingService.registerListener(appActivity.getApplicationContext(),
				mPurchasingListener);
		PassportHelper.model(appActivity).m_amazon_inventory_delegete = m_amazon_inventory_delegete;
		PurchasingService.getProductData(productSkus);
	}
}
