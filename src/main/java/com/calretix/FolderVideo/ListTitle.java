/*
 * Lists the stored playlists and opens a chosen one for playback or editing. onStart calls
 * getTitleList, which shows a loading dialog, replaces the static lists and, after a short Timer
 * delay, has handler0 query FolderTitleList on the main thread and bind a new ListTitleAdapter.
 * Row taps in the adapter call back through the static mThis into moveListPlay or moveEditTite.
 * Those methods copy the id and title at the tapped position into Common before starting ListPlay
 * or EditTitle. The adapter reads the static fields, so onCreate and getTitleList must run before
 * it does.
 */
package com.calretix.FolderVideo;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListTitle extends Activity implements  AdapterView.OnItemClickListener{
	ImageView  b_menu;
	ImageView imageViewAdd;
	ImageView imageViewCloud;

	/**
	 * Set in onCreate. ListTitleAdapter uses it as its Context and to call back when a row is
	 * tapped.
	 */
	static ListTitle mThis ;

	static MyDBHelper mDBHelper;

	String realPath;
	ListView			listView1;
	/**
	 * arrListTitle, arrListBm and arrListId are parallel lists indexed by row position. Entry i of
	 * arrListId is the _id of the row whose title is entry i of arrListTitle.
	 */
	static  List<String>   arrListTitle =null;
	static  List<Bitmap>   arrListBm =null;

	static  List<Long>   arrListId =null;

	ListTitleAdapter adapter;
	
	String sdcardDir ="";

	private AdView adView;
	private String banner_id = "ca-app-pub-0000000000000000/0000000000";

	/**
	 * Keeps afterLoadBanner from loading a second banner in the same Activity instance.
	 */
	private boolean bannerLoaded = false;



	/**
	 * Runs on the main thread, so the ListView adapter can be set here. It fills the lists that
	 * getTitleList has just made, emptying them first in case an earlier load filled them.
	 */
	final Handler handler0=new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg) {
			SQLiteDatabase db1 = mDBHelper.getWritableDatabase();
			
			Cursor cursor2 ;

			// Rows come highest _id first, so the most recently inserted AUTOINCREMENT playlist is
			// at position 0. Ids and titles are added in the same loop, so their positions stay
			// aligned.
			cursor2 = db1.rawQuery("SELECT * FROM FolderTitleList where _id > -1 order by _id desc ",null);
			arrListId.clear();
			arrListTitle.clear();
			while (cursor2.moveToNext()) {
				long _id        = cursor2.getLong(cursor2.getColumnIndexOrThrow("_id"));
				String title    = cursor2.getString(cursor2.getColumnIndexOrThrow("title"));
				arrListId.add(_id);
				arrListTitle.add(title);
			}

			cursor2.close();
			db1.close();


			// The adapter wraps arrListTitle itself, so later changes to that list show up in this
			// adapter.
			adapter = new ListTitleAdapter(mThis, R.layout.list_title_item, arrListTitle);
			listView1.setAdapter(adapter);
			CDialog.hideLoading();
		}
	};
	/**
	 * Row index chosen by moveListPlay and read by goNextPage.
	 */
	int iPosition=0;
	int permissionAct=1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listtitle);
		mThis = this;

		// From Android 13 (TIRAMISU), posting notifications needs a runtime permission, so the
		// check runs only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permissionAct = 5;
			CPermissionNotification.checkMPermissionNotification(mThis);
		}

		mDBHelper = new MyDBHelper(this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		CPermission.checkAgree(this, mDBHelper);
		
		b_menu=findViewById(R.id.b_menu);
		b_menu.setOnClickListener(view -> {
			act_b_menu();
		});


		imageViewAdd=findViewById(R.id.imageViewAdd);
		imageViewAdd.setOnClickListener(view -> {
			act_imageViewAdd();
		});

		imageViewCloud=findViewById(R.id.imageViewCloud);
		imageViewCloud.setOnClickListener(view -> {
			act_imageViewCloud();
		});

		
		realPath = getIntent().getStringExtra("realPath");


		// sdcardDir holds the external storage root when storage is mounted, and the literal
		// "unmounted" otherwise.
		if  ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )  {
			sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		}else {
			sdcardDir =  "unmounted";
		}


		
		listView1 =  findViewById(R.id.launcherList);


		AdAdmob.AdPrivacy(this);
		
		CRate.checkRate(this);
	}

	public void afterLoadBanner(){
		// Returns without work when a banner is already loaded or AdAdmob reports that ads may not
		// be requested. adView stays null until this method gets past that check.
		if (bannerLoaded ||  ! AdAdmob.canRequestAds() ) return;

		AdAdmob.initAdmob(this);
		adView = AdAdmob.loadBanner(this, this.banner_id);
		bannerLoaded = true;
	}

	public void visibleMenu(){
		b_menu.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Runs each time the Activity becomes visible, so returning from EditTitle or ListPlay
		// reloads the list.
		this.getTitleList();
	}

	/**
	 * Shows the loading dialog and resets the lists, then waits 100 ms on a Timer thread. That
	 * thread only posts to handler0, which runs the query on the main thread, and then ends.
	 */
	public void getTitleList() {
		
		CDialog.showLoading(this);
		
		arrListTitle = new ArrayList();
		arrListBm =  new ArrayList();
		arrListId =  new ArrayList();

		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				try {
					Message msg  = handler0.obtainMessage();
					handler0.sendMessage(msg);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				timer.cancel();
			}
		};
		timer.schedule(timerTask, 100);

	}
	
	
	
	
	private void act_imageViewAdd() {
		
		// Common.titleId is set to 0 rather than a listed row id, with a default title, before
		// EditTitle starts.
		Common.titleId = 0L;
		Common.sTitle = "Play list";

		Intent intent = new Intent(this,   com.calretix.FolderVideo.EditTitle.class);
		// CLEAR_TOP with SINGLE_TOP reuses an instance already on the task instead of stacking
		// another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	
	private void act_b_menu() {
		PopupMenu popupMenu = new PopupMenu(this, b_menu);

		// 메뉴 아이템 추가
		getMenuInflater().inflate(R.menu.activity_main, popupMenu.getMenu());
		// The play group is hidden on this screen. The privacy item is shown only when
		// AdAdmob.privacy_menu_visiable is set.
		popupMenu.getMenu().setGroupVisible(R.id.group_play, false);

		popupMenu.getMenu().findItem(R.id.menu_app_privacy).setVisible(AdAdmob.privacy_menu_visiable);


		// 메뉴 아이템 클릭 이벤트 처리
		popupMenu.setOnMenuItemClickListener(item -> {
			clickMenu(item);
			return true;
		});

		// 팝업 메뉴를 표시
		popupMenu.show();
	}
	
	public void clickMenu(MenuItem item) {
		// 클릭된 아이템에 대한 동작 처리
		switch (item.getItemId()) {
		case R.id.menu_app_recommand:
			// Shares a store link built from this app's package name through the system chooser.
			Intent msg = new Intent(Intent.ACTION_SEND);

			msg.setType("text/plain");
			msg.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			msg.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
			Intent chooser = Intent.createChooser(msg, "");
			startActivity(chooser);
			break;
			
		case R.id.menu_app_apps:
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
			startActivity(i);
			break;
			
		case R.id.menu_app_folder_music:
			Intent j = new Intent(Intent.ACTION_VIEW);
			j.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.FolderMusic"));
			startActivity(j);
			break;
		case R.id.menu_app_privacy:
			AdAdmob.presentForm(this);
			break;

		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
	
	public void moveListPlay(int iPosition){
		this.iPosition= iPosition;
		goNextPage();
	}
	
	/**
	 * Cancels all notifications and stops VideoService, then opens ListPlay with titleId -1, the
	 * Cloud row.
	 */
	private void act_imageViewCloud() {

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		getBaseContext().stopService( new Intent(getBaseContext(), VideoService.class) );

		
		Intent intent = new Intent(this,   com.calretix.FolderVideo.ListPlay.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Common.titleId = -1L;
		startActivity(intent);
	}
	
	public void goNextPage() {
		Intent intent = new Intent(this,   com.calretix.FolderVideo.ListPlay.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// The service is stopped only when ListPlay already exists and a different playlist is
		// chosen. For example, while id 3 is current, tapping the row for id 3 keeps playback
		// going, but tapping id 5 stops the service.
		if (ListPlay.mThis != null) {
			if ( Common.titleId != arrListId.get(iPosition) ) {
				getBaseContext().stopService(  new Intent(getBaseContext(), VideoService.class)   );
			}
		}
		
		// iPosition must lie within arrListId and arrListTitle. It comes from the adapter row,
		// which indexes the same lists.
		Common.titleId = arrListId.get(iPosition);
		Common.sTitle = arrListTitle.get(iPosition);
		startActivity(intent);
	}

	public void moveEditTite(int iPosition){

		Common.titleId = arrListId.get(iPosition);
		Common.sTitle = arrListTitle.get(iPosition);
		Intent intent = new Intent(this,   com.calretix.FolderVideo.EditTitle.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * A denied notification permission shows CPermissionNotification's dialog.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// grantResults is empty when the request is interrupted. Only the first result is checked.
		if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			CPermissionNotification.createDialog(CPermissionNotification.PERMISSION, this).show();
		}
	}

	@Override
	public void onPause() {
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

}
