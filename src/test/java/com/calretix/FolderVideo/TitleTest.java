/*
 * Robolectric tests that drive the app as a user would, through a Host object: each test builds a
 * Host, launches it (or uses ready to reach the playlists screen directly), then clicks views by
 * id, answers permission requests, presses dialog buttons and picks menu items. The tests then
 * check the activity in front, the text of the open dialog, the rows of launcherList, rows read
 * from the app's database with query, and the intents collected in h.outside. ConsentInformation's
 * two static fields are shared by every test, so the tests that change them put them back in
 * finally blocks.
 */
package com.calretix.FolderVideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The permission gate, the playlists screen and what it starts. */
@RunWith(RobolectricTestRunner.class)
public class TitleTest {

	/**
	 * Runs after every test, a failed one included, so each test's Host is ended before the next
	 * test builds its own.
	 */
	@After
	public void end() {
		Host.end();
	}

	/**
	 * Joins the texts under the current dialog's decor view into one string, so a test can check a
	 * message with contains. It throws NullPointerException when Host.dialog() returns null, so
	 * call it only while a dialog is open.
	 */
	static String dialogText() {
		StringBuilder sb = new StringBuilder();
		Host.texts(Host.dialog().getWindow().getDecorView(), sb, "/");
		return sb.toString();
	}

	/**
	 * On first start Alert0 is in front. Agreeing asks only for READ_MEDIA_VIDEO, and granting it
	 * opens ListTitle. A second launch is expected to open ListTitle directly once
	 * agreePermissions holds "Y".
	 */
	@Test
	public void firstStartAsksForVideosThenOpensPlaylists() {
		Host h = new Host();
		h.launch();
		assertTrue(h.front() instanceof Alert0);
		h.click("buttonAgree");
		assertArrayEquals(new String[] { Manifest.permission.READ_MEDIA_VIDEO }, shadowOf(h.front()).getLastRequestedPermission().requestedPermissions);
		h.answer(true);
		assertTrue(h.front() instanceof ListTitle);
		assertEquals(List.of("Y"), h.query("select data from FolderVideoConfig where key = ?", "agreePermissions"));
		h.launch();
		assertTrue(h.front() instanceof ListTitle);
		assertTrue(h.find("launcherList") instanceof ListView);
	}

	/**
	 * The first denial shows sNoAgree with a Retry button. A denial after Retry offers Settings,
	 * which opens the app details page for this package. A denial followed by Cancel leaves Alert0
	 * in front, with no agreePermissions row stored.
	 */
	@Test
	public void deniedVideosOfferRetryThenSettings() {
		Host h = new Host();
		h.launch();
		h.click("buttonAgree");
		h.answer(false);
		assertTrue(dialogText().contains(h.app.getString(R.string.sNoAgree)));
		h.button("Retry");
		h.answer(false);
		h.button("Settings");
		// h.outside gathers the intents the app sends out in order, so the last one is the
		// settings intent.
		Intent settings = h.outside.get(h.outside.size() - 1);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.calretix.FolderVideo", settings.getDataString());
		h.click("buttonAgree");
		h.answer(false);
		h.button("Cancel");
		assertNull(Host.dialog());
		assertTrue(h.front() instanceof Alert0);
		assertTrue(h.query("select data from FolderVideoConfig where key = ?", "agreePermissions").isEmpty());
	}

	/**
	 * The first answer grants videos and the second denies the request that follows, which is
	 * explained with ssNoAgree. Playlists are listed newest first: B, made after A, is row 0.
	 */
	@Test
	public void playlistsNewestFirstAndDeniedNotificationsExplained() {
		Host h = new Host();
		h.launch();
		h.click("buttonAgree");
		h.answer(true);
		h.answer(false);
		assertTrue(dialogText().contains(h.app.getString(R.string.ssNoAgree)));
		h.button("Close");
		h.newList("A");
		h.newList("B");
		assertEquals(List.of("B | ", "A | "), Host.rows((ListView) h.find("launcherList")));
	}

