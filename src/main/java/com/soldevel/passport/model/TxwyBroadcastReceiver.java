/*
 * Handles broadcasts whose "FLAG" string extra chooses a job: a reply check, an ad page, an app
 * check, a push notice, or, for any other value, opening PushServiceActivity. Before acting, it
 * reads whether the screen is locked, whether the app is in the background, and state from the
 * PassportHelper model. When the moment is not right, it reschedules itself through CometPassport
 * alarms, using PendingIntents that target this same receiver. The request codes 2, 3 and 4 keep
 * the reply, ad and check alarms apart.
 */
package com.soldevel.passport.model;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TxwyBroadcastReceiver extends BroadcastReceiver {

	public int getIdentifier(String name, String defType)
	{
		// Depends on CometOptions.appActivity, which an activity must have set before this is
		// called.
		return CometOptions.appActivity.getApplicationContext().getResources().getIdentifier(name, defType, CometOptions.appActivity.getPackageName());
	}
	@Override
		public void onReceive(Context context, Intent intent){
			String FLAG = intent.getStringExtra("FLAG");
			boolean isInBackground = CometPassport.isApplicationBroughtToBackground(context);
			boolean isScreenLocked = CometPassport.isScreenLocked(context);
			boolean m_is_AdmobShow = PassportHelper.model(context).m_is_AdmobShow;
			boolean m_reply_alert = PassportHelper.model(context).m_reply_alert;
			Log.d("onReceive", "SDK:" + FLAG);	
			if(FLAG.equals("Reply")){
				// Time is in seconds, so 1800 is thirty minutes. Example: with reply_timestamp
				// 1000 and now 2900, duration is 1900, so the reply branch runs. Below 1800,
				// nothing happens and no alarm is set here.
				long timestamp = System.currentTimeMillis()/1000;
				long duration = timestamp-PassportHelper.model(context).reply_timestamp;
				Log.d("timestamp", String.valueOf(timestamp));
				Log.d("ad_timestamp", String.valueOf(PassportHelper.model(context).reply_timestamp));
				Log.d("duration", String.valueOf(duration));
				if(duration>= 1800){
					Intent reply_intent = new Intent();
					reply_intent.putExtra("FLAG", "Reply");
					reply_intent.setClass(context, TxwyBroadcastReceiver.class);
					// A PendingIntent with the same request code and an equal intent is the same
					// one, so the cancel call below matches an alarm set earlier with it.
					PendingIntent replySender = PendingIntent.getBroadcast(context, 2, reply_intent, 0);
					// The non-short-circuit & is harmless here, because all three values are plain
					// booleans that have already been computed.
					if(!isScreenLocked & !isInBackground & !m_reply_alert){
						Log.d("Reply", "屏幕解锁,前台运行");	
						CometPassport.model().getReply(context);
						
					}
					else{
						// Cancels before scheduling, so at most one reply alarm is pending. The
						// model's duration is passed both as the delay and as the later argument.
						CometPassport.TxwyAlarmCancel(context, replySender);
						CometPassport.TxwyAlarmService(context, PassportHelper.model(context).duration, "Reply",PassportHelper.model(context).duration,replySender);
						Log.d("Reply", "屏幕未解锁,或在后台");
					}
				}
				return;
			}
			else if(FLAG.equals("TxwyAd")){
				if(!isScreenLocked & !isInBackground){
					Log.d("TxwyAd", "屏幕解锁,前台运行");	
					// The received intent is reused and redirected to WebViewActivity with the ad
					// url. A receiver context is not an activity, so FLAG_ACTIVITY_NEW_TASK is
					// needed to start one.
					intent.putExtra("url", CometPassport.model().txwyWebAdUrl(context, PassportHelper.model(context).txwy_ad_url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(context, WebViewActivity.class);
					context.startActivity(intent);
				}
				else{
					Intent ad_intent = new Intent();
					ad_intent.putExtra("FLAG", "TxwyAd");
					ad_intent.setClass(context, TxwyBroadcastReceiver.class);
					PendingIntent adSender = PendingIntent.getBroadcast(context, 3, ad_intent, 0);
					// The delay is in seconds and is multiplied by 1000L into milliseconds in long
					// arithmetic. Example: a delay of 30 becomes 30000.
					CometPassport.TxwyAlarmService(context, PassportHelper.model(context).txwy_ad_delay*1000L, "Once", 100000,adSender);
				}
				return;
			}
			else if(FLAG.equals("CheckApp")){
				// Without checks or a uid, it returns before the reschedule below, so the check
				// loop stops.
				if(PassportHelper.model(context).m_checks == null || PassportHelper.model(context).m_checks.length() == 0 || PassportHelper.model(context).m_uid == null || PassportHelper.model(context).m_uid.length() == 0){
					return;
				}
				String m_check = PassportHelper.model(context).m_checks.toString();
				Log.d("ckeckapp", m_check);
				if(!isScreenLocked & !isInBackground){
					Log.d("CheckApp", "屏幕解锁,前台运行");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("type", "check");
					intent.setClass(context, TxwyEmptyActivity.class);
					context.startActivity(intent);
				}
				
				// Reached whether or not the foreground step ran, so the check repeats with a
				// delay of 60000 for as long as checks and a uid exist.
				Intent check_intent = new Intent();
				check_intent.putExtra("FLAG", "CheckApp");
				check_intent.setClass(context, TxwyBroadcastReceiver.class);
				PendingIntent checkSender = PendingIntent.getBroadcast(context, 4, check_intent, 0);
				CometPassport.TxwyAlarmService(context, 60000, "Once", 10000,checkSender);
				return;
			}
			else if(FLAG.equals("pushService")){
				// A missing id gives 0.
				int id = intent.getIntExtra("id", 0);
				String title = intent.getStringExtra("title");
				String content = intent.getStringExtra("content");
				CometPassport.pushService(context, id, title, content);
				return;
			}


			// Every FLAG not matched above ends here and opens PushServiceActivity with the
			// received intent.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, PushServiceActivity.class);
			context.startActivity(intent);
			Log.d("receive service", "now oncreate");	
			
		}
}
