/*
 * Lists the videos whose stored path starts with the folder passed in as "realPath", shows them
 * with a thumbnail and an hh:mm:ss duration, and saves the rows the user checks to the database.
 * onCreate calls getVideoMedia, which resets the static lists and uses a short timer to post to
 * handler0; handler0 queries the media store and builds the ListFileAdapter. The adapter and this
 * class share the static lists and alCheck by row index. The save button posts to handler1, which
 * stores each checked video, resets the title's list state, refreshes the play list and closes the
 * folder screens.
 */
package com.calretix.FolderVideo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ListFile extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{
	
	/**
	 * Set in onCreate to the external storage's absolute path, or to "unmounted" when that storage
	 * is not mounted.
	 */
	String sdcardDir = "";
		
	static MyDBHelper mDBHelper;
	
	ListFileAdapter adapter;
	
	int procType = 0;
	
	ListView list;
	
	ImageButton imageButtonSave;
	ImageButton imageButtonCancel;
	
	static ListFile mThis;
	/**
	 * Parallel lists: entry i of each one describes the same row, in cursor order, and the adapter
	 * and handler1 read them by that index.
	 */
	static List<String> arrListNm = null;
	static List<Uri> arrListUri = null;
	static List<String> arrListFullPath = null;
	static List<Bitmap> arrListBm = null;
	
	static List<String> arrListDur = null;
	static List<Long> arrListMId = null;
	
	/**
	 * Holds one entry for each checked row, with the row index as a decimal string for both key
	 * and value; handler1 parses the value back into an index.
	 */
	static HashMap<String, String> alCheck = null;
	
	String realPath;
	
	static Cursor cursor;
	ListView listView1;
	
	static TextView textView5;
	CheckBox checkBoxAll;
	
	View ViewTemp;
	
	private AdView adView;	
	private String banner_id = "ca-app-pub-0000000000000000/0000000000";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listfolder);
		
		mThis = this;
		adView = AdAdmob.loadBanner(this, banner_id);
		mDBHelper = new MyDBHelper(mThis, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
				
		// Folder prefix that handler0 matches against the media store's path column.
		realPath = getIntent().getStringExtra("realPath");
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		}else{
			sdcardDir = "unmounted";
		}
		
		imageButtonSave = findViewById(R.id.imageButtonSave);
		imageButtonSave.setOnClickListener(this);
		imageButtonCancel = findViewById(R.id.imageButtonCancel);
		imageButtonCancel.setOnClickListener(this);		
		listView1 = findViewById(R.id.launcherList);
		checkBoxAll = findViewById(R.id.checkBoxAll);
		checkBoxAll.setOnClickListener(this);
		
		ViewTemp = findViewById(R.id.ViewTemp);		
		getVideoMedia();
	}

    /** realPath 폴더의 비디오 정보를 읽어온다 */
    public void getVideoMedia()
    {    
    	CDialog.showLoading(this);
		// New list objects are created on each load, so the adapter and handler1 always read the
		// lists of the latest query.
		alCheck = new HashMap<String, String>();
		arrListNm = new ArrayList<String>();
		arrListFullPath = new ArrayList<String>();
		arrListUri = new ArrayList<Uri>();
		arrListBm = new ArrayList<Bitmap>(); 
		arrListDur = new ArrayList<String>();
		arrListMId = new ArrayList<Long>();
		
		// The timer thread only posts a message, then ends. The MediaStore query and the adapter
		// setup run on the thread that created handler0.
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask(){
	        	public void run(){
	        		try{
						Message msg = handler0.obtainMessage();
		     			handler0.sendMessage(msg);      				
	        		}catch(Exception e){
	        			e.printStackTrace();
	        		}
	        		timer.cancel();
	        	}
	        };	
	        timer.schedule(timerTask, 100);
		
    }
	
    /**
     * Built with no Looper argument, so it is tied to the looper of the thread that constructs the
     * activity, and the query and adapter setup run there.
     */
    final Handler handler0 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ContentResolver crThumb = ListFile.this.getContentResolver();
			
			String dataStr = MediaStore.Video.Media.DATA;
			// From Android 10 the match uses RELATIVE_PATH, the folder inside the storage volume,
			// so crs.getString(0) then gives that folder rather than a full file path.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				dataStr = MediaStore.Video.Media.RELATIVE_PATH;
            }
			
			String[] proj={dataStr,MediaStore.Video.Media.TITLE,MediaStore.Video.Media.DURATION,MediaStore.Video.Media._ID};
	    	
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Each thumbnail is decoded at 1/16 of its width and height.
			options.inSampleSize = 16;
			
			// Prefix match, with single quotes doubled: for a folder a'b the clause ends in like
			// 'a''b%'.
			String selection = dataStr+ " like  '"+realPath.replaceAll("'", "''")+"%'";
			
			// Rows are sorted by display name; a null cursor returns before any adapter is set.
			Cursor crs = crThumb.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, selection, null, MediaStore.Video.Media.DISPLAY_NAME);
			if(crs == null) return;
			for(crs.moveToFirst(); !crs.isAfterLast(); crs.moveToNext()) {
				String fullPath = crs.getString(0);			
				String fileNm = crs.getString(1);
				String duration = crs.getString(2);
				long id = crs.getLong(3);
								
				// 재생 시간이 밀리초 값이면 hh:mm:ss 형식으로 바꾼다
				if ( duration != null && duration.indexOf(":") > -1 ){
				}else{
					if ( duration != null ){
						duration = Long.parseLong(duration)/1000+"";
					}
					long longVal = ( duration != null )?Long.parseLong(duration):0;
					int hour = (int) (longVal / 3600);
			        int remainder = (int) (longVal - hour * 3600);
			        int mins = remainder / 60;
			        remainder = remainder - mins * 60;
			        int secs = remainder;
					
					duration = "" + hour;			
					if(hour<10) duration="0"+hour;			
					duration+=":";			
					if(mins<10) duration+="0"+mins;
					else duration+=mins;			
					duration+=":";			
					if(secs<10) duration+="0"+secs;
					else duration+=secs;
				}
				arrListFullPath.add(fullPath);
				arrListNm.add(fileNm);	
				arrListDur.add(duration);
				arrListMId.add(id);
				
				// The micro thumbnail is fetched by media id and may be null; the adapter shows a
				// placeholder in that case.
				Bitmap bm = MediaStore.Video.Thumbnails.getThumbnail(crThumb,id,MediaStore.Video.Thumbnails.MICRO_KIND, options);
				
				arrListBm.add(bm);
			} 
			crs.close();
			
			// The adapter is created only after every row is added, so its checked array gets the
			// final row count.
			adapter = new ListFileAdapter(mThis, R.layout.listitem, arrListNm);
			listView1.setAdapter(adapter);
			CDialog.hideLoading();
		}
	};
	
   /**
    * Opens the URI through the content resolver and decodes it at 1/8 scale. It throws
    * FileNotFoundException when the stream cannot be opened.
    */
   private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
       BitmapFactory.Options o2 = new BitmapFactory.Options();
       o2.inSampleSize = 8;
       return BitmapFactory.decodeStream(ListFile.this.getContentResolver().openInputStream(selectedImage), null, o2);
	 }
   
   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
	   super.onWindowFocusChanged(hasFocus);
   }
    
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButtonSave:
			// With nothing checked, only a toast is shown.
			if ( alCheck.size() == 0 ){
				Toast.makeText(mThis, getResources().getString(R.string.s3), Toast.LENGTH_LONG).show();
				return;
			}
			CDialog.showLoading(this);
				
			// Same timer-then-handler pattern as getVideoMedia, with a 10 ms delay, so the
			// database work runs on the handler's thread after the loading dialog is requested.
			final Timer timer = new Timer();
			TimerTask timerTask = new TimerTask(){
		    	public void run(){
		    		try{
						Message msg = handler1.obtainMessage();
		     			handler1.sendMessage(msg);      				
		    		}catch(Exception e){
		    			e.printStackTrace();
		    		}
		    		timer.cancel();
		    	}
		   };	
		   timer.schedule(timerTask, 10);
			break;
		case R.id.imageButtonCancel:
			finish();
			break;
			
		// Every row is cleared first, and then every row is set only if the box is checked. This
		// keeps adapter.checked and alCheck in step.
		case R.id.checkBoxAll:
			for(int i =0;i<adapter.getCount();i++){
				adapter.checked[i]=false;
				alCheck.remove(""+i);
			}
			
			if(checkBoxAll.isChecked()){
				for(int i =0;i<adapter.getCount();i++){
					adapter.checked[i]=true;
					alCheck.put(""+i, ""+i);						
				}
			}
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();	
			break;
		}
	}
	
	final Handler handler1 = new Handler(){
		 @Override
		 public void handleMessage(Message msg) {

			SQLiteDatabase  db = mDBHelper.getWritableDatabase(); 
			// HashMap order is unspecified, so the checked videos are written in no fixed order.
			for( Map.Entry<String, String> vo : alCheck.entrySet() ) {
				int nIndex = Integer.parseInt(vo.getValue());							
				long mId = arrListMId.get(nIndex);
				
				String fullpath = arrListFullPath.get(nIndex);
				
				mDBHelper.putMediaIdDataUri(db, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mId).toString(), fullpath);
			}
			// Once the videos are added, listSeq and CurrentPosition are blanked for the title row
			// whose _id is Common.titleId.
			db.execSQL("update FolderTitleList set  listSeq = '' where _id = ?", new Object[]{ ""+Common.titleId });
			db.execSQL("update FolderTitleList set  CurrentPosition = '' where _id = ?", new Object[]{ ""+Common.titleId });
			db.close();
			
			CDialog.hideLoading();
			// Each other screen is refreshed or closed only if its static instance is set.
			if ( ListPlay.mThis != null )			
				ListPlay.mThis.getVideoMedia();
			if ( ListFolder.mThis != null )			
				ListFolder.mThis.finish();
			finish();
         }
	};	
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		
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
