/*
 * Robolectric tests of one play list's videos: Host.inList opens a list, addFolder adds whole
 * folders, and imageViewP, imageViewM and the save buttons on ListFolder and ListFile add and
 * remove videos, with results read back as launcherList rows. The last three tests call MyDBHelper
 * and VideoService directly, without the screens.
 */
package com.calretix.FolderVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A play list's videos, added by folder or by file, and removed. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

	@After
	public void end() {
		Host.end();
	}

	static List<String> rows(Host h) {
		return Host.rows((ListView) h.find("launcherList"));
	}

	/**
	 * Gives the drawable resource an ImageView was made from, read through its Robolectric shadow,
	 * so icons can be compared by resource id.
	 */
	static int drawable(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Rows keep the order in which folders were added: Trips (Beach, Hill), then Clips (Cat).
	 * After the list's saved listSeq is set to 2, reType to '3' and randomType to '2', reopening
	 * shows the re_1 and random_on icons, and play starts at index 2, which is Cat.
	 */
	@Test
	public void listShowsItsVideosInSavedOrderAndRestoresItsModes() throws Exception {
		Host h = Host.inList();
		h.addFolder("Movies/Trips/");
		h.addFolder("Movies/Clips/");
		assertEquals(List.of("[ ] Beach | 00:00:04 | ", "[ ] Hill | 00:00:06 | ", "[ ] Cat | 00:00:03 | "), rows(h));
		ListView list = (ListView) h.find("launcherList");
		ImageView icon = list.getAdapter().getView(0, null, list).findViewById(R.id.ivIcon);
		assertEquals(R.drawable.baseline_local_movies_24, drawable(icon));
		h.back();
		// Writes the saved modes straight into the database and closes it before the list is
		// reopened from the title screen.
		SQLiteDatabase db = new MyDBHelper(h.app, MyDBHelper.dbNm, null, MyDBHelper.dbVer).getWritableDatabase();
		db.execSQL("update FolderTitleList set listSeq = 2, reType = '3', randomType = '2' where title = 'A'");
		db.close();
		h.row(0, null);
		ListPlay play = (ListPlay) h.front();
		assertEquals(R.drawable.re_1, drawable(play.imageViewRe));
		assertEquals(R.drawable.random_on, drawable(play.imageViewRandom));
		h.click("imageViewPlay");
		assertEquals("Cat", ListPlay.textViewTitle.getText().toString());
	}

	/**
	 * Adding Trips twice still gives two rows, so a video already in the list is not added again.
	 * Saving with nothing checked shows s3 and stays on ListFolder. Checking all folders appends
	 * only the videos not yet in the list, and the loading dialog field ends up null.
	 */
	@Test
	public void addByFolderAddsEveryVideoUnderTheCheckedFoldersOnce() throws Exception {
		Host h = Host.inList();
		h.addFolder("Movies/Trips/");
		h.addFolder("Movies/Trips/");
		assertEquals(2, rows(h).size());
		h.click("imageViewP");
		h.click("imageButtonSave");
		assertEquals(h.app.getString(R.string.s3), ShadowToast.getTextOfLatestToast());
		assertTrue(h.front() instanceof ListFolder);
		h.click("imageButtonCancel");
		assertTrue(h.front() instanceof ListPlay);
		h.click("imageViewP");
		h.click("checkBoxAll");
		h.click("imageButtonSave");
		assertEquals(List.of("[ ] Beach | 00:00:04 | ", "[ ] Hill | 00:00:06 | ", "[ ] Cat | 00:00:03 | ",
				"[ ] VID_0001 | 00:00:05 | ", "[ ] VID_0002 | 00:00:12 | "), rows(h));
		assertEquals(null, CDialog.loading);
	}

	/**
	 * Tapping a folder's name (row 1, Trips) opens ListFile with only that folder's videos. Saving
	 * with nothing checked shows s3, and checking row 1 saves only Hill. Folder row 2 holds
	 * VID_0001 and VID_0002, and checking all of them appends both.
	 */
	@Test
	public void addByFileAddsTheCheckedVideosOfOneFolder() throws Exception {
		Host h = Host.inList();
		h.click("imageViewP");
		h.row(1, "tvName");
		assertTrue(h.front() instanceof ListFile);
		assertEquals(List.of("[ ] Beach | 00:00:04 | ", "[ ] Hill | 00:00:06 | "), rows(h));
		h.click("imageButtonSave");
		assertEquals(h.app.getString(R.string.s3), ShadowToast.getTextOfLatestToast());
		h.row(1, "cName");
		h.click("imageButtonSave");
		assertEquals(List.of("[ ] Hill | 00:00:06 | "), rows(h));
		h.click("imageViewP");
		h.row(2, "ivIcon");
		h.click("checkBoxAll");
		h.click("imageButtonSave");
		assertTrue(h.front() instanceof ListPlay);
		assertEquals(List.of("[ ] Hill | 00:00:06 | ", "[ ] VID_0001 | 00:00:05 | ", "[ ] VID_0002 | 00:00:12 | "), rows(h));
		assertEquals(null, CDialog.loading);
	}

	/**
	 * Removing with nothing checked shows s1 instead. Checking row 0 removes Beach, and checking
	 * all empties the list.
	 */
	@Test
	public void removeTakesTheCheckedVideosOutOfThisList() throws Exception {
		Host h = Host.inList();
		h.addFolder("Movies/Trips/");
		h.addFolder("Movies/Clips/");
		h.click("imageViewM");
		assertEquals(h.app.getString(R.string.s1), ShadowToast.getTextOfLatestToast());
		h.row(0, "cName");
		h.click("imageViewM");
		assertEquals(List.of("[ ] Hill | 00:00:06 | ", "[ ] Cat | 00:00:03 | "), rows(h));
		h.click("checkBoxAll");
		h.click("imageViewM");
		assertTrue(rows(h).isEmpty());
	}

	/**
	 * putMediaIdDataUri files the uri under Common.titleId, kept in column f1. The same uri twice
	 * in list 1 is stored once, and once more in list 2, which gives two rows. removeMediaData
	 * then deletes only list 2's row, because titleId is still 2.
	 */
	@Test
	public void aVideoIsSavedOncePerListButInEveryList() {
		MyDBHelper helper = new MyDBHelper(org.robolectric.RuntimeEnvironment.getApplication(), MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		SQLiteDatabase db = helper.getWritableDatabase();
		String uri = "content://media/external/video/media/7";
		Common.titleId = 1;
		helper.putMediaIdDataUri(db, uri, "Movies/");
		helper.putMediaIdDataUri(db, uri, "Movies/");
		Common.titleId = 2;
		helper.putMediaIdDataUri(db, uri, "Movies/");
		assertEquals(2, db.rawQuery("select * from FolderVideoList where mediaId = ?", new String[] { uri }).getCount());
		helper.removeMediaData(db, uri);
		assertEquals(1, db.rawQuery("select * from FolderVideoList where f1 = '1'", null).getCount());
		assertEquals(0, db.rawQuery("select * from FolderVideoList where f1 = '2'", null).getCount());
	}

	/**
	 * With five entries and current index 3, removing indexes 0, 2 and 4 takes out two entries
	 * before it, so the index moves from 3 to 3 - 2 = 1. The map's keys are the indexes as
	 * strings.
	 */
	@Test
	public void removingRowsBeforeTheCurrentOneShiftsIt() {
		VideoService service = Robolectric.buildService(VideoService.class).create().get();
		service.initArray();
		for (int i = 0; i < 5; i++) {
			// Each one-row cursor carries the four columns addArrayList reads, and moveToNext puts
			// it on that row.
			MatrixCursor row = new MatrixCursor(new String[] { "_data", "title", "duration", "_id" });
			row.addRow(new Object[] { "Movies/", "v" + i, "1000", "content://media/external/video/media/" + i });
			row.moveToNext();
			service.addArrayList(row);
		}
		service.listSeq = 3;
		Map<String, String> checked = new HashMap<>(Map.of("0", "0", "2", "2", "4", "4"));
		service.removeList(new HashMap<>(checked));
		assertEquals(1, service.listSeq);
	}

	/**
	 * Durations are in milliseconds: 3725000 ms is 3725 s, which gives 01:02:05. Null and empty
	 * give 00:00:00, and "12:34" is kept as it is. 360000000 ms is 360000 s, which is 100 hours,
	 * so hours are not wrapped at 24 and may exceed two digits.
	 */
	@Test
	public void durationsShowAsHoursMinutesSeconds() {
		VideoService service = Robolectric.buildService(VideoService.class).create().get();
		service.initArray();
		String[] durations = { "3725000", null, "", "12:34", "360000000" };
		for (String d : durations) {
			MatrixCursor row = new MatrixCursor(new String[] { "_data", "title", "duration", "_id" });
			row.addRow(new Object[] { "Movies/", "v", d, "content://media/external/video/media/1" });
			row.moveToNext();
			service.addArrayList(row);
		}
		assertEquals(List.of("01:02:05", "00:00:00", "00:00:00", "12:34", "100:00:00"), service.arrListDur);
	}
}
