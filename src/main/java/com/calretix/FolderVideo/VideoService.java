/*
 * Plays a folder's video list in a foreground service and keeps the playback state in the
 * FolderTitleList table. Callers fill the index-aligned lists through initArray, addArrayList and
 * addArrayListBm, then drive playback through start commands, the bound LocalBinder or the
 * media-session callback. Every track change goes through startVideo, which moves listSeq, wraps
 * it around the list and either resumes the current MediaPlayer or replaces it. The UI is reached
 * through the static ListPlay.mThis, and setNowState writes listSeq, the repeat and random modes
 * and the current position back to the database when the service is destroyed.
 */
package com.calretix.FolderVideo;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class VideoService extends Service {

    MediaPlayer mediaPlayer;
    List<String> arrListTitle;
    /**
     * The lists are index-aligned: entry i of each list, with listSeq as the index, describes the
     * same clip.
     */
    List<android.net.Uri> arrListUri;
    List<android.graphics.Bitmap> arrListBm;
    List<String> arrListDur;
    List<String> arrListFullPath;
    List<String> arrListMId;
    /**
     * Pool of list indexes not yet drawn in random mode; NextPlay refills it with 0..n-1 when it
     * is empty and removes each index it draws.
     */
    List<Integer> arrListRandom;

    /**
     * Set in onStartCommand; setReadyPlay builds the notification icon through this reference.
     */
    static VideoService mThis;

    AudioManager audioManager;
    AudioFocusRequest audioFocusRequest;
    BecomingNoisyReceiver noisyReceiver;

    MyDBHelper mDBHelper;

    /**
     * Index of the current clip in the lists; startVideo keeps it inside 0..size-1.
     */
    int listSeq=0;
    String reType="1";
    /**
     * "2" selects random order in NextPlay; any other value steps through the list in order.
     */
    String randomType="1";
    long titleId=0;
    Intent serviceIntent;

    NotificationCompat.MediaStyle mediaStyle;
    PlaybackStateCompat.Builder playbackStateBuilder;
    long stateActions;

    String chennalID="";
    androidx.core.app.NotificationCompat.Builder mBuilder=null;

    /**
     * Changed to STATE_PLAYING by onStartCommand and seekTo and to STATE_PAUSED by pausePlayer,
     * each before the notification is rebuilt.
     */
    int playState=PlaybackStateCompat.STATE_PLAYING;

    MediaSessionCompat mediaSession = null;

    public VideoService() {
    }

    /**
     * Playback position in milliseconds, or 0 when no player exists.
     */
    public int getPos(){
        if(mediaPlayer!=null) {
            return mediaPlayer.getCurrentPosition();
        }else {
            return 0;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
        // The same ListPlay call serves both onPlay and onPause, so each guard lets it run only
        // when Common.isPlaying() differs from the requested state.
        @Override
        public void onPlay() {
           if(!Common.isPlaying() && ListPlay.mThis!=null){
                ListPlay.mThis.act_imageViewPlay();
           }
        }

        @Override
        public void onPause() {
            if(Common.isPlaying() && ListPlay.mThis!=null){
                ListPlay.mThis.act_imageViewPlay();
            }
        }

        @Override
        public void onSkipToPrevious() {
            ListPlay.mThis.act_imageViewAsis();//이전곡
        }

        @Override
        public void onSkipToNext() {
            ListPlay.mThis.act_imageViewTobe();//다음곡
        }

        // 음악 위치 조절
        @Override
        public void onSeekTo(long pos) {

        }
    };

    // 오디오 포커스를 잃으면 재생 중인 영상을 일시정지
    public AudioManager.OnAudioFocusChangeListener audioFocusChangeListner = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // A transient loss and a permanent loss are handled the same way: a playing clip is
            // paused through the UI's play button handler.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (Common.isPlaying() && ListPlay.mThis != null) {
                    ListPlay.mThis.act_imageViewPlay();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (Common.isPlaying() && ListPlay.mThis != null) {
                    ListPlay.mThis.act_imageViewPlay();
                }
            }
        }
    };

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent msIntent, int flags, int startId) {

        super.onStartCommand(msIntent, flags, startId);
        // Published before anything else, because later steps in this service read mThis.
        mThis = this;
        titleId=Common.titleId;
        serviceIntent = msIntent;
        playState=PlaybackStateCompat.STATE_PLAYING;

        // mBuilder starts as null, so startForeground depends on VideoCommon.notificationAct
        // supplying it. Any exception, including a null builder, cancels notification 1 and stops
        // the service.
        VideoCommon.notificationAct();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(1, mBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(1, mBuilder.build());
            }
        } catch (Exception e) {
            Log.e("MyService", "Foreground service not allowed: " + e.getMessage());
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1);
            stopSelf(); // 종료
        }

        // START_REDELIVER_INTENT asks the system to hand the last intent back after a restart. A
        // null intent here starts nothing.
        if(msIntent==null){
            return START_REDELIVER_INTENT;
        }else{

            int playtype=msIntent.getIntExtra("type",-1);
            int position=msIntent.getIntExtra("position",0);

            // Type 0 adds position to listSeq, so moveVideo sets listSeq to 0 first and position
            // then acts as an absolute index. Type 1 resumes an existing player, or loads the clip
            // at listSeq when there is none. Any other type only keeps the service in the
            // foreground.
            if(playtype==0) {//선택
                startVideo(position,0,true);
            }else if(playtype==1) {//초기화
                startVideo(0,0,false);
            }else if(playtype==2) {//이전곡
                beforePlay();
            }else if(playtype==3) {//다음곡
                NextPlay();
            }

            return START_REDELIVER_INTENT;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration of the noisy receiver and the audio focus request made here are undone in
        // onDestroy.
        mDBHelper=new MyDBHelper(this, MyDBHelper.dbNm,null,MyDBHelper.dbVer);

        noisyReceiver = new BecomingNoisyReceiver();
        // Register the BroadcastReceiver

        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, filter);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA) // 미디어 재생 목적 설정
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE) // 콘텐츠 유형 설정
                .build();
        // 오디오 포커스 요청 생성
        audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(audioFocusChangeListner)
                .build();
        // 오디오 포커스 요청
        audioManager.requestAudioFocus(audioFocusRequest);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

            if (noisyReceiver != null) {
                unregisterReceiver(noisyReceiver);
                noisyReceiver = null;
            }
            audioManager.abandonAudioFocusRequest(audioFocusRequest);

            // Saved before the player is released, so setNowState can still read the current
            // position.
            setNowState();

            // An idle or preparing player refuses stop; it is released all the same.
            if(mediaPlayer!=null) {
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
    }

    /**
     * Saves listSeq and both modes for the current titleId. The position is written only when a
     * player exists and is not at 0, so an earlier saved position is kept otherwise. Title -1
     * always gets position 0. An IllegalStateException from getCurrentPosition skips the position
     * writes, and the database is closed in every case.
     */
    public void setNowState(){

        SQLiteDatabase db =mDBHelper.getWritableDatabase();

        db.execSQL("update FolderTitleList set  listSeq = '"+ listSeq +"' where _id ='"+titleId+"'");
        db.execSQL("update FolderTitleList set  reType = '"+ reType +"' where _id ='"+ titleId +"'");
        db.execSQL("update FolderTitleList set  randomType = '"+ randomType +"' where _id ='"+ titleId +"'");

        try {
            if(mediaPlayer!=null && mediaPlayer.getCurrentPosition() !=0) {
                db.execSQL("update FolderTitleList set  CurrentPosition = '" + mediaPlayer.getCurrentPosition( ) + "' where _id ='" + titleId + "'");
            }
            if(titleId==-1){
                db.execSQL("update FolderTitleList set  CurrentPosition = '0' where _id ='" + titleId + "'");
            }
        } catch (IllegalStateException e) {
        }

        db.close();
    }

    public void NextPlay(){

        // An emptied list has nothing to go on to (and no index to draw at random).
        if(arrListMId.size()==0) return;

        CDialog.showLoading2(ListPlay.mThis);

        // Random mode example with three clips: the pool [0,1,2] is filled, num 1 draws index 1,
        // and listSeq becomes 0+1=1; the pool becomes [0,2]. Drawing 0 is passed on as the list
        // size, which startVideo wraps back to index 0, because a pos of 0 would resume the
        // current player instead of loading a clip.
        if(randomType.equals("2")){
            if(arrListRandom.size()==0){
                for(int i=0;i<arrListMId.size();i++){
                    arrListRandom.add(i,i);
                }
            }

            Random ran = new Random();
            int num = ran.nextInt(arrListRandom.size());
            int ranNum=arrListRandom.get(num);
            listSeq=0;
            if(ranNum == 0){
                ranNum = arrListMId.size();
            }
            startVideo(ranNum,0,false);
            // The drawn index is removed only after startVideo, so each index plays once before
            // the pool is refilled.
            if(arrListRandom.size()>0 && arrListRandom.size()>num){
                arrListRandom.remove(num);
            }
        }else{//리스트이동
            // Ordered mode: a step of +1 that startVideo wraps from the last clip to index 0.
            startVideo(1,0,false);
        }
    }

    /**
     * Within the first 10 seconds (10000 ms) this goes to the previous clip, and startVideo wraps
     * -1 to the last index. Later in the clip it restarts the current one from 0 and hides the
     * loading dialog shown for track changes.
     */
    public void beforePlay(){

        try {
            if(mediaPlayer==null)return;
            int currentPosition = mediaPlayer.getCurrentPosition();

            if(currentPosition < 10000){
                startVideo(-1,0,false);
            }else{
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
                CDialog.hideLoading();
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void startVideo(int pos,int up,boolean isSame){

        // Wrap example with five clips: listSeq 4 plus pos 1 is 5 and becomes 0, and listSeq 0
        // plus pos -1 is -1 and becomes 4. A list that is null or empty leaves listSeq unwrapped
        // and plays nothing.
        listSeq=listSeq+pos;
        Log.d("----------","--------------------"+listSeq);
        if(arrListFullPath!=null && arrListFullPath.size()!=0) {

            if (listSeq >= arrListFullPath.size()) {
                listSeq = 0;
            } else if (listSeq < 0) {
                listSeq = arrListFullPath.size() - 1;
            }

            // With pos 0 and isSame false an existing player is resumed as it is; every other call
            // releases it, builds a new MediaPlayer and loads the clip at listSeq asynchronously.
            if(pos==0 && mediaPlayer!=null && isSame==false){//재생
                CDialog.hideLoading();
                try {
                    if(mediaPlayer==null)return;
                    mediaPlayer.start();
                    if(ListPlay.mThis != null && ListPlay.mThis.isFocus){
                        ListPlay.mThis.imageViewPlay.setImageDrawable(ContextCompat.getDrawable(ListPlay.mThis, R.drawable.pause));
                        ListPlay.startPrograssBar();
                    }

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }else {

                if(mediaPlayer!=null){
                    try {
                        // The old player is released before a new one replaces it, so only one
                        // MediaPlayer holds the decoder at a time.
                        mediaPlayer.release();
                    }catch (IllegalStateException e){}
                }

                    mediaPlayer = new MediaPlayer();

                String mediaId = arrListMId.get(listSeq);
                String fullPath = arrListFullPath.get(listSeq);
                // The media id string is what is parsed into the content Uri. The full path and up
                // are passed alongside it to the retriever task.
                android.net.Uri myUri = android.net.Uri.parse(mediaId);

                // The ListPlay timer and task are cancelled before the new clip loads. This part
                // dereferences ListPlay.mThis without a null check, unlike the branch above.
                if(ListPlay.mThis.mTimerA!=null){
                    ListPlay.mThis.mTimerA.cancel();
                }

                if(ListPlay.mThis.taskA!=null){
                    ListPlay.mThis.taskA.cancel();
                }

                new VideoDataSourceRetrieverTask(myUri,fullPath,up).executeAsync();
            }

            // Track changes scroll the list to the new listSeq. Posting the scroll runs it on the
            // view's thread after the current layout.
            if(!isSame) {
                if(ListPlay.mThis!=null){
                    try {
                        if(ListPlay.mThis.isFocus){
                            ListPlay.mThis.listView1.post(() -> ListPlay.mThis.listView1.smoothScrollToPosition(listSeq));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Updates the player, the UI and the notification once the clip at listSeq is ready. It starts
     * the player only when Common.isPlaying() says playback should continue, so a paused session
     * stays paused across track changes.
     */
    public void setReadyPlay(){

        if(arrListTitle!=null && arrListTitle.size()!=0 && arrListTitle.size() > listSeq) {

            if (Common.isPlaying()) {
                mediaPlayer.start();

                if(ListPlay.mThis!=null) {
                    ListPlay.mThis.imageViewPlay.setImageDrawable(ContextCompat.getDrawable(ListPlay.mThis, R.drawable.pause));
                }
            }

            if(ListPlay.mThis!=null) {

                ListPlay.textViewTitle.setText(arrListTitle.get(listSeq));
                ListPlay.textViewTime1.setText("00:00:00");
                ListPlay.mThis.seekBar1.setProgress(0);
                try {
                    if(mediaPlayer!=null){
                        ListPlay.mThis.seekBar1.setMax(mediaPlayer.getDuration());
                    }
                } catch (IllegalStateException e) {
                    Log.d("IllegalStateException", e.toString());
                }
                ListPlay.mThis.setSelectColor(listSeq);

                if(mediaPlayer != null) {
                    long tDu = 0;
                    try {
                        // Duration example: 3725000 ms is 3725 s, which gives 1 h; the remaining
                        // 125 s give 2 min and 5 s, shown as "01:02:05". Hours of 100 or more
                        // print with three digits, and an IllegalStateException leaves "00:00:00".
                        tDu = mediaPlayer.getDuration()/1000;
                    } catch (IllegalStateException e) {
                        Log.d("IllegalStateException", e.toString());
                    }
                    long hours = tDu/3600;
                    long rest = tDu % 3600;
                    long minutes = rest/60;
                    long seconds = rest%60;

                    String du1 = ((hours)<10)?"0" + (hours): (hours)+""; //시
                    String du2 = ((minutes)<10) ? "0" + (minutes): (minutes)+""; //분
                    String du3 = ((seconds)<10) ? "0" + (seconds):(seconds)+""; //초
                    ListPlay.textViewTime2.setText(du1 +":"+du2+":"+du3);
                }

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if(notificationManager!=null && mBuilder!=null){

                    // getArrListBm returns null for a missing or out-of-range thumbnail, and the
                    // no_album drawable stands in for it.
                    android.graphics.Bitmap imgSrc = getArrListBm(listSeq);
                    if(imgSrc==null){
                        mThis.mBuilder.setLargeIcon(BitmapFactory.decodeResource(mThis.getResources(), R.drawable.no_album));
                    }else{
                        mBuilder.setLargeIcon(imgSrc);
                    }

                    String title = arrListTitle.get(listSeq);
                    mBuilder.setContentTitle(title);
                    notificationManager.notify(1, mBuilder.build());
                }
                ListPlay.mThis.setSurSize();
            }
        }
    }

    /**
     * Pausing before start makes a playing clip restart cleanly from the new position. Either way
     * the clip ends up playing, and the state and notification are set to playing.
     */
    public void seekTo(int mSec){

        if(mediaPlayer!=null) {
            mediaPlayer.seekTo(mSec);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();//일시중지-종료-되돌이
            }
            mediaPlayer.start();
            if (ListPlay.mThis != null && ListPlay.mThis.isFocus) {
                ListPlay.mThis.imageViewPlay.setImageDrawable(ContextCompat.getDrawable(ListPlay.mThis, R.drawable.pause));
                ListPlay.startPrograssBar();
            }

            playState = PlaybackStateCompat.STATE_PLAYING;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if( notificationManager!=null && mBuilder!=null) {
                VideoCommon.notificationAct();
                notificationManager.notify(1, mBuilder.build());
            }
        }
    }

    /**
     * Replaces every list, including the random pool, so a new folder starts a fresh random cycle.
     * It must run before addArrayList and addArrayListBm.
     */
    public void initArray(){

        arrListTitle = new ArrayList<>();
        arrListUri = new ArrayList<>();
        arrListBm = new ArrayList<>();
        arrListDur = new ArrayList<>();
        arrListFullPath = new ArrayList<>();
        arrListMId = new ArrayList<>();
        arrListRandom = new ArrayList<>();
    }

    /**
     * Cursor columns are read by position: 0 full path, 1 title, 2 duration, 3 media id.
     */
    public void addArrayList(Cursor cursorImage){
        String fullPath = cursorImage.getString(0);
        String title = cursorImage.getString(1);
        String dur = cursorImage.getString(2);
        String mId = cursorImage.getString(3);

        // A duration without ":" is taken as milliseconds and formatted as hh:mm:ss. For example,
        // "65000" becomes "00:01:05". A null or empty value becomes "00:00:00", and a value
        // already containing ":" is stored unchanged.
        if(dur==null ||(dur!=null && dur.indexOf(":") <=-1) ){
            long tDu = 0;
            if(dur!=null && !dur.equals("")) {
                tDu = Long.parseLong(dur)/1000;
            }
            long hours = tDu/3600;
            long rest = tDu % 3600;
            long minutes = rest/60;
            long seconds = rest%60;

            String du1 = ((hours)<10)?"0" + (hours): (hours)+""; //시
            String du2 = ((minutes)<10) ? "0" + (minutes): (minutes)+""; //분
            String du3 = ((seconds)<10) ? "0" + (seconds):(seconds)+""; //초
            dur=du1 +":"+du2+":"+du3;
        }

        arrListFullPath.add(fullPath);
        arrListTitle.add(title);
        arrListDur.add(dur);
        arrListMId.add(mId);
    }
    public List<String> getArrListTitle(){
        return arrListTitle;
    }

    public class LocalBinder extends Binder {
        /**
         * Clients holding the binder from onBind reach this same service instance.
         */
        VideoService getService() {
            // Return this instance of VideoService so clients can call public methods
            return VideoService.this;
        }
    }

    public void pausePlayer(){
        if(mediaPlayer!=null) {
            // playState is changed before VideoCommon.notificationAct runs and the notification is
            // rebuilt. The player itself is paused last.
            playState = PlaybackStateCompat.STATE_PAUSED;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if(notificationManager!=null && mBuilder!=null) {
                VideoCommon.notificationAct();
                notificationManager.notify(1, mBuilder.build());
            }
            mediaPlayer.pause();
        }
    }

    /**
     * The map values are list indexes as decimal strings, and each matching media id is deleted
     * from the database. The in-memory lists are not changed here; only listSeq is shifted.
     */
    public void removeList(HashMap<String,String> arr){
        
        if(arrListMId==null)return;
        final SQLiteDatabase db =mDBHelper.getWritableDatabase();

        int seq = listSeq;
        Set<Map.Entry<String,String>> es = arr.entrySet();//HashMap의 아이템(값)들이 key와 value형태로 Set컬렉션에 담김

        for(Map.Entry<String,String> e : es) {
            int index=Integer.parseInt(e.getValue());
            String mediaId=arrListMId.get(index);
            mDBHelper.removeMediaData(db,mediaId);

            // Each removed index before the current one shifts listSeq down by one, e.g. listSeq 5
            // with indexes 1 and 3 removed gives 3. Indexes are looked up in arrListMId and
            // compared with the listSeq from before the loop, so map order does not matter.
            if(index<seq){
                listSeq -=1;
            } 
        }
        db.close();
    }

    public void moveVideo(int position){

        if(ListPlay.mThis.mTimerA!=null){
            ListPlay.mThis.mTimerA.cancel();
        }
        if(ListPlay.mThis.taskA!=null){
            ListPlay.mThis.taskA.cancel();
        }
        // For title -1, switching clips stops with a toast and shows the option layout when the
        // ListPlay Wi-Fi switch is on and Wi-Fi is not connected.
        if(titleId==-1) {
            if(ListPlay.mThis!=null && ListPlay.mThis.switchWifi.isChecked() && !Common.isWifiConnected(ListPlay.mThis)){
                ListPlay.mThis.LinearLayoutOption.setVisibility(View.VISIBLE);
                Toast.makeText(this, R.string.s_wifi_check, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Resetting to 0 makes the position given to startVideo, directly or through the type 0
        // start command, land on that absolute index.
        listSeq=0;

        CDialog.showLoading2(ListPlay.mThis);

        // When nothing is playing, the start goes through onStartCommand so the service runs in
        // the foreground. Android O and later require startForegroundService for this.
        if(Common.isPlaying()==false) {
            Intent mIntent = new Intent(getBaseContext(), VideoService.class);
            mIntent.putExtra("type", 0);
            mIntent.putExtra("position", position);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                getBaseContext().startForegroundService(mIntent);
            } else {
                getBaseContext().startService(mIntent);
            }
        }else{
            startVideo(position,0,true);
        }

    }

    /**
     * Returns "" only while the lists are uninitialised. Otherwise the position must be a valid
     * index.
     */
    public String getArrListDur(int position){
        if(arrListDur!=null){
            return arrListDur.get(position);
        }else{
            return "";
        }
    }

    /**
     * Restores the saved state only when nothing is playing, so a running session keeps its own
     * listSeq and modes. A titleId of 0 falls back to Common.titleId. Empty or null modes default
     * to "1", and the repeat image is updated only for a stored value.
     */
    public void initSetVideo(){

        if(!Common.isPlaying()) {
            final SQLiteDatabase db = mDBHelper.getWritableDatabase();
            String listSeq2 = "";
            String CurrentPosition = "";

            if (titleId == 0) {
                titleId = Common.titleId;
            }
            Cursor cur2 = db.rawQuery("select * from FolderTitleList  where _id ='" + titleId + "'", null);

            if (cur2.getCount() > 0) {
                cur2.moveToNext();
                reType = cur2.getString(cur2.getColumnIndexOrThrow("reType"));
                randomType = cur2.getString(cur2.getColumnIndexOrThrow("randomType"));
                listSeq2 = cur2.getString(cur2.getColumnIndexOrThrow("listSeq"));
                CurrentPosition = cur2.getString(cur2.getColumnIndexOrThrow("CurrentPosition"));
            }
            cur2.close();
            db.close();

            if (reType == null || reType.equals("")) {
                reType = "1";
            } else if(ListPlay.mThis!=null) {
                ListPlay.mThis.setReImg(reType);
            }

            if (randomType == null || randomType.equals(""))
                randomType = "1";

            if (listSeq2 != null && !listSeq2.equals("")) {
                listSeq = Integer.parseInt(listSeq2);
                if (CurrentPosition != null && !CurrentPosition.equals("")) {

                    Integer.parseInt(CurrentPosition);
                    Log.d("nlistSeq===========>",listSeq+"");
                }
            }

        }
    }

    /**
     * Reads the repeat mode for the given title, caches it in reType and defaults it to "1".
     * setReType writes the value back immediately.
     */
    public String getReType(long _id){

        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        reType = mDBHelper.getTitleListData(db,_id,"reType");

        db.close();

        if(reType==null || reType.equals("")){
            reType="1";
        }

        return reType;
    }

    public void setReType(String type,long _id){
        reType=type;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.execSQL("update FolderTitleList set  reType = '"+ reType +"' where _id ='"+ _id +"'");
        db.close();
    }

    /**
     * Same pattern as getReType for the random mode. Its value decides NextPlay's order through
     * randomType.
     */
    public String getRandom(long  _id){

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        randomType = mDBHelper.getTitleListData(db,_id,"randomType");

        db.close();

        if(randomType==null || randomType.equals("")){
            randomType="1";
        }

        return randomType;
    }

    public void setRandom(String type,long _id){

        randomType=type;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.execSQL("update FolderTitleList set  randomType = '"+ randomType +"' where _id ='"+ _id +"'");
        db.close();
    }

    /**
     * Returns null instead of throwing when the thumbnail list is missing or shorter than
     * position, because thumbnails are added separately from the other lists.
     */
    public android.graphics.Bitmap getArrListBm(int position){
        if(arrListBm==null) return null;
        if(position >= arrListBm.size())return null;
        return arrListBm.get(position);
    }

    public void addArrayListBm(Cursor cursorImage,ContentResolver resolver,android.graphics.BitmapFactory.Options options){

        android.graphics.Bitmap bm2 = null;
        // A null bitmap is still added when loading fails or on versions before Q. This keeps
        // arrListBm index-aligned with the other lists.
        String mId = cursorImage.getString(3);
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                bm2 = resolver.loadThumbnail(android.net.Uri.parse(mId), new android.util.Size(300, 300), null);
            }
        } catch (IOException ex) {
        }

        arrListBm.add(bm2);
    }

    /**
     * An IllegalStateException from a player in the wrong state is ignored, and the surface is not
     * attached.
     */
    public void setVideoDisplay(SurfaceHolder holder){
        if(mediaPlayer!=null) {
            try {
                mediaPlayer.setDisplay(holder);
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Reports 0 when there is no player or the player cannot report a height, as does getVideoW
     * for the width.
     */
    public int getVideoH(){
        if(mediaPlayer==null)return 0;
        try {
            return  mediaPlayer.getVideoHeight();
        }catch (Exception e){
            return 0;
        }
    }

    public int getVideoW(){
        if(mediaPlayer==null)return 0;
        try {
            return  mediaPlayer.getVideoWidth();
        }catch (Exception e){
            return 0;
        }
    }

    public void replay(){

        // Runs one second later on the main thread, where the player and the views live;
        // startVideo(0,0,false) resumes the existing player when one exists.
        Runnable replayTask = new Runnable() {
            @Override
            public void run() {
                try {
                    startVideo(0,0,false);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        new android.os.Handler(getMainLooper()).postDelayed(replayTask, 1000);
    }

    /**
     * ACTION_AUDIO_BECOMING_NOISY is sent when audio output is about to move back to the device
     * speaker. A playing clip is then paused through the same UI handler used for audio focus
     * loss.
     */
    public class BecomingNoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pause the playback
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {

                if(Common.isPlaying()){
                    if (ListPlay.mThis != null) ListPlay.mThis.act_imageViewPlay();
                }
            }
        }
    }

}
