/*
 * Sets up the calendar layout and the side menu, then turns each menu tap into a started screen,
 * an outgoing intent or a dialog. The drawer gets its listener only through the field that
 * registerDrawerListener fills before onCreate looks the drawer up. Every handled menu tap closes
 * the drawer afterwards. All three dialogs are built through dialogBuilder, so they share one
 * theme. Which dialogs open at start depends only on extras of the starting intent.
 */
package de.allara.shiftschedule.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.adapter.SidebarAdapter;
import de.allara.shiftschedule.connection.RestApi;
import de.allara.shiftschedule.preferences.Prefs;

/**
 * The main screen: the month calendar (CalendarFragment) beside the side menu. Reaching it marks
 * the tutorial as shown. It also shows the rate dialog and the dialog of a push message when its
 * intent asks for them.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private DrawerLayout drawerLayout;
	private ListView sidebar;
	/**
	 * Held until onCreate passes it to the drawer; it is still null there if nothing registered.
	 */
	private DrawerLayout.DrawerListener drawerListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Runs on each creation, so reaching this screen once makes later starts go past the
		// tutorial.
		Prefs.tutorialShown();

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Must come after setContentView: only a listener stored during inflation is passed to the
		// drawer here, and one registered later stays in the field without reaching it.
		drawerLayout.setDrawerListener(drawerListener);
		sidebar = (ListView) findViewById(R.id.lv_sidebar);
		sidebar.setAdapter(new SidebarAdapter(this));
		sidebar.setOnItemClickListener(this);

		Intent intent = getIntent();
		// The default false keeps intents without this extra from showing the rate dialog.
		if (intent.getBooleanExtra(SplashscreenActivity.SHOULD_SHOW_RATE_DIALOG, false)) {
			showRateDialog();
		}
		// Only the key's presence counts; its value is ignored, and the dialog's texts and link
		// come from other extras.
		if (intent.hasExtra("push")) {
			showPushDialog(intent);
		}
	}

	/**
	 * Closes the start-side drawer when it is open, otherwise opens it.
	 */
	public void toggleMenu() {
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			drawerLayout.openDrawer(GravityCompat.START);
		}
	}

	/**
	 * The calendar fragment registers while the layout is inflated, before the drawer is found, so
	 * onCreate hands the listener on.
	 */
	public void registerDrawerListener(DrawerLayout.DrawerListener listener) {
		drawerListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are matched against SidebarAdapter's constants; a position with no case
		// returns early and leaves the drawer open.
		switch (position) {
		case SidebarAdapter.ELEMENT_EDIT_SHIFTS:
			startActivity(new Intent(this, ShiftListEditActivity.class));
			break;
		case SidebarAdapter.ELEMENT_ADD_SHIFT:
			startActivity(new Intent(this, ShiftEditActivity.class));
			break;
		case SidebarAdapter.ELEMENT_GENERAL_SETTINGS:
			startActivity(new Intent(this, GeneralSettingsActivity.class));
			break;
		case SidebarAdapter.ELEMENT_GCALENDAR:
			startActivity(new Intent(this, CalendarSyncActivity.class));
			break;
		case SidebarAdapter.ELEMENT_BACKGROUNDS:
			startActivity(new Intent(this, ChooseBackgroundActivity.class));
			break;
		case SidebarAdapter.ELEMENT_TUTORIAL:
			startActivity(new Intent(this, HowToActivity.class));
			break;
		case SidebarAdapter.ELEMENT_IMPRINT_CONTACT:
			startActivity(new Intent(this, ImprintContactActivity.class));
			break;
		case SidebarAdapter.ELEMENT_FEEDBACK:
			// SENDTO with a mailto URI offers mail apps, with the subject filled in.
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_mail)))
					.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject)));
			break;
		case SidebarAdapter.ELEMENT_NEWSLETTER:
			showNewsletterDialog();
			break;
		case SidebarAdapter.ELEMENT_SHARE:
			startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text)));
			break;
		case SidebarAdapter.ELEMENT_FACEBOOK:
			openUrl(getString(R.string.url_facebook));
			break;
		case SidebarAdapter.ELEMENT_YOUTUBE:
			openUrl(getString(R.string.url_youtube));
			break;
		case SidebarAdapter.ELEMENT_WEBSITE:
			openUrl(getString(R.string.url_website));
			break;
		default:
			return;
		}
		// Reached after every handled item, so the drawer also closes when a dialog opened instead
		// of a screen.
		drawerLayout.closeDrawer(GravityCompat.START);
	}

	private void openUrl(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	private AlertDialog.Builder dialogBuilder() {
		// Wrapping the activity in the custom theme gives each dialog built here the same style.
		return new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
	}

	private void showNewsletterDialog() {
		// Final so both button listeners read the field's text at the moment of the tap.
		final EditText email = new EditText(this);
		email.setHint(R.string.newsletter_email_hint);
		dialogBuilder().setTitle(R.string.newsletter_title).setView(email)
				.setPositiveButton(R.string.newsletter_sign_up, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// true asks to sign up; the neutral button below sends the same address
						// with false to sign out.
						new RestApi().sendNewsletterRequest(MainActivity.this, email.getText().toString(), true);
					}
				})
				.setNeutralButton(R.string.newsletter_sign_out, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new RestApi().sendNewsletterRequest(MainActivity.this, email.getText().toString(), false);
					}
				})
				.setNegativeButton(R.string.newsletter_cancel, null).show();
	}

	private void showRateDialog() {
		dialogBuilder().setTitle(R.string.rate_title).setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the store page of this app's own package, then marks the dialog as
						// shown.
						openUrl("market://details?id=" + getPackageName());
						Prefs.rateDialogShown();
					}
				})
				.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Unlike the other two buttons, this one does not mark the dialog as shown
						// but postpones it.
						Prefs.postponeRateDialog();
					}
				})
				.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining records the same state as rating, through rateDialogShown.
						Prefs.rateDialogShown();
					}
				}).show();
	}

	private void showPushDialog(Intent intent) {
		// Read before the builder so the click listener can open it later.
		final String url = intent.getStringExtra("url");
		// Title, message and both button labels all come from the push extras.
		dialogBuilder().setTitle(intent.getStringExtra("dialog_title"))
				.setMessage(intent.getStringExtra("dialog_message"))
				.setPositiveButton(intent.getStringExtra("dialog_button_ok"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openUrl(url);
					}
				})
				.setNegativeButton(intent.getStringExtra("dialog_button_cancel"), null).show();
	}
}
