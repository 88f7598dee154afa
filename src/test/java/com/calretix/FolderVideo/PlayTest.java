/*
 * Robolectric tests of playback on the list screen and in Full. Each test gets a Host from
 * Host.inList, which scans the stub videos, passes the permission screen, makes list A and adds
 * the named folders. The test then presses views by id name and moves time on with settle or play.
 * It checks the static fields of ListPlay, VideoService and Common, and rows that Host.query reads
 * from the app's database. Tests share those statics, so each one ends through Host.end.
 */
package com.calretix.FolderVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Playback in ListPlay through VideoService, and Full. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/**
	 * Host.end lets the app's pending timers run out for 1.6 s and then drops Host.current, so
	 * they cannot fire inside the next test.
	 */
	@After
	public void end() {
		Host.end();
	}

	/**
	 * Reads ListPlay's static title view, so it shows whatever the latest ListPlay instance wrote
	 * there.
	 */
	static String title() {
		return ListPlay.textViewTitle.getText().toString();
	}

	@Test
	public void playAndPause() throws Exception {
		// With no folders, list A is empty: the first press of play only raises the s2 toast,
		// compared by resource and not by its words.
		Host h = Host.inList();
		h.click("imageViewPlay");
		assertEquals(h.app.getString(R.string.s2), ShadowToast.getTextOfLatestToast());
		// addFolder ticks each folder row whose text starts with "[ ] Movies/Trips/ |", which is
		// the unchecked box followed by the row's first text.
		h.addFolder("Movies/Trips/");
		h.click("imageViewPlay");
		ListPlay play = ListPlay.mThis;
		assertTrue(Common.isPlaying());
		assertEquals("Beach", title());
		// The total time comes from the duration that mp4Info read from the stub file and that the
		// shadow player reports.
		assertEquals("00:00:04", ListPlay.textViewTime2.getText().toString());
		assertTrue(play.adapter.color[0]);
		assertEquals(R.drawable.pause, VideosTest.drawable(play.imageViewPlay));
		// Two device seconds of looper time put the seek bar, counted in ms, at 1000 or more.
		h.play(2);
		assertTrue(play.seekBar1.getProgress() >= 1000);
		h.click("imageViewPlay");
		assertFalse(Common.isPlaying());
		assertEquals(R.drawable.play, VideosTest.drawable(play.imageViewPlay));
		// Tapping the name of row 1 starts that clip at once, and the highlight moves from row 0
		// to row 1.
		h.row(1, null);
		assertEquals("Hill", title());
		assertTrue(Common.isPlaying());
		assertTrue(play.adapter.color[1] && !play.adapter.color[0]);
	}

	@Test
	public void previousAndNextWrapAndPreviousRestartsAfterTenSeconds() throws Exception {
		Host h = Host.inList("Movies/Camera/", "Movies/Clips/");
		h.click("imageViewPlay");
		assertEquals("VID_0001", title());
		// From VID_0001, two presses of next reach Cat, and a third press wraps round to VID_0001;
		// pressing previous then wraps back to Cat.
		h.click("imageViewTobe");
		h.click("imageViewTobe");
		assertEquals("Cat", title());
		h.click("imageViewTobe");
		assertEquals("VID_0001", title());
		h.click("imageViewAsis");
		assertEquals("Cat", title());
		h.click("imageViewAsis");
		assertEquals("VID_0002", title());
		// After 11 s of play, previous restarts the current clip near 0 ms instead of going back a
		// row.
		h.play(11);
		h.click("imageViewAsis");
		assertEquals("VID_0002", title());
		assertTrue(VideoService.mThis.getPos() < 1000);
		assertTrue(Common.isPlaying());
	}

	@Test
	public void repeatModesCycleAndDecideTheEndOfAClip() throws Exception {
		Host h = Host.inList("Movies/Trips/");
		ListPlay play = ListPlay.mThis;
		String id = Common.titleId + "";
		h.click("imageViewPlay");
		h.play(5);
		assertEquals("Hill", title());
		// Without repeat, the clips run out and playback stops after the last row.
		h.play(7);
		assertFalse(Common.isPlaying());
		// Repeat cycles from none to all to one and back to none, and each change is stored as
		// reType: here 2, and 1 after the third press.
		h.click("imageViewRe");
		assertEquals(R.drawable.re_all, VideosTest.drawable(play.imageViewRe));
		assertEquals(List.of("2"), h.query("select reType from FolderTitleList where _id = ?", id));
		h.row(1, null);
		h.play(7);
		assertEquals("Beach", title());
		assertTrue(Common.isPlaying());
		h.click("imageViewRe");
		assertEquals(R.drawable.re_1, VideosTest.drawable(play.imageViewRe));
		h.play(5);
		assertEquals("Beach", title());
		assertTrue(Common.isPlaying());
		h.click("imageViewRe");
		assertEquals(R.drawable.re_no, VideosTest.drawable(play.imageViewRe));
		assertEquals(List.of("1"), h.query("select reType from FolderTitleList where _id = ?", id));
	}

	/**
	 * Five presses of next give five different titles, so no row is drawn twice within that round.
	 */
	@Test
	public void shuffleDrawsEveryRowOncePerRound() throws Exception {
		Host h = Host.inList("Movies/Trips/", "Movies/Clips/", "Movies/Camera/");
		h.click("imageViewRandom");
		assertEquals(R.drawable.random_on, VideosTest.drawable(ListPlay.mThis.imageViewRandom));
		assertEquals(List.of("2"), h.query("select randomType from FolderTitleList where _id = ?", Common.titleId + ""));
		h.click("imageViewPlay");
		Set<String> drawn = new HashSet<>();
		for (int i = 0; i < 5; i++) {
			h.click("imageViewTobe");
			drawn.add(title());
		}
		assertEquals(5, drawn.size());
		// The playing list emptied with repeat-all on: the clip ends with nothing to draw.
		h.click("imageViewRe");
		h.click("checkBoxAll");
		h.click("imageViewM");
		// 13 s outlasts the clip that is playing, so its end is reached with no rows left to draw.
		h.play(13);
		assertFalse(Common.isPlaying());
		h.click("imageViewRandom");
		assertEquals(R.drawable.random_no, VideosTest.drawable(ListPlay.mThis.imageViewRandom));
		assertEquals(List.of("1"), h.query("select randomType from FolderTitleList where _id = ?", Common.titleId + ""));
	}

	@Test
	public void seekShowsTheTimeAndPlaysFromThere() throws Exception {
		Host h = Host.inList("Movies/Camera/");
		h.click("imageViewPlay");
		h.click("imageViewPlay");
		SeekBar bar = ListPlay.mThis.seekBar1;
		// setProgress fires the bar's listener, so the start time shows 00:00:03 before any seek
		// happens.
		bar.setProgress(3000);
		assertEquals("00:00:03", ListPlay.textViewTime1.getText().toString());
		// Robolectric does not drag the bar, so the test calls the listener's stop-tracking hook
		// itself; the service then plays from 3000 ms, give or take 100.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		h.settle();
		assertTrue(Common.isPlaying());
		assertEquals(3000, VideoService.mThis.getPos(), 100);
		// A larger maximum allows 3725000 ms, which is 3600 + 120 + 5 seconds, shown as 01:02:05.
		bar.setMax(4000000);
		bar.setProgress(3725000);
		assertEquals("01:02:05", ListPlay.textViewTime1.getText().toString());
	}

	@Test
	public void fullScreenHidesTheControlsWhilePlayingAndBackReturns() throws Exception {
		Host h = Host.inList("Movies/Camera/");
		ListPlay play = ListPlay.mThis;
		// Turned before any clip has a size.
		Configuration land = new Configuration(h.app.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The screen in front gets a landscape configuration change through its controller.
		h.stack.get(h.stack.size() - 1).configurationChange(land);
		h.click("imageViewPlay");
		h.click("imageViewFull");
		assertTrue(play.fullYn);
		assertEquals(View.GONE, play.LinearLayoutTop.getVisibility());
		assertEquals(View.GONE, play.listView1.getVisibility());
		assertEquals(View.VISIBLE, play.LinearLayoutDown.getVisibility());
		// After 3.5 s of play in full mode the lower controls are hidden; tapping the whole layout
		// shows them again.
		h.settle(3500);
		assertEquals(View.GONE, play.LinearLayoutDown.getVisibility());
		h.click("LinearLayoutAll");
		assertEquals(View.VISIBLE, play.LinearLayoutDown.getVisibility());
		// Back only leaves full mode: the list comes back and playback goes on.
		h.back();
		assertFalse(play.fullYn);
		assertEquals(View.VISIBLE, play.listView1.getVisibility());
		assertTrue(Common.isPlaying());
		h.click("surfaceView1");
		assertTrue(play.fullYn);
		h.click("imageViewFull");
		assertFalse(play.fullYn);
	}

	@Test
	public void backgroundPlaybackShowsANotificationAndObeysSessionFocusAndHeadphones() throws Exception {
		Host h = Host.inList("Movies/Trips/");
		h.click("imageViewPlay");
		// The service posts its notification under id 1, titled with the clip that is playing.
		Notification n = shadowOf(h.app.getSystemService(NotificationManager.class)).getNotification(1);
		assertEquals("Beach", n.extras.getString(Notification.EXTRA_TITLE));
		VideoService service = VideoService.mThis;
		// The system hands the session's buttons to the callback that the service gave it.
		service.callback.onPause();
		h.settle();
		assertFalse(Common.isPlaying());
		service.callback.onPlay();
		h.settle();
		assertTrue(Common.isPlaying());
		service.callback.onSkipToNext();
		h.settle();
		assertEquals("Hill", title());
		assertEquals("Hill", shadowOf(h.app.getSystemService(NotificationManager.class)).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
		// A lasting loss of audio focus pauses playback; after play is pressed again, the noisy
		// broadcast pauses it as well.
		service.audioFocusChangeListner.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		h.settle();
		assertFalse(Common.isPlaying());
		h.click("imageViewPlay");
		h.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		h.settle();
		assertFalse(Common.isPlaying());
	}

	@Test
	public void leavingTheListSavesItsStateAndReopeningRestoresIt() throws Exception {
		Host h = Host.inList("Movies/Trips/", "Movies/Clips/");
		// Starts row 1, then turns on repeat-all and shuffle and pauses at 2 s or later, so every
		// saved column has a value to check on return.
		h.row(1, null);
		h.click("imageViewRe");
		h.click("imageViewRandom");
		h.play(2);
		h.click("imageViewPlay");
		String id = Common.titleId + "";
		h.back();
		assertTrue(h.front() instanceof ListTitle);
		assertEquals(List.of("1"), h.query("select listSeq from FolderTitleList where _id = ?", id));
		assertEquals(List.of("2"), h.query("select reType from FolderTitleList where _id = ?", id));
		assertEquals(List.of("2"), h.query("select randomType from FolderTitleList where _id = ?", id));
		assertTrue(Integer.parseInt(h.query("select CurrentPosition from FolderTitleList where _id = ?", id).get(0)) >= 2000);
		// Reopening the list restores the repeat and shuffle icons and the service's row index.
		h.row(0, null);
		assertEquals(R.drawable.re_all, VideosTest.drawable(ListPlay.mThis.imageViewRe));
		assertEquals(R.drawable.random_on, VideosTest.drawable(ListPlay.mThis.imageViewRandom));
		assertEquals(1, ListPlay.mThis.mService.listSeq);
	}

	@Test
	public void backWhilePlayingKeepsPlayingInTheBackground() throws Exception {
		Host h = Host.inList("Movies/Trips/");
		h.click("imageViewPlay");
		// Back while playing moves the task to the back instead of closing ListPlay, and the music
		// keeps going.
		h.back();
		assertTrue(shadowOf(h.front()).isTaskMovedToBack());
		assertTrue(Common.isPlaying());
	}

	@Test
	public void exitStopsPlaybackAndOffersTheStore() throws Exception {
		Host h = Host.inList("Movies/Trips/");
		h.click("imageViewPlay");
		h.click("imageViewEnd");
		assertFalse(Common.isPlaying());
		// Exit releases the player and leaves the service's player field null.
		assertNull(VideoService.mThis.mediaPlayer);
		assertTrue(TitleTest.dialogText().contains(h.app.getString(R.string.s333)));
		h.button("Buy");
		// Host.open records any intent for another app in outside instead of opening a screen.
		assertEquals("market://details?id=com.example.FolderVideoPro", h.outside.get(0).getDataString());
		h.click("imageViewEnd");
		h.button("EXIT");
		assertTrue(h.front() instanceof ListTitle);
	}

	/**
	 * Under the Korean locale qualifier, exit shows no dialog and goes straight back to ListTitle.
	 */
	@Test
	@Config(qualifiers = "ko-rKR")
	public void exitInKoreaClosesWithoutAsking() throws Exception {
		Host h = Host.inList("Movies/Trips/");
		h.click("imageViewPlay");
		h.click("imageViewEnd");
		assertFalse(Common.isPlaying());
		assertNull(Host.dialog());
		assertTrue(h.front() instanceof ListTitle);
	}

	@Test
	public void optionsMenuShowsListPlaysOwnItems() throws Exception {
		Host h = Host.inList();
		h.click("imageViewMM");
		// optionsMenu builds a fresh menu through onCreatePanelMenu, so visibility is checked just
		// as it would be when the menu opens.
		android.view.Menu menu = h.optionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			int item = menu.getItem(i).getItemId();
			assertEquals(item == R.id.menu_settings0 || item == R.id.menu_settings1 || item == R.id.menu_settings2, menu.getItem(i).isVisible());
		}
		h.menu("menu_settings0");
		h.menu("menu_settings1");
		h.menu("menu_settings2");
		// Each of the three items opens one store intent, kept in outside in the order they were
		// chosen.
		assertEquals("market://details?id=com.example.EarPhoneV2", h.outside.get(0).getDataString());
		assertEquals("market://details?id=com.example.FolderMusic", h.outside.get(1).getDataString());
		assertEquals("market://search?q=pub:ExamplePublisher", h.outside.get(2).getDataString());
	}

	@Test
	public void fullPlayerDrivesTheServiceAndClosesBackToTheList() throws Exception {
		Host h = Host.inList("Movies/Trips/");
		// The info provider reads these durations when a player is prepared, so setting them to
		// 150000 ms before Full opens lets the seek to 120000 fit.
		h.media.values().forEach(v -> v[0] = 150000);
		// Full is opened straight through Host.open, as if another screen had started it.
		h.open(new Intent(h.app, Full.class));
		SeekBar bar = Full.mThis.seekBar1;
		h.settle();
		h.click("imageViewPlay");
		assertTrue(Common.isPlaying());
		assertEquals("Beach", VideoService.mThis.arrListTitle.get(VideoService.mThis.listSeq));
		h.click("imageViewTobe");
		assertEquals(1, VideoService.mThis.listSeq);
		h.click("imageViewAsis");
		assertEquals(0, VideoService.mThis.listSeq);
		bar.setProgress(120000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		h.settle();
		assertEquals(120000, VideoService.mThis.getPos(), 100);
		h.click("imageViewPlay");
		assertFalse(Common.isPlaying());
		h.back();
		assertTrue(h.front() instanceof ListPlay);
		// Host.step keeps a repeated bind of the same connection only once, so exactly one binding
		// stays after Full closes.
		assertEquals(1, h.shadowApp.getBoundServiceConnections().size());
	}
}
