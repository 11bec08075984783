/*
 * Robolectric tests for the main screen's side menu, the newsletter dialog, incoming push
 * broadcasts and the rate dialog. Side menu entries are clicked by position on lv_sidebar, and the
 * intent that the click starts is read back from the activity's shadow. The newsletter test runs
 * the dialog once with no service listening and then against a local NewsletterService, which it
 * stops in a finally block. Push payloads go in as broadcasts, and the posted notification's saved
 * intent is used to build a new MainActivity. The rate tests use dueStart to rewrite the start
 * counter and install time in the "Prefs" shared preferences, so the splash screen's next start
 * asks for the dialog.
 */
package de.allara.shiftschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import de.allara.shiftschedule.activities.CalendarSyncActivity;
import de.allara.shiftschedule.activities.ChooseBackgroundActivity;
import de.allara.shiftschedule.activities.GeneralSettingsActivity;
import de.allara.shiftschedule.activities.HowToActivity;
import de.allara.shiftschedule.activities.ImprintContactActivity;
import de.allara.shiftschedule.activities.MainActivity;
import de.allara.shiftschedule.activities.ShiftEditActivity;
import de.allara.shiftschedule.activities.ShiftListEditActivity;
import de.allara.shiftschedule.activities.SplashscreenActivity;
import de.allara.shiftschedule.adapter.SidebarAdapter;
import de.allara.shiftschedule.preferences.Prefs;
import newsletter.NewsletterService;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static MainActivity main(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the work that the button posted before the test looks at its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent clickMenu(MainActivity main, int position) {
		ListView sidebar = (ListView) main.findViewById(R.id.lv_sidebar);
		// No row view is passed; the position doubles as the item id.
		sidebar.performItemClick(null, position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void menuOpensTheAppsScreensAndSendsTheOutsideIntents() {
		MainActivity main = main(new Intent());
		main.findViewById(R.id.menu_btn).performClick();
		// the drawer slides in as it is drawn
		Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			main.getWindow().getDecorView().draw(new Canvas(frame));
		}
		assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

		// Both arrays run in parallel: entries[i] must start screens[i].
		int[] entries = { SidebarAdapter.ELEMENT_EDIT_SHIFTS, SidebarAdapter.ELEMENT_ADD_SHIFT,
				SidebarAdapter.ELEMENT_GENERAL_SETTINGS, SidebarAdapter.ELEMENT_GCALENDAR, SidebarAdapter.ELEMENT_BACKGROUNDS,
				SidebarAdapter.ELEMENT_TUTORIAL, SidebarAdapter.ELEMENT_IMPRINT_CONTACT };
		Class<?>[] screens = { ShiftListEditActivity.class, ShiftEditActivity.class, GeneralSettingsActivity.class,
				CalendarSyncActivity.class, ChooseBackgroundActivity.class, HowToActivity.class, ImprintContactActivity.class };
		for (int i = 0; i < entries.length; i++) {
			assertEquals(screens[i].getName(), clickMenu(main, entries[i]).getComponent().getClassName());
		}

		Intent mail = clickMenu(main, SidebarAdapter.ELEMENT_FEEDBACK);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// Feedback opens a mailto: URI built from the feedback_mail string.
		assertEquals("mailto:" + main.getString(R.string.feedback_mail), mail.getDataString());

		Intent share = clickMenu(main, SidebarAdapter.ELEMENT_SHARE);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(main.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

		int[] pages = { SidebarAdapter.ELEMENT_FACEBOOK, SidebarAdapter.ELEMENT_YOUTUBE, SidebarAdapter.ELEMENT_WEBSITE };
		int[] urls = { R.string.url_facebook, R.string.url_youtube, R.string.url_website };
		// Each page entry must send ACTION_VIEW with the URL string at the same index in urls.
		for (int i = 0; i < pages.length; i++) {
			Intent view = clickMenu(main, pages[i]);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(main.getString(urls[i]), view.getDataString());
		}
	}

	private static String newsletter(MainActivity main, String email, int button) throws InterruptedException {
		// Clears earlier toasts so the wait below only ends on a toast from this dialog.
		ShadowToast.reset();
		clickMenu(main, SidebarAdapter.ELEMENT_NEWSLETTER);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(email);
		click(dialog, button);
		// Polls up to 200 times with 50 ms sleeps (about 10 s). Each pass runs the main looper, so
		// a result posted from a background thread can show its toast.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void newsletterSignsUpAndOutThroughTheServiceAndReportsANetworkError() throws Exception {
		MainActivity main = main(new Intent());
		// Before any service is started, the request fails and the network error toast is shown.
		assertEquals(main.getString(R.string.newsletter_network_error),
				newsletter(main, "anna@example.org", DialogInterface.BUTTON_POSITIVE));

		// A local service records the addresses it receives, so the test can check sign-up and
		// sign-out on the service's side.
		NewsletterService service = new NewsletterService(443, "target/newsletter.p12", "changeit");
		try {
			assertEquals(main.getString(R.string.newsletter_signup_successful),
					newsletter(main, "anna@example.org", DialogInterface.BUTTON_POSITIVE));
			assertTrue(service.getAddresses().contains("anna@example.org"));
			assertEquals(main.getString(R.string.newsletter_signout_successful),
					newsletter(main, "anna@example.org", DialogInterface.BUTTON_NEUTRAL));
			assertTrue(service.getAddresses().isEmpty());
		} finally {
			service.stop();
		}
	}

	private static List<Notification> push(String lang) {
		Context context = RuntimeEnvironment.getApplication();
		String json = "{\"lang\":\"" + lang + "\",\"type\":\"news\",\"name\":\"News\",\"desc\":\"Something new\","
				+ "\"dialog_title\":\"New version\",\"dialog_message\":\"Have a look\",\"dialog_button_ok\":\"Show\","
				+ "\"dialog_button_cancel\":\"Not now\",\"url\":\"https://www.shiftplanner.example/news\"}";
		// The payload travels as a JSON string in the "com.parse.Data" extra of a broadcast with
		// the receive action.
		context.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", json));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns every notification posted so far, not only those from this call.
		return shadowOf(manager).getAllNotifications();
	}

	@Test
	public void pushInTheUsersLanguageNotifiesAndOpensItsDialog() {
		// The "de" payload posts nothing; the "en" payload then gives exactly one notification,
		// titled with the payload's name.
		assertTrue(push("de").isEmpty());
		List<Notification> notifications = push("en");
		assertEquals(1, notifications.size());
		assertEquals("News", shadowOf(notifications.get(0)).getContentTitle().toString());

		// The activity is built from the intent saved in the notification's content PendingIntent,
		// as a tap on the notification would start it.
		Intent opened = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
		MainActivity main = main(opened);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version", shadowOf(dialog).getTitle().toString());
		assertEquals("Have a look", shadowOf(dialog).getMessage().toString());
		// The dialog's positive button opens the payload's url with ACTION_VIEW.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent url = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, url.getAction());
		assertEquals("https://www.shiftplanner.example/news", url.getDataString());
	}

	/** The tenth start, three days after the first, asks for the dialog. */
	private static Intent dueStart() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
		// Clears the shown flag and the start counter before counting again.
		prefs.edit().putBoolean("rateDialogShown", false).putInt("appStartCount", 0).apply();
		// Only the side effect on the start counter matters here; the ten return values are
		// ignored.
		for (int i = 0; i < 10; i++) Prefs.shouldShowRateDialog();
		prefs.edit().putLong("appInstallTimestamp", System.currentTimeMillis() - Duration.ofDays(3).toMillis()).apply();
		SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
		// Gives the splash screen 500 ms of looper time to start its next screen, whose intent is
		// returned.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void rateDialogRatesPostponesOrNeverComesBack() {
		Prefs.tutorialShown();
		MainActivity main = main(dueStart());
		// Rating opens the store's details page for this package and turns the dialog off.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=de.allara.shiftschedule", shadowOf(main).getNextStartedActivity().getDataString());
		assertFalse(Prefs.shouldShowRateDialog());

		main(dueStart());
		// "Later" does not turn the dialog off for good, but it is not due right after.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertFalse(Prefs.shouldShowRateDialog());
		long installed = RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", Context.MODE_PRIVATE)
				.getLong("appInstallTimestamp", 0);
		// "Later" moves the install time to about one day before now, checked within 60 s.
		assertTrue(Math.abs(System.currentTimeMillis() - Duration.ofDays(1).toMillis() - installed) < 60000);

		main(dueStart());
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		// Even with the install time reset to 0, far in the past, the dialog stays off after the
		// negative button.
		RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit()
				.putLong("appInstallTimestamp", 0).apply();
		assertFalse(Prefs.shouldShowRateDialog());
	}
}