	/**
	 * The default name "Play list" is nine characters, and the selection spans 0 to 9, so typing
	 * replaces all of it. A new list hides buttonDel, and Cancel stores nothing.
	 */
	@Test
	public void newPlaylistSavedOnlyBySave() {
		Host h = new Host();
		h.ready();
		h.click("imageViewAdd");
		EditText name = (EditText) h.find("editText1");
		assertEquals("Play list", name.getText().toString());
		assertEquals(0, name.getSelectionStart());
		assertEquals(9, name.getSelectionEnd());
		assertEquals(View.INVISIBLE, h.find("buttonDel").getVisibility());
		h.click("buttonCancel");
		assertTrue(Host.rows((ListView) h.find("launcherList")).isEmpty());
		h.click("imageViewAdd");
		h.click("buttonSave");
		assertEquals(List.of("Play list | "), Host.rows((ListView) h.find("launcherList")));
	}

	/**
	 * An apostrophe in the name is saved as a backtick, so "Tom's" is listed as "Tom`s". Delete
	 * asks with s7 first: NO keeps EditTitle open, and YES returns to ListTitle with the list
	 * gone.
	 */
	@Test
	public void renameKeepsQuoteAsBacktickAndDeleteAsksFirst() {
		Host h = new Host();
		h.ready();
		h.newList("A");
		h.row(0, "IconEdit");
		assertEquals("A", ((EditText) h.find("editText1")).getText().toString());
		assertEquals(View.VISIBLE, h.find("buttonDel").getVisibility());
		h.type("Tom's");
		h.click("buttonSave");
		assertEquals(List.of("Tom`s | "), Host.rows((ListView) h.find("launcherList")));
		h.row(0, "IconEdit");
		h.click("buttonDel");
		assertTrue(dialogText().contains(h.app.getString(R.string.s7)));
		h.button("NO");
		assertTrue(h.front() instanceof EditTitle);
		h.click("buttonDel");
		h.button("YES");
		assertTrue(h.front() instanceof ListTitle);
		assertTrue(Host.rows((ListView) h.find("launcherList")).isEmpty());
	}

	/**
	 * Rows are newest first, so after making A and then B, row 1 is A and row 0 is B. A gets Trips
	 * and B gets Clips. Reopening row 1 must show only A's two Trips videos.
	 */
	@Test
	public void eachPlaylistOpensWithItsOwnVideos() throws Exception {
		Host h = new Host();
		h.scan(new File("stubs/videos"));
		h.ready();
		h.newList("A");
		h.newList("B");
		h.row(1, null);
		h.addFolder("Movies/Trips/");
		h.back();
		h.row(0, null);
		h.addFolder("Movies/Clips/");
		assertEquals(List.of("[ ] Cat | 00:00:03 | "), Host.rows((ListView) h.find("launcherList")));
		h.back();
		h.row(1, null);
		assertEquals(List.of("[ ] Beach | 00:00:04 | ", "[ ] Hill | 00:00:06 | "), Host.rows((ListView) h.find("launcherList")));
	}

