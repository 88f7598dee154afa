/*
 * Runs a video playlist screen whose playback is done by a bound VideoService. onStart binds the
 * service and starts a one-second poller that copies the service position into the seek bar.
 * getVideoMedia waits a second and then, through handler0, loads the current list's saved media
 * ids from the local database, looks each up in MediaStore, and hands the rows to the service
 * before building the list adapter. Buttons either call the bound service directly or start it
 * with an intent "type" extra. Full-screen mode, tracked by fullYn, hides the list and header,
 * lets the screen rotate, and resizes the surface to keep the video's aspect ratio, with delayed
 * handler messages re-running that sizing.
 */
package com.calretix.FolderVideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.database.MatrixCursor;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ListPlay extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Absolute path of external storage when it is mounted, otherwise the literal "unmounted"; set
	 * in onCreate.
	 */
	String sdcardDir = "";

	int procType = 0;

	/**
	 * Shared database helper, recreated by each onCreate; handler0 reads the FolderVideoList table
	 * through it.
	 */
	static MyDBHelper mDBHelper;

	ListView listView1;
	LinearLayout LinearLayoutTop;
	LinearLayout LinearLayoutDown;
	LinearLayout LinearLayoutAll;
	LinearLayout LinearLayoutSurfaceView;

	/**
	 * Container size saved when entering full screen; returnToBack restores it only when
	 * tempHeight is above zero, so zero means nothing was saved.
	 */
	int tempHeight = 0;
	int tempWidth = 0;
	/**
	 * True while in full-screen mode; decides whether taps toggle the bottom control bar and
	 * whether BACK leaves full screen instead of closing.
	 */
	boolean fullYn = false;

	ListPlayAdapter adapter;

	ImageView imageView;

	Uri sArtworkUri;
	ImageView imageViewEnd;
	ImageView imageViewP;
	ImageView imageViewM;
	ImageView imageViewMM;
	SurfaceView surfaceView1;
	SurfaceHolder mHolder;
	View ViewTemp;
	ImageView imageViewPlay;
	ImageView imageViewTobe;
	ImageView imageViewAsis;
	ImageView imageViewRe;
	ImageView imageViewRandom;
	ImageView imageViewFull;
	SeekBar seekBar1;
	CheckBox checkBoxAll;
	LinearLayout LinearLayoutOption;
	Switch switchWifi;
	boolean isFocus;

	/**
	 * Most recently created instance, used by the static startPrograssBar and by callbacks; the
	 * static text views are likewise replaced on each onCreate.
	 */
	static ListPlay mThis;
	static TextView textViewTitle;
	static TextView textViewTime1;
	static TextView textViewTime2;
	/**
	 * Set in onServiceConnected and null until the bind from onStart connects, which is why the
	 * delayed tasks check it or retry before using it.
	 */
	VideoService mService;
	/**
	 * Repeating position poller and its task, replaced by startPrograssBar and cancelled in
	 * onPause.
	 */
	Timer mTimerA;
	TimerTask taskA;

	/**
	 * Checked list rows, stored as the position string mapped to itself (row 3 is "3" to "3");
	 * getVideoMedia replaces it with an empty map, and imageViewM hands it to the service for
	 * removal.
	 */
	static HashMap<String, String> alCheck;

	private AdView adView;
	private String banner_id = "ca-app-pub-0000000000000000/0000000000";

	@Override
	public void onDestroy() {
		// Unbinds only while still bound, because unbinding an unbound connection throws; the END
		// button and BACK handling may already have unbound.
		AdAdmob.adDestroy(adView);
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		AdAdmob.adResume(adView);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display on while this screen is shown, so the screen timeout does not
		// interrupt playback.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main);

		mThis = this;
		mDBHelper = new MyDBHelper(mThis, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		adView = AdAdmob.loadBanner(this, banner_id);

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			sdcardDir = "unmounted";
		}

		imageViewEnd = findViewById(R.id.imageViewEnd);
		imageViewEnd.setOnClickListener(this);

		checkBoxAll = findViewById(R.id.checkBoxAll);
		checkBoxAll.setOnClickListener(this);

		imageViewP = findViewById(R.id.imageViewP);
		imageViewP.setOnClickListener(this);
		imageViewM = findViewById(R.id.imageViewM);
		imageViewM.setOnClickListener(this);

		imageViewMM = findViewById(R.id.imageViewMM);
		imageViewMM.setOnClickListener(this);

		ViewTemp = findViewById(R.id.ViewTemp);

		surfaceView1 = findViewById(R.id.surfaceView1);
		surfaceView1.setOnClickListener(this);
		mHolder = surfaceView1.getHolder();

		LinearLayoutTop = findViewById(R.id.LinearLayoutTop);
		LinearLayoutOption = findViewById(R.id.LinearLayoutOption);
		switchWifi = findViewById(R.id.switchWifi);
		LinearLayoutSurfaceView = findViewById(R.id.LinearLayoutSurfaceView);

		Display dis = ((WindowManager) ListPlay.this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		ViewGroup.LayoutParams params1 = LinearLayoutSurfaceView.getLayoutParams();
		// The video area starts at a quarter of the display height; for example, a 1920-pixel-tall
		// display gives a 480-pixel area above the list.
		int sh = dis.getHeight() / 4;
		params1.height = sh;
		LinearLayoutSurfaceView.setLayoutParams(params1);

		LinearLayoutAll = findViewById(R.id.LinearLayoutAll);
		LinearLayoutAll.setOnClickListener(this);

		// The controls layout, with play buttons, time labels and seek bar, is overlaid at the
		// bottom of the content frame, so it can float over the full-screen video.
		View layout_ar = getLayoutInflater().inflate(R.layout.meun1, null);
		addContentView(layout_ar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		LinearLayoutDown = layout_ar.findViewById(R.id.LinearLayoutDown);
		// Alpha 255 makes the control bar background fully opaque.
		LinearLayoutDown.getBackground().setAlpha(255);

		textViewTitle = layout_ar.findViewById(R.id.textViewTitle);
		textViewTime1 = layout_ar.findViewById(R.id.textViewTime1);
		textViewTime2 = layout_ar.findViewById(R.id.textViewTime2);
		imageViewPlay = layout_ar.findViewById(R.id.imageViewPlay);
		imageViewPlay.setOnClickListener(this);
		imageViewTobe = layout_ar.findViewById(R.id.imageViewTobe);
		imageViewTobe.setOnClickListener(this);
		imageViewAsis = layout_ar.findViewById(R.id.imageViewAsis);
		imageViewAsis.setOnClickListener(this);
		imageViewRe = layout_ar.findViewById(R.id.imageViewRe);
		imageViewRe.setOnClickListener(this);
		imageViewRandom = layout_ar.findViewById(R.id.imageViewRandom);
		imageViewRandom.setOnClickListener(this);
		imageViewFull = layout_ar.findViewById(R.id.imageViewFull);
		imageViewFull.setOnClickListener(this);

		seekBar1 = layout_ar.findViewById(R.id.seekBar1);
		// Fixes the range at 0 to 100000; the service's getPos value is written straight into the
		// bar, and the value the user drags to goes straight to seekTo.
		seekBar1.setMax(100000);
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					int pos = seekBar.getProgress();
					if (mService != null) {
						mService.seekTo(pos);
					}
				} catch (IllegalStateException e) {
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Reads progress as milliseconds and formats it as hh:mm:ss; for example, 95000
				// gives 95 s, so 0 h, 1 min and 35 s, shown as "00:01:35". This also runs for the
				// poller's setProgress calls, so the label follows playback.
				int h1 = (progress / 1000) / 3600;
				int m1 = ((progress / 1000) % 3600) / 60;
				int s1 = ((progress / 1000) % 3600) % 60;

				String hh1 = h1 + "";
				if (h1 < 10) {
					hh1 = "0" + h1;
				}
				String mm1 = m1 + "";
				if (m1 < 10) {
					mm1 = "0" + m1;
				}
				String ss1 = s1 + "";
				if (s1 < 10) {
					ss1 = "0" + s1;
				}

				String time1 = hh1 + ":" + mm1 + ":" + ss1;
				textViewTime1.setText(time1);

			}
		});

		listView1 = findViewById(R.id.launcherList);

		// First list load; handler0 runs a second later, giving the bind started in onStart a
		// chance to connect.
		getVideoMedia();

	}

	@Override
	protected void onStart() {
		super.onStart();

		Intent intent = new Intent(this, VideoService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		// Reloads only when the static checked-row map is missing; normally onCreate's load has
		// already created it.
		if (alCheck == null) {
			getVideoMedia();
		}

		// Restarts the poller each time the screen becomes visible, since onPause cancels it.
		startPrograssBar();

		// After one second the current surface holder is handed to the service, once the binding
		// has had time to connect. Each one-shot timer here ends once its task has run.
		final Timer mTimerB = new Timer();
		TimerTask taskB = new TimerTask() {
			@Override
			public void run() {
				try {
					mHolder = surfaceView1.getHolder();
					if (mService != null) {
						mService.setVideoDisplay(mHolder);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mTimerB.cancel();
			}

		};
		mTimerB.schedule(taskB, 1000);
	}

	/**
	 * Works through the static mThis, so it acts on the latest screen and needs onCreate to have
	 * run first.
	 */
	static void startPrograssBar() {
		if (mThis.mTimerA != null) {
			mThis.mTimerA.cancel();
		}
		if (mThis.taskA != null) {
			mThis.taskA.cancel();
		}
		// Polls the playback position once a second, starting at once. Any earlier timer is
		// cancelled first so that repeated calls do not stack pollers. Until the service
		// connects, mService is null and the exception is only printed.
		mThis.taskA = new TimerTask() {
			public void run() {
				try {
					int pos = mThis.mService.getPos();
					mThis.seekBar1.setProgress(pos);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mThis.mTimerA = new Timer();
		mThis.mTimerA.schedule(mThis.taskA, 0, 1000);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {

		// Passes a null holder so the player lets go of the surface before the paused screen's
		// surface can be destroyed.
		mHolder = null;
		if (mService != null) {
			mService.setVideoDisplay(mHolder);
		}

		if (mTimerA != null) {
			mTimerA.cancel();
		}
		if (taskA != null) {
			taskA.cancel();
		}

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		AdAdmob.adPause(adView);

		super.onPause();
	}

	/**
	 * Shows the loading dialog and clears the checked rows, then posts to handler0 one second
	 * later; the list is built there on the main thread, not on the timer thread.
	 */
	public void getVideoMedia() {

		CDialog.showLoading(ListPlay.this);

		alCheck = new HashMap<String, String>();

		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				try {
					handler0.sendMessage(handler0.obtainMessage());
				} catch (Exception e) {
					e.printStackTrace();
				}
				timer.cancel();
			}
		};
		timer.schedule(task, 1000);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		isFocus = hasFocus;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public void hideLoading2() {
		CDialog.hideLoading();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.surfaceView1: {

			goFullScreen();

			// On the tap that enters full screen, fullYn is already true here, so the control bar
			// is toggled in the same tap.
			if (fullYn == true) {
				if (LinearLayoutDown.getVisibility() == View.GONE) {
					LinearLayoutDown.setVisibility(View.VISIBLE);
				} else {
					LinearLayoutDown.setVisibility(View.GONE);
				}
			}

			break;
		}

		case R.id.imageViewAsis:
			act_imageViewAsis();
			break;

		case R.id.imageViewPlay:
			act_imageViewPlay();
			break;

		case R.id.imageViewTobe:
			act_imageViewTobe();
			break;

		case R.id.imageViewRe: {

			// Cycles the repeat mode 1, 2, 3, back to 1 (icons re_no, re_all, re_1) for the
			// current list id; any other value is written back unchanged.
			String reType = mService.getReType(Common.titleId);
			if (reType.equals("1")) {
				reType = "2";
			} else if (reType.equals("2")) {
				reType = "3";
			} else if (reType.equals("3")) {
				reType = "1";
			}
			setReImg(reType);
			mService.setReType(reType, Common.titleId);

			break;
		}

		// Toggles "1" (in order) and "2" (shuffle), shown as random_no and random_on.
		case R.id.imageViewRandom: {
			String randomType = mService.getRandom(Common.titleId).equals("2") ? "1" : "2";
			setRandomImg(randomType);
			mService.setRandom(randomType, Common.titleId);
			break;
		}

		case R.id.checkBoxAll: {

			// Sets or clears every row in both the adapter's checked array and alCheck so that
			// they stay in step; for example, checking with 4 rows stores the keys "0" to "3".
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
			if (checkBoxAll.isChecked() == false) {
				for (int i = 0; i < adapter.getCount(); i++) {
					adapter.checked[i] = false;
					alCheck.remove(i + "");
				}
			} else if (checkBoxAll.isChecked() == true) {
				for (int i = 0; i < adapter.getCount(); i++) {
					adapter.checked[i] = true;
					alCheck.put(i + "", i + "");
				}
			}
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
			listView1.requestFocus();

			break;
		}

		case R.id.LinearLayoutAll: {
			if (fullYn == true) {
				if (LinearLayoutDown.getVisibility() == View.GONE) {
					LinearLayoutDown.setVisibility(View.VISIBLE);
				} else {
					LinearLayoutDown.setVisibility(View.GONE);
				}
			}
			break;
		}

		case R.id.imageViewM: {
			// With nothing checked, only a message is shown; otherwise the service drops the
			// checked rows and the list is reloaded, which also empties alCheck and unchecks
			// select-all.
			if (alCheck.size() == 0) {
				Toast.makeText(mThis, getResources().getString(R.string.s1), 5000).show();
				break;
			}
			mService.removeList(alCheck);
			getVideoMedia();
			break;
		}

		case R.id.imageViewP: {
			Intent intent = new Intent(this, ListFolder.class);
			// These flags reuse an existing folder screen in the task and clear the activities
			// above it, rather than stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}

		case R.id.imageViewMM: {
			openOptionsMenu();
			break;
		}

		case R.id.imageViewEnd: {
			// END pauses playback, stops and unbinds the service, then either finishes at once or
			// shows dialog 333, chosen by the locale's country code.
			imageViewPlay.setImageDrawable(getResources().getDrawable(R.drawable.play));
			mService.pausePlayer();

			getBaseContext().stopService(new Intent(getBaseContext(), VideoService.class));
			if (mBound) {
				unbindService(mConnection);
				mBound = false;
			}

			Locale systemLocale = mThis.getResources().getConfiguration().locale;
			String strCountry = systemLocale.getDisplayCountry();

			String country = systemLocale.getCountry();

			if (country.equals("KR") == true) {
				finish();
			} else {
				showDialog(333);
			}

			break;
		}

		case R.id.imageViewFull: {
			setFullImg();
			break;
		}

		}
	}

	public void act_imageViewAsis() {

		// With an empty list, only a message is shown and the service is not started.
		if (listView1.getCount() == 0) {
			Toast.makeText(mThis, getResources().getString(R.string.s2), 5000).show();
			return;
		}

		// The pressed image is swapped back on the UI thread after 100 ms to show a brief press.
		// Type 2 is sent for this button, 3 for imageViewTobe and 1 for play.
		imageViewAsis.setImageDrawable(getResources().getDrawable(R.drawable.asis2));
		final Intent IntentS = new Intent(getBaseContext(), VideoService.class);
		IntentS.putExtra("type", 2);
		getBaseContext().startService(IntentS);
		final Timer timer2 = new Timer();
		TimerTask task2 = new TimerTask() {
			@Override
			public void run() {
				try {
					runOnUiThread(() -> imageViewAsis.setImageDrawable(getResources().getDrawable(R.drawable.asis)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				timer2.cancel();
			}
		};
		timer2.schedule(task2, 100);
	}

	public void act_imageViewPlay() {

		// With an empty list, the button still works while something is playing, so that playback
		// can be paused.
		if (listView1.getCount() == 0) {
			boolean isP = Common.isPlaying();
			if (isP == false) {
				Toast.makeText(mThis, getResources().getString(R.string.s2), 5000).show();
				return;
			}
		}

		try {
			boolean isP = Common.isPlaying();
			// When not playing, the service is started with type 1; when playing, the icon is set
			// to play and playback is paused through the service's static instance.
			if (isP == false) {
				Intent IntentS = new Intent(getBaseContext(), VideoService.class);
				IntentS.putExtra("type", 1);
				getBaseContext().startService(IntentS);
			} else {
				imageViewPlay.setImageDrawable(getResources().getDrawable(R.drawable.play));
				VideoService.mThis.pausePlayer();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void act_imageViewTobe() {

		// Same flow as act_imageViewAsis but sends type 3 and flashes the tobe image.
		if (listView1.getCount() == 0) {
			Toast.makeText(mThis, getResources().getString(R.string.s2), 5000).show();
			return;
		}

		imageViewTobe.setImageDrawable(getResources().getDrawable(R.drawable.tobe2));
		final Intent IntentS = new Intent(getBaseContext(), VideoService.class);
		IntentS.putExtra("type", 3);
		getBaseContext().startService(IntentS);
		final Timer timer1 = new Timer();
		TimerTask task1 = new TimerTask() {
			@Override
			public void run() {
				try {
					runOnUiThread(() -> imageViewTobe.setImageDrawable(getResources().getDrawable(R.drawable.tobe)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				timer1.cancel();
			}
		};
		timer1.schedule(task1, 100);
	}

	/**
	 * Only id 333 gets a title, a message and buttons; any other id returns a bare dialog. "Buy"
	 * opens a store page, and "EXIT" finishes the screen.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (id == 333) {
			builder.setTitle("EXIT");
			builder.setMessage(getResources().getString(R.string.s333));
			builder.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent marketLaunch0 = new Intent(Intent.ACTION_VIEW);
					marketLaunch0.setData(Uri.parse("market://details?id=com.example.FolderVideoPro"));
					startActivity(marketLaunch0);
				}
			});
			builder.setNeutralButton("EXIT", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mThis.finish();
				}
			});
		}

		return builder.create();
	}

	public void goFullScreen() {
		Display dis = ((WindowManager) ListPlay.this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Does nothing when already in full screen, or when the service reports a video height of
		// 0, meaning no clip is loaded.
		if (this.fullYn == false) {

			int h = mService.getVideoH();
			if (h == 0) {
				return;
			}

			imageViewFull.setImageDrawable(getResources().getDrawable(R.drawable.list));

			this.fullYn = true;
			LinearLayoutTop.setVisibility(View.GONE);
			listView1.setVisibility(View.GONE);

			ViewGroup.LayoutParams params1 = LinearLayoutSurfaceView.getLayoutParams();
			// Saves the container's current size for returnToBack, then stretches the container to
			// the whole display.
			tempHeight = LinearLayoutSurfaceView.getHeight();
			tempWidth = LinearLayoutSurfaceView.getWidth();
			params1.height = dis.getHeight();
			params1.width = dis.getWidth();
			LinearLayoutSurfaceView.setLayoutParams(params1);

			// Posts handlerF2 so the surface is refitted to the video after the new container size
			// has been applied.
			handlerF2.sendMessage(handlerF2.obtainMessage());

			// Full screen follows the device's rotation.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

			// While playing, handlerF runs three seconds later and hides the control bar if it is
			// still shown; when paused, the bar stays visible.
			boolean isP = Common.isPlaying();
			if (isP == true) {
				final Timer timerF = new Timer();
				TimerTask taskF = new TimerTask() {
					@Override
					public void run() {
						try {
							handlerF.sendMessage(handlerF.obtainMessage());
						} catch (Exception e) {
							e.printStackTrace();
						}
						timerF.cancel();
					}
				};
				timerF.schedule(taskF, 3000);
			} else {
				LinearLayoutDown.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// The title group is hidden, so only the other menu items appear.
		menu.setGroupVisible(R.id.group_title, false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Each item opens a store page; the event is still passed on to the superclass afterwards.
		case R.id.menu_settings0: {
			Intent marketLaunch0 = new Intent(Intent.ACTION_VIEW);
			marketLaunch0.setData(Uri.parse("market://details?id=com.example.EarPhoneV2"));
			startActivity(marketLaunch0);
			break;
		}
		case R.id.menu_settings1: {
			Intent marketLaunch1 = new Intent(Intent.ACTION_VIEW);
			marketLaunch1.setData(Uri.parse("market://details?id=com.example.FolderMusic"));
			startActivity(marketLaunch1);
			break;
		}
		case R.id.menu_settings2: {
			Intent marketLaunch2 = new Intent(Intent.ACTION_VIEW);
			marketLaunch2.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
			startActivity(marketLaunch2);
			break;
		}

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * BACK release leaves full screen if active. Otherwise, while playing, it sends the task to
	 * the background so playback continues. A BACK release not consumed above stops and unbinds
	 * the service before normal dispatch closes the screen; other keys (volume) leave it playing.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only the release of BACK is handled here; the press and all other keys go straight to
		// normal dispatch.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
			if (fullYn == true) {
				returnToBack();
				return false;
			} else {
				if (Common.isPlaying() == true) {
					moveTaskToBack(true);
					return false;
				}
			}

			getBaseContext().stopService(new Intent(getBaseContext(), VideoService.class));
			if (mBound) {
				unbindService(mConnection);
				mBound = false;
			}
		}

		return super.dispatchKeyEvent(event);

	}

	/**
	 * Created on the main thread, so handleMessage runs there and may update views; timer threads
	 * only post messages to it.
	 */
	final Handler handler0 = new Handler() {
		public void handleMessage(Message msg) {

			// Retry until the service is bound, at most 10 times
			if (mService == null && gcnt < 10) {
				// Each retry goes back through getVideoMedia, so it waits another second and
				// creates a fresh alCheck; gcnt is reset once a load proceeds.
				gcnt++;
				getVideoMedia();
				return;
			}

			gcnt = 0;

			// Empties the service's lists before refilling them, so a reload does not add
			// duplicate rows.
			mService.initArray();

			ContentResolver contentResolver = getContentResolver();
			String[] filePathColumn2;

			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			// This list's saved media ids (content URIs) are read in insertion order. Each is looked
			// up in MediaStore, and ids whose video no longer exists are skipped, so list positions follow only the rows
			// that were found.
			String sql = "SELECT mediaId FROM FolderVideoList where f1 = ? order by _id ";
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Any bitmap decoded with these options comes out at 1/16 of each side; for example,
			// 1280x720 becomes 80x45.
			options.inSampleSize = 16;
			// The list id is bound as a string parameter, so only this list's rows are read.
			Cursor cursor0 = db.rawQuery(sql, new String[] { Common.titleId + "" });
			while (cursor0.moveToNext()) {
				String mediaId = cursor0.getString(cursor0.getColumnIndex("mediaId"));
				filePathColumn2 = new String[] { "_data , title , duration , _id" };
				Cursor cursor = contentResolver.query(Uri.parse(mediaId), filePathColumn2, null, null, null);
				if (cursor == null || cursor.getCount() == 0) {
					if (cursor != null) {
						cursor.close();
					}
					continue;
				}

				cursor.moveToNext();

				// The service reads the media id from the fourth column: the saved URI, not the bare _id.
				MatrixCursor row = new MatrixCursor(new String[] { "_data", "title", "duration", "_id" });
				row.addRow(new Object[] { cursor.getString(0), cursor.getString(1), cursor.getString(2), mediaId });
				cursor.close();
				// Moves the one-row cursor onto its row so the service can read it; both service
				// calls use the cursor before it is closed.
				row.moveToNext();

				mService.addArrayList(row);
				mService.addArrayListBm(row, contentResolver, options);
				row.close();

			}
			cursor0.close();
			List<String> arrt = mService.getArrListTitle();
			// The adapter shows the titles the service gathered during this load.
			adapter = new ListPlayAdapter(mThis, R.layout.listitem, arrt);
			listView1.setAdapter(adapter);

			CDialog.hideLoading();

			// Unchecks select-all to match the freshly emptied alCheck.
			checkBoxAll.setChecked(false);

			// After the service sets up its video, the shuffle icon is set from the service's
			// current mode.
			mService.initSetVideo();
			setRandomImg(mService.randomType);

		}
	};

	int gcnt = 0;

	/**
	 * In full screen, toggles the control bar but hides it only while playing, so a paused video
	 * keeps its controls; outside full screen, it always shows the bar.
	 */
	final Handler handlerF = new Handler() {
		public void handleMessage(Message msg) {
			if (fullYn == true) {
				if (LinearLayoutDown.getVisibility() == View.GONE) {
					LinearLayoutDown.setVisibility(View.VISIBLE);
				} else {
					boolean isP = Common.isPlaying();
					if (isP == true) {
						LinearLayoutDown.setVisibility(View.GONE);
					}
				}
			} else {
				LinearLayoutDown.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * True from onServiceConnected until unbindService or onServiceDisconnected; each unbind is
	 * guarded by it.
	 */
	private boolean mBound = false;

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Bound to VideoService: cast the IBinder and get the
			// VideoService instance
			VideoService.LocalBinder binder = (VideoService.LocalBinder) service;
			mService = binder.getService();
			mBound = true;

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mBound = false;
		}
	};

	/**
	 * Highlights only row listSeq by first clearing every flag; listSeq must lie within the
	 * adapter's arrays.
	 */
	public void setSelectColor(int listSeq) {

		for (int i = 0; i < adapter.getCount(); i++) {
			adapter.color[i] = false;
		}

		adapter.color[listSeq] = true;
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Leaves full screen: locks portrait, restores the saved container size if one exists, and
	 * shows the header, list and controls again.
	 */
	private void returnToBack() {
		this.fullYn = false;

		imageViewFull.setImageDrawable(getResources().getDrawable(R.drawable.full));

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ViewGroup.LayoutParams params1 = LinearLayoutSurfaceView.getLayoutParams();

		if (tempHeight > 0) {
			params1.height = tempHeight;
			params1.width = tempWidth;
			LinearLayoutSurfaceView.setLayoutParams(params1);
		}

		LinearLayoutTop.setVisibility(View.VISIBLE);
		LinearLayoutDown.setVisibility(View.VISIBLE);
		listView1.setVisibility(View.VISIBLE);

		// Refits the surface after 1.5 s, once the portrait layout has been measured at its
		// restored size.
		final Timer timerF = new Timer();
		TimerTask taskF = new TimerTask() {
			@Override
			public void run() {
				try {
					handlerF2.sendMessage(handlerF2.obtainMessage());
				} catch (Exception e) {
					e.printStackTrace();
				}
				timerF.cancel();
			}
		};
		timerF.schedule(taskF, 1500);
	}

	/**
	 * Runs setSurSize on the main thread for the timers, which fire on their own threads.
	 */
	final Handler handlerF2 = new Handler() {
		public void handleMessage(Message msg) {

			setSurSize();
		}
	};

	/**
	 * Unknown values leave the icon as it is.
	 */
	public void setReImg(String reType) {
		if (reType.equals("1")) {
			imageViewRe.setImageDrawable(getResources().getDrawable(R.drawable.re_no));
		} else if (reType.equals("2")) {
			imageViewRe.setImageDrawable(getResources().getDrawable(R.drawable.re_all));
		} else if (reType.equals("3")) {
			imageViewRe.setImageDrawable(getResources().getDrawable(R.drawable.re_1));
		}
	}

	public void setRandomImg(String randomType) {
		imageViewRandom.setImageDrawable(getResources().getDrawable(randomType.equals("2") ? R.drawable.random_on : R.drawable.random_no));
	}

	/**
	 * Only the paused state is drawn here; true leaves the current icon unchanged.
	 */
	public void setPlayImg(boolean play) {

		if (play == false) {
			imageViewPlay.setImageDrawable(getResources().getDrawable(R.drawable.play));
		}

	}

	/**
	 * Toggles full screen, which the icon swap in goFullScreen and returnToBack reflects.
	 */
	public void setFullImg() {

		if (fullYn == true) {
			returnToBack();
		} else {
			goFullScreen();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Fits the surface now and again after 1.5 s, since right after a rotation the container
		// may still report its old size.
		setSurSize();

		final Timer timerF = new Timer();
		TimerTask taskF = new TimerTask() {
			@Override
			public void run() {
				try {
					handlerF2.sendMessage(handlerF2.obtainMessage());
				} catch (Exception e) {
					e.printStackTrace();
				}
				timerF.cancel();
			}
		};
		timerF.schedule(taskF, 1500);

	}

	public void setSurSize() {
		int h = mService.getVideoH();
		int w = mService.getVideoW();

		Display dis = ((WindowManager) ListPlay.this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		ViewGroup.LayoutParams params1 = LinearLayoutSurfaceView.getLayoutParams();

		// In full screen, the container is first stretched to the current display size, which
		// changes with rotation.
		if (fullYn == true) {
			params1.height = dis.getHeight();
			params1.width = dis.getWidth();
			LinearLayoutSurfaceView.setLayoutParams(params1);

		}

		// No video size is known yet (no clip loaded): the surface keeps its size.
		if (h == 0 || w == 0) {
			return;
		}

		ViewGroup.LayoutParams params = surfaceView1.getLayoutParams();

		// Fit the surface to the container while keeping the video's aspect ratio
		if (h > w) {
			// Portrait video fills the height and scales the width; for example, a 1080x1920 clip
			// in a 600-pixel-high container gets width 600*1080/1920 = 337. Multiplying before
			// dividing keeps integer division from truncating the ratio to 0.
			int sw = LinearLayoutSurfaceView.getHeight() * w / h;

			params.height = LinearLayoutSurfaceView.getHeight();
			params.width = sw;

		} else {
			// Landscape or square video fills the width; for example, 1920x1080 in a
			// 1080-pixel-wide container gets height 1080*1080/1920 = 607.
			int sh = LinearLayoutSurfaceView.getWidth() * h / w;

			params.width = LinearLayoutSurfaceView.getWidth();
			params.height = sh;

		}

		surfaceView1.setLayoutParams(params);

	}

}
