/*
 * Handles push-service broadcasts by branching on the intent action. Registration, custom-message
 * and connection-change actions are only logged. A received notification sets the launcher badge
 * to 1, and also sets MainActivity's badge when the app process is alive. An opened notification
 * is reported back to the push service, then body.orderId is parsed from its extras JSON and
 * stored in OrderStatusManager. After that it either switches MainActivity to the order-status
 * fragment in place or starts MainActivity with that fragment requested in an extra.
 */
package com.velvero.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;
import com.velvero.manager.OrderStatusManager;
import com.velvero.ui.Fragment.FragmentManager;
import com.velvero.ui.MainActivity;
import com.velvero.utils.IconBageUtils;
import com.velvero.utils.SystemUtils;
import com.velvero.utils.TextUtlis;

/**
 * 自定义极光消息推送广播类,可收到通知等相关消息
 */

public class JPushBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Reused by ParseOrderId for the extras JSON of each opened notification.
	 */
	private Gson mGson = new Gson();


	@Override
	public void onReceive(Context context, Intent intent) {
		// Every branch below reads its values from this same extras bundle.
		Bundle bundle = intent.getExtras();
		
		// Actions are compared in order, and an action that matches none of the branches is
		// ignored.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			Logger.d("收到极光推的到RegistrationId");
			String RegId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Logger.d("RegId:"+RegId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Logger.d("收到了自定义消息。消息内容是：" +
					bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// 自定义消息不会展示在通知栏
			String title = bundle.getString(JPushInterface.EXTRA_TITLE);
			String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extrasStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
			String JMessageID = bundle.getString(JPushInterface.EXTRA_MSG_ID);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Logger.d("收到了通知");

			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);
			String extrasStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// Bundle.getInt returns 0 when the key is absent, so a missing notification id logs as
			// 0.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			String file_html = bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_PATH);
			String file_base = bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_RES);
			String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
			String bigTextStr = bundle.getString(JPushInterface.EXTRA_BIG_TEXT);
			String bigpicStr = bundle.getString(JPushInterface.EXTRA_BIG_PIC_PATH);
			String inboxJson = bundle.getString(JPushInterface.EXTRA_INBOX);
			String priorityJson = bundle.getString(JPushInterface.EXTRA_NOTI_PRIORITY);
			String jcategoryJson = bundle.getString(JPushInterface.EXTRA_NOTI_CATEGORY);
			Logger.d("极光推送通知 " + "title:" + title + " content:" + content + " extras:" + extrasStr
					+ " notificationId:" + notifactionId+" fileHtml:"+file_html+" fileStr:"+file_base+" file:"+msgId
					+" bigText:"+bigTextStr+" bigPicPath:"+bigpicStr+" inboxJson:"+inboxJson+" prio:"+priorityJson
					+" categ:"+jcategoryJson);

			//设置Icon消息数
			IconBageUtils.setBadgeCount(context,1);

			//更新MainActivity中图标显示
			if (SystemUtils.isAppAlive(context,"com.velvero")){
				// The literal 1 is passed, not an incremented count, so several unread
				// notifications still show 1.
				MainActivity.SetBadgeViewCount(1);//设置图标提示
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Logger.d("用户点击打开了通知");

			// The open is reported before the order id is parsed, so it is counted even when the
			// early return below is taken.
			JPushInterface.reportNotificationOpened(context,bundle.getString(JPushInterface.EXTRA_MSG_ID));

			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);
			String extrasStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
			Logger.d("极光推送通知 "+"title:"+title+" content:"+content+" type:"+extrasStr+" notificationId:"+notifactionId+" file:"+msgId);

			// ParseOrderId returns "" when there is no body object or no orderId, which the check
			// below treats as nothing to show.
			String OrderId = ParseOrderId(extrasStr);
			Logger.d("解析出的推送消息中的OrderId:"+OrderId);

			//判断订单编号
			if(TextUtlis.isEmpty(OrderId)) {
				Logger.d("解析订单编号空值");
				// Returning here skips both storing the order id and any navigation.
				return ;
			}

			//将变量设置在订单管理类中
			OrderStatusManager.getInstance().SetOrderId(OrderId);
			//判断应用程序是否启动,如果没有启动,主动启动,跳转到 OrderStatusFragment 页面
			if (!SystemUtils.isAppAlive(context,"com.velvero")){
				// The process is not running, so MainActivity is started fresh with the
				// order-status fragment requested.
				Log.d("JPushBroadcastReceiver", "程序没有启动 即将启动");
				//启动MainActivity并显示相应页面
				Intent i = new Intent(context, MainActivity.class);
				// A receiver's context is not an Activity, and Android requires this flag to start
				// an activity from such a context.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Puts the order-status fragment identifier under the key "StartFragment", the
				// same extra the background branch sends.
				i.putExtra("StartFragment",FragmentManager.Fragments.OrderStatusFragment);
				context.startActivity(i);
			}else if(SystemUtils.isActivityForeground(context,"com.velvero.ui.MainActivity")){
				Logger.d("MainActivity正在前台显示");
				// MainActivity is visible, so the fragment is switched directly and no new intent
				// is sent.
				FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.OrderStatusFragment);
			}else {
				Logger.d("MainActivity已经隐藏到后台");
				//启动MainActivity
				Intent i = new Intent(context, MainActivity.class);
				// Same intent as the not-running case, which brings the hidden MainActivity back
				// with the order-status fragment requested.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("StartFragment",FragmentManager.Fragments.OrderStatusFragment);
				context.startActivity(i);
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_CLICK_ACTION.equals(intent.getAction())) {
			Logger.d("用户点击了通知栏中自定义的按钮");
			String enAction = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_ACTION_EXTRA);
			if(enAction == null) {
				Logger.d("ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
				return;
			}
			// The button identifiers are matched as literal strings, and any other value reaches
			// the "undefined" log. Every branch only logs.
			if (enAction.equals("my_extra1")) {
				Logger.d("[MyReceiver] 用户点击通知栏按钮一");
			} else if (enAction.equals("my_extra2")) {
				Logger.d("[MyReceiver] 用户点击通知栏按钮二");
			} else if (enAction.equals("my_extra3")) {
				Logger.d("[MyReceiver] 用户点击通知栏按钮三");
			} else {
				Logger.d("[MyReceiver] 用户点击通知栏按钮未定义");
			}
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			Logger.d("JPush 服务的连接状态发生变化");
			// Defaults to false when the extra is absent; the value is not used further.
			boolean bConnected = bundle.getBoolean(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
		}
	}

	/**
	 * Turns the extras JSON into an order id. For {"body":{"orderId":"A12"}} it returns "A12". For
	 * {"body":"x"}, a null extras string (fromJson yields null) or a null orderId it returns "". A
	 * malformed string makes fromJson throw, and nothing here catches it.
	 */
	private String ParseOrderId(String extras) {
		//从推送附加字段中取出 body.orderId,取不到时返回空串
		JsonObject jsonObject = mGson.fromJson(extras, JsonObject.class);
		if (jsonObject == null || !jsonObject.has("body") || !jsonObject.get("body").isJsonObject()) {
			return "";
		}
		JsonObject body = jsonObject.get("body").getAsJsonObject();
		if (!body.has("orderId") || body.get("orderId").isJsonNull()) {
			return "";
		}
		// getAsString also accepts a JSON number, so {"orderId":123} returns "123".
		return body.get("orderId").getAsString();
	}



}
