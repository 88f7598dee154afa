/*
 * Lists the folders that hold videos in the device media store and lets the user tick some of them
 * to save. getVideoMedia queries the video table once, reduces each file path to its parent
 * folder, and fills three parallel static lists that the adapter and the save step index by the
 * same position. Ticked positions collect in the static alCheck map, filled by the adapter's
 * checkboxes or the select-all box. Saving shows a loading dialog, then a timer posts to handler1,
 * which stores the videos of each ticked folder through MyDBHelper, refreshes ListPlay and closes
 * this screen and ListFile.
 */
package com.calretix.FolderVideo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ListFolder extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	ListFolderAdapter adapter;
	String sdcardDir = "";
	int procType = 0;
	ImageButton imageButtonSave, imageButtonCancel;
	CheckBox checkBoxAll;
	/**
	 * Key and value are both the row position as a decimal string, so the key set is the set of
	 * ticked rows; it is recreated empty in each onCreate.
	 */
	static HashMap<String, String> alCheck;
	/**
	 * Parallel lists sharing one index: arrListRealPath holds the folder as the media store gives
	 * it, while arrListPath and arrListNm hold it with the storage root removed; arrListNm backs
	 * the adapter.
	 */
	static List<String> arrListNm, arrListRealPath, arrListPath;
	/**
	 * Set in onCreate so the adapter and the static startListFile can reach the current instance.
	 */
	static ListFolder mThis;
	static MyDBHelper mDBHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listfolder);
		mThis = this;

		adView = AdAdmob.loadBanner(this, banner_id);

		mDBHelper = new MyDBHelper(mThis, MyDBHelper.dbNm, null,
				MyDBHelper.dbVer);

		// Without mounted external storage there is no root path to strip from folder paths, so a
		// fixed word takes its place.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			sdcardDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		} else {
			sdcardDir = "unmounted";
		}

		alCheck = new HashMap<String, String>();


		imageButtonSave = findViewById(R.id.imageButtonSave);
		imageButtonSave.setOnClickListener(this);
		imageButtonCancel = findViewById(R.id.imageButtonCancel);
		imageButtonCancel.setOnClickListener(this);
		checkBoxAll = findViewById(R.id.checkBoxAll);
		checkBoxAll.setOnClickListener(this);

		getVideoMedia();
	}

	public void getVideoMedia() {
		arrListNm = new ArrayList<String>();
		arrListPath = new ArrayList<String>();
		arrListRealPath = new ArrayList<String>();

		ContentResolver resolver = getContentResolver();

		String pathColumn = MediaStore.MediaColumns.DATA;

		// RELATIVE_PATH already holds only the folder, such as Movies/, so the later name removal
		// leaves it unchanged; with DATA, /storage/emulated/0/Movies/a.mp4 becomes
		// /storage/emulated/0/Movies/.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			pathColumn = MediaStore.MediaColumns.RELATIVE_PATH;
		}

		String[] projection = new String[]{pathColumn, MediaStore.MediaColumns.DISPLAY_NAME};
		String order_by = MediaStore.MediaColumns.DISPLAY_NAME;

		Cursor cur = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, order_by);
		if (cur == null) return;

		while (cur.moveToNext()) {
			String currentPath = cur.getString(0);
			String currentFileNm = cur.getString(1);


			if(currentPath != null){
                // Removes the display name wherever it occurs in the path, leaving the folder with
                // its trailing slash.
                String parentPath = currentPath.replace(currentFileNm,"");

				if (parentPath != null && sdcardDir != null) {

					// Remove-then-add keeps each folder once per list and moves a repeated folder
					// to the end, doing the same in every list so they stay aligned; the copy with
					// the storage root stripped is what the rows show.
					arrListRealPath.remove(parentPath);
					arrListRealPath.add(parentPath);

					// 경로명
					parentPath = parentPath.replaceAll(sdcardDir, "");

					arrListPath.remove(parentPath);
					arrListNm.remove(parentPath);

					arrListPath.add(parentPath);
					arrListNm.add(parentPath);
				}
			}
		}
		cur.close();

		// The adapter sizes its checked array from arrListNm here, which is why each reload builds
		// a new adapter.
		adapter = new ListFolderAdapter(this, R.layout.listitem, arrListNm);

		ListView launcherList = findViewById(R.id.launcherList);

		launcherList.setAdapter(adapter);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkBoxAll:


			// Every row is cleared first and then all are set only if the box is now ticked, so
			// unticking it clears the whole selection.
			for (int i = 0; i < adapter.getCount(); i++) {
				adapter.checked[i] = false;
				alCheck.remove("" + i);
			}
			if(checkBoxAll.isChecked() == true){
				for (int i = 0; i < adapter.getCount(); i++) {
					adapter.checked[i] = true;

					alCheck.put("" + i, "" + i);
				}
			}
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
			break;
		// Cancelling refreshes ListPlay's list before closing, as the back key does in
		// dispatchKeyEvent.
		case R.id.imageButtonCancel:
			if (ListPlay.mThis != null) {
				ListPlay.mThis.getVideoMedia();
			}
			finish();
			break;
		case R.id.imageButtonSave:

			// With nothing ticked, a message is shown and no save starts.
			if (alCheck.size() == 0) {
				Toast.makeText(mThis, getResources().getString(R.string.s3), Toast.LENGTH_LONG).show();
				return;
			}


			CDialog.showLoading(this);

			// Message 전송
			final Timer firstTimer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					try {
						// 자기 테이블에 정보저장
						Message msg = handler1.obtainMessage();
						handler1.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					firstTimer.cancel();
				}
			};
			// The save work reaches handler1 through a timer 10 ms later. It then runs as a
			// separate message on the main thread, after the loading dialog has been shown. The
			// timer ends once the task has run.
			firstTimer.schedule(task, 10);
			break;
		}
	}

	/**
	 * Created with the activity on the main thread, so messages run there; each ticked folder's
	 * videos are found by a LIKE prefix match on the path column and saved as content URIs paired
	 * with their folder path.
	 */
	final Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			SQLiteDatabase db = mDBHelper.getWritableDatabase();

			for (Map.Entry<String, String> entry : alCheck.entrySet()) {
				// The map value is the row position indexing arrListRealPath; a value of "2"
				// selects the third folder.
				int position = Integer.parseInt(entry.getValue());

				String realPath = ListFolder.arrListRealPath.get(position);

				ContentResolver resolver = getContentResolver();

				String pathColumn = MediaStore.Video.Media.DATA;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					pathColumn = MediaStore.MediaColumns.RELATIVE_PATH;
				}

				String[] projection = new String[]{pathColumn, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Video.Media._ID};
				String order_by = MediaStore.MediaColumns.DISPLAY_NAME;
				// Single quotes are doubled so a folder like Bob's/ stays one SQL string, and the
				// trailing % matches every video under the folder, subfolders included.
				String where = pathColumn + " like  " + "'"
						+ realPath.replaceAll("'", "''") + "%'" ;

				Cursor cur = resolver.query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
						where, null, order_by);

				// A folder the media store gives no cursor for is skipped; the others are saved.
				if (cur == null) continue;

				// 경로명
				String parentPath;

				while (cur.moveToNext()) {
					parentPath = cur.getString(0);
					String id = cur.getString(2);

					// The row id is appended to the video content URI, and that string is stored
					// together with the folder path.
					mDBHelper.putMediaIdDataUri(db, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id)).toString(), parentPath);
				}
				cur.close();
			}
			// Clearing listSeq and CurrentPosition for the title in Common.titleId resets its
			// saved order and playback position once new entries are added.
			db.execSQL("update FolderTitleList set  listSeq = '' where _id ='" + Common.titleId + "'");
			db.execSQL("update FolderTitleList set  CurrentPosition = '' where _id ='" + Common.titleId + "'");
			db.close();

			if (ListPlay.mThis != null) {
				ListPlay.mThis.getVideoMedia();
			}

			CDialog.hideLoading();

			if (ListFile.mThis != null) {
				ListFile.mThis.finish();
			}
			finish();

		}

	};

	/**
	 * Shows the loading dialog and opens ListFile for one folder, closing any open ListFile first;
	 * it relies on mThis, so it needs onCreate to have run.
	 */
	public static void startListFile(String realPath) {
		CDialog.showLoading(mThis);
		if (ListFile.mThis != null) {
			ListFile.mThis.finish();
		}
		Intent i = new Intent(mThis, ListFile.class);

		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("realPath", realPath);
		mThis.startActivity(i);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key release triggers the refresh, so one press refreshes ListPlay once; the
		// event then goes to the default handling, which closes the screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (ListPlay.mThis != null) {
					ListPlay.mThis.getVideoMedia();
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/* admob */
	private AdView adView;
	private String banner_id = "";

	@Override
	public void onPause() {
		// The banner is paused before and resumed after the activity's own lifecycle step, and
		// destroyed with the activity.
		AdAdmob.adPause(adView);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		AdAdmob.adResume(adView);
	}

	@Override
	public void onDestroy() {
		AdAdmob.adDestroy(adView);
		super.onDestroy();
	}
	/* admob */

}
