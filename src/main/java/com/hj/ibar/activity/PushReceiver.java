/*
 * Handles push broadcasts by their integer action extra. Payload broadcasts are parsed as JSON
 * into a PushReceiverBean and posted as a system notification by notice. Client-id broadcasts
 * store the id in LData.PUSH_CLIENT_ID. Tapping the notification opens MessageAct, with MainAct's
 * declared parents placed beneath it.
 */
package com.hj.ibar.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.bean.PushReceiverBean;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.WLog;

public class PushReceiver extends BroadcastReceiver {
	private NotificationManager mNotificationManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		WLog.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				// The payload bytes are decoded with the platform default charset. A null payload
				// is skipped, and no notification is posted.
				String data = new String(payload);
				PushReceiverBean pushBean = JSON.parseObject(data, PushReceiverBean.class);
				WLog.d("GetuiSdkDemo", "Got Payload:" + data);

				notice(context, pushBean);
			}
			break;

		case 10002:
			String cid = bundle.getString("clientid");
			LData.PUSH_CLIENT_ID = cid;
			WLog.d("GetuiSdkDemo", "Got ClientID:" + cid);
			break;

		default:
			break;
		}
	}

	private void notice(Context context, PushReceiverBean pushBean) {
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setTicker("I酒吧给您发来一条消息");
		builder.setSmallIcon(R.drawable.ic_notify);
		builder.setContentTitle(pushBean.getTitle());
		builder.setContentText(pushBean.getContent());
		builder.setLargeIcon(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.ic_notify));
		builder.setAutoCancel(true);
		// Before the target intent is finished, the login client id is copied into LData.CLIENT_ID
		// from the user_info preferences. It is read under the key user_info, with an empty string
		// when nothing is stored.
		Intent resultIntent = new Intent(context, MessageAct.class);

		// 获取shared
		SharedPreferences userInfoPrefs = context.getSharedPreferences(
				"user_info", 0);
		// 获取登录clientID
		LData.CLIENT_ID = userInfoPrefs.getString("user_info", "");

		resultIntent.putExtra("PushReceiver", "PushReceiver");
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(MainAct.class);
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
		// whose extras are replaced by the latest.
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);

		// biz_id serves as the notification id, so a push with the same biz_id replaces the
		// earlier notification instead of adding another.
		mNotificationManager.notify(pushBean.getBiz_id(),
				builder.build());
	}
}