	/**
	 * The cloud button opens ListPlay with Common.titleId set to -1, and adding a folder creates a
	 * FolderTitleList row with _id -1. With wifi off, a tap shows the options bar and the
	 * s_wifi_check toast and does not play; after switchWifi the same tap starts playback.
	 */
	@Test
	public void cloudListRefusesPlaybackWithoutWifi() throws Exception {
		Host h = new Host();
		h.scan(new File("stubs/videos"));
		h.ready();
		h.click("imageViewCloud");
		assertTrue(h.front() instanceof ListPlay);
		assertEquals(-1L, Common.titleId);
		h.addFolder("Movies/Clips/");
		assertEquals(1, h.query("select _id from FolderTitleList where _id = -1").size());
		h.wifi(false);
		h.row(0, null);
		ListPlay play = (ListPlay) h.front();
		assertEquals(View.VISIBLE, play.LinearLayoutOption.getVisibility());
		assertEquals(h.app.getString(R.string.s_wifi_check), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(Common.isPlaying());
		h.click("switchWifi");
		h.row(0, null);
		assertTrue(Common.isPlaying());
	}

	/**
	 * Only three menu items are visible, in this order. The share item sends a chooser whose inner
	 * intent carries the store link, and the third intent sent out opens the FolderMusic store
	 * page.
	 */
	@Test
	public void menuShowsTitleItemsAndOpensEach() {
		Host h = new Host();
		h.ready();
		h.click("b_menu");
		android.view.Menu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu();
		List<Integer> shown = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) shown.add(menu.getItem(i).getItemId());
		assertEquals(List.of(R.id.menu_app_recommand, R.id.menu_app_apps, R.id.menu_app_folder_music), shown);
		h.menu("menu_app_recommand");
		Intent share = h.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://play.google.com/store/apps/details?id=com.calretix.FolderVideo", share.getStringExtra(Intent.EXTRA_TEXT));
		h.click("b_menu");
		h.menu("menu_app_apps");
		h.click("b_menu");
		h.menu("menu_app_folder_music");
		assertEquals("https://play.google.com/store/apps/details?id=com.example.FolderMusic", h.outside.get(2).getDataString());
	}

	/**
	 * With required set, ready shows the consent form. After it is closed, b_menu is visible and
	 * the privacy item opens the privacy options dialog.
	 */
	@Test
	public void consentRequiredShowsFormAndPrivacyItem() {
		ConsentInformation.required = true;
		try {
			Host h = new Host();
			h.ready();
			assertTrue(dialogText().contains("Consent form"));
			h.button("OK");
			assertEquals(View.VISIBLE, h.find("b_menu").getVisibility());
			h.click("b_menu");
			h.menu("menu_app_privacy");
			assertTrue(dialogText().contains("Privacy options"));
		} finally {
			ConsentInformation.required = false;
		}
	}

	/**
	 * With ads allowed, admobLayout gets an AdView as its first child, both on the playlists
	 * screen and inside a list.
	 */
	@Test
	public void bannersLoadOnceConsentAllows() {
		Host h = new Host();
		h.ready();
		assertTrue(((LinearLayout) h.find("admobLayout")).getChildAt(0) instanceof AdView);
		h.newList("A");
		h.row(0, null);
		assertTrue(((LinearLayout) h.find("admobLayout")).getChildAt(0) instanceof AdView);
	}

	/**
	 * With canRequestAds false, admobLayout stays empty on the playlists screen and on ListFolder,
	 * and Cancel there still returns to ListPlay.
	 */
	@Test
	public void noBannersWhileConsentRefusesAds() {
		ConsentInformation.allowed = false;
		try {
			Host h = new Host();
			h.ready();
			assertEquals(0, ((LinearLayout) h.find("admobLayout")).getChildCount());
			h.newList("A");
			h.row(0, null);
			h.click("imageViewP");
			assertEquals(0, ((LinearLayout) h.find("admobLayout")).getChildCount());
			h.click("imageButtonCancel");
			assertTrue(h.front() instanceof ListPlay);
		} finally {
			ConsentInformation.allowed = true;
		}
	}

	/**
	 * Starts after the third are simulated by calling CRate.checkRate on the front activity. A
	 * start counts as asking for a review when any log message during it contains
	 * requestInAppReview.
	 */
	@Test
	public void reviewRequestedOnThe3rd20thAnd40thStart() {
		Host h = new Host();
		h.ready();
		// The screen that sent the new user to Alert0 was start 1, the one after it start 2.
		List<Integer> asked = new ArrayList<>();
		for (int start = 3; start <= 40; start++) {
			// Clearing the log each round means a message is counted only for the start that wrote
			// it.
			ShadowLog.clear();
			if (start <= 3) {
				h.launch();
			} else {
				CRate.checkRate(h.front());
				h.settle(300);
			}
			for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
				if (item.msg.contains("requestInAppReview")) asked.add(start);
			}
		}
		assertEquals(List.of(3, 20, 40), asked);
	}
}
