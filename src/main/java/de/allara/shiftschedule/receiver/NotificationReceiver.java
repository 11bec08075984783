/*
 * Turns an alarm broadcast into a notification. If the intent carries a calendar event id, tapping
 * opens that event in the calendar app; otherwise it launches this app. The title comes from the
 * intent extra, and the notification dismisses itself when tapped.
 */
package de.allara.shiftschedule.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.CalendarContract;
import android.support.v4.app.NotificationCompat;

import de.allara.shiftschedule.R;

/**
 * Receiver for triggering alarms / showing the notification
 */
public class NotificationReceiver extends BroadcastReceiver
{
	/**
	 * This action must match the one CalendarHelper sets on the alarm intent, or the broadcast
	 * will not reach this receiver.
	 */
	public static final String BROADCAST_URI = "de.allara.shiftschedule.ACTION_NOTIFY";
	public static final String EXTRA_CALENDAR_URI = "calendar_uri";
	public static final String EXTRA_TITLE = "title";

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent contentIntent;
		// The extra holds the calendar event row id. It is -1 when the extra is missing or when
		// the shift entry was never written to a calendar.
		long calendarUri = intent.getLongExtra(EXTRA_CALENDAR_URI, -1);
		// The same truncated value serves as the PendingIntent request code and the notification
		// id. A later alarm for the same event therefore replaces its notification rather than
		// adding a second one.
		int requestCode = (int) calendarUri;

		if (calendarUri == -1)
		{
			contentIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		else
		{
			contentIntent = new Intent(Intent.ACTION_VIEW);
			contentIntent.setData(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calendarUri));
		}

		// FLAG_UPDATE_CURRENT swaps in the new content intent when a PendingIntent with this
		// request code already exists.
		PendingIntent contentPendingIntent = PendingIntent.getActivity(context, requestCode, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// build notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(intent.getStringExtra(EXTRA_TITLE))
				.setContentText(context.getString(R.string.notification_subtitle)).setContentIntent(contentPendingIntent)
				.setDefaults(Notification.DEFAULT_ALL).setSmallIcon(R.drawable.ic_notification_sw)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_open_sw));

		// finally show notification
		Notification notification = builder.build();
		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(requestCode, notification);
	}
}
