/*
 * Handles a push broadcast whose extras carry a JSON payload under "com.parse.Data", logs its
 * fields and, when the payload language matches the device language, posts a notification that
 * opens MainActivity. The payload's type and its optional dialog and url fields are copied into
 * the launch intent as extras. Any JSONException, such as a missing lang or type key, is logged
 * and no notification is shown.
 */
package de.allara.shiftschedule.connection;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.activities.MainActivity;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	private static final String TAG = PushReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			String action = intent.getAction();
			JSONObject json = new JSONObject(intent.getExtras()
					.getString("com.parse.Data"));

			Log.d(TAG, "got action " + action + " with:");
			Iterator<String> itr = json.keys();
			while (itr.hasNext()) {
				String key = itr.next();
				Log.d(TAG, "..." + key + " => " + json.getString(key));
			}
			// Any lang other than "en" counts as German, and any device language other than "de"
			// counts as English. The notification is shown only when both sides agree: lang "en"
			// on a French device gives false == false and is shown, while lang "de" on the same
			// device gives true != false and is dropped.
			boolean notiGerman = !json.getString("lang").equals("en");
			boolean localeGerman = Locale.getDefault().getLanguage()
					.equals("de");

			Log.d(TAG, "language in notifiation is "
					+ (notiGerman ? "german" : "english") + " system is "
					+ (localeGerman ? "german" : "english"));

			if (notiGerman == localeGerman) {

				Intent resultIntent = new Intent(context,
						MainActivity.class);
				resultIntent.putExtra("push", json.getString("type"));
				// optString yields an empty string for absent keys, so these extras are always
				// put, possibly empty, whereas a missing type throws.
				resultIntent.putExtra("dialog_title", json.optString("dialog_title"));
				resultIntent.putExtra("dialog_message", json.optString("dialog_message"));
				resultIntent.putExtra("dialog_button_ok", json.optString("dialog_button_ok"));
				resultIntent.putExtra("dialog_button_cancel", json.optString("dialog_button_cancel"));
				resultIntent.putExtra("url", json.optString("url"));

				// The low 32 bits of the current time serve as both the PendingIntent request code
				// and the notification id. Pushes arriving in different milliseconds therefore get
				// separate notifications and separate one-shot intents instead of replacing each
				// other.
				int notificationID = (int) System.currentTimeMillis();

				// The PendingIntent is built from a task stack that holds only resultIntent.
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
				stackBuilder
						.addNextIntent(resultIntent);
				PendingIntent resultPendingIntent = stackBuilder
						.getPendingIntent(notificationID,
								PendingIntent.FLAG_ONE_SHOT);

				// The title falls back to the app name when the payload has no name key; the text
				// and ticker use desc, or an empty string.
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						context)
						.setSmallIcon(R.drawable.ic_launcher)
						.setLargeIcon(
								BitmapFactory.decodeResource(context
										.getResources(),
										R.drawable.ic_launcher))
						.setContentTitle(
								json.has("name") ? json.getString("name")
										: context
												.getResources()
												.getString(R.string.app_name))
						.setContentText(json.optString("desc"))
						.setDefaults(
								Notification.DEFAULT_SOUND
										| Notification.DEFAULT_VIBRATE)
						.setTicker(json.optString("desc")).setAutoCancel(true);

				mBuilder.setContentIntent(resultPendingIntent);
				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(notificationID, mBuilder.build());
			}

		} catch (JSONException e) {
			Log.d(TAG, "JSONException: " + e.getMessage());
		}
	}
}
