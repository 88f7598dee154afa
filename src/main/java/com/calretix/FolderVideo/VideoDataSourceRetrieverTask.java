/*
 * Prepares VideoService's shared MediaPlayer for one content Uri on a background thread and wires
 * its listeners. When the player is prepared, the service is marked ready, ListPlay's UI is
 * updated, playback starts, the notification is posted with id 1 and the player seeks to pos. On
 * completion, the Wi-Fi-only option is checked and then handleRepeatMode picks what plays next
 * from reType. All UI work goes through runOnUiThreadSafe.
 */
package com.calretix.FolderVideo;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class VideoDataSourceRetrieverTask {
    private final Uri contentUri;
    private final String contentPath;
    /**
     * Start offset in milliseconds, passed to seekTo after start; 0 leaves playback at the
     * beginning.
     */
    private final int pos;
    
    public VideoDataSourceRetrieverTask(Uri contentUri, String contentPath,  int pos) {
        this.contentUri  = contentUri;
        this.contentPath =contentPath;
        this.pos = pos;
    }
    
    public void executeAsync() {
        // A new executor is made on each call. shutdown lets the queued task finish, after which
        // the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor(); // 싱글 스레드 ExecutorService 생성
    
        executor.execute(() -> {
            
            // Returns quietly when the service or its player is gone.
            if ( VideoService.mThis == null ){ return; }
            // MediaPlayer 객체 사용
             MediaPlayer mediaPlayer =  VideoService.mThis.mediaPlayer;
            if (mediaPlayer ==null) { return; }
            
            try {
                // setDataSource throws IllegalStateException unless the player is idle. The catch
                // below hides the loading dialog in that case.
                mediaPlayer.setDataSource(VideoService.mThis.getApplication(), contentUri);
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if ( ListPlay.mThis != null && ListPlay.mThis.mHolder != null) {
                    mediaPlayer.setDisplay( ListPlay.mThis.mHolder);
                }
    
                
                mediaPlayer.setOnPreparedListener(mp -> {
                    VideoService.mThis.setReadyPlay();
                    
                    runOnUiThreadSafe(()->{
                        if(ListPlay.mThis != null){
                            ListPlay.mThis.hideLoading2();
                            ListPlay.mThis.imageViewPlay.setImageDrawable(  ContextCompat.getDrawable(ListPlay.mThis, R.drawable.pause));

                            if(  ListPlay.mThis.isFocus  ){
                                ListPlay.startPrograssBar();
                            }
                        }
                        
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                        
                        VideoService.mThis.playState = PlaybackStateCompat.STATE_PLAYING;
                        NotificationManager notificationManager = (NotificationManager) VideoService.mThis.getSystemService(Context.NOTIFICATION_SERVICE);
                        // The notification is posted only when both the manager and a builder
                        // exist. notificationAct rebuilds the builder for the current item before
                        // notify.
                        if( notificationManager != null && VideoService.mThis.mBuilder != null) {
                            VideoCommon.notificationAct();
                            
                            notificationManager.notify(1, VideoService.mThis.mBuilder.build());
                        }
                       
                        if (pos !=0 && mediaPlayer!=null) {
                            mediaPlayer.seekTo(pos);
                        }
                        
                    });
                });
                
                mediaPlayer.setOnCompletionListener(mp-> {
                    if ( VideoService.mThis == null){  return; }
                    
                    runOnUiThreadSafe(CDialog::hideLoading);
                    
                    // WiFi 연결 확인
                    if ( ListPlay.mThis != null &&
                        ListPlay.mThis.switchWifi.isChecked() &&
                         !Common.isWifiConnected(ListPlay.mThis)) {
                        runOnUiThreadSafe(()-> {
                            ListPlay.mThis.LinearLayoutOption.setVisibility(View.VISIBLE);
                            Toast.makeText(ListPlay.mThis, R.string.s_wifi_check, Toast.LENGTH_LONG).show();
                        });
                        return;
                    }
                    
                    handleRepeatMode();
                });
                
                // OnErrorListener 설정 (MediaPlayer에서 에러 발생 시 호출)
                mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                    Log.e("MediaPlayer", "Error occurred: " + what + ", " + extra);
                    runOnUiThreadSafe(CDialog::hideLoading);  // UI 쓰레드에서 로딩 숨기기
                    // Returning false makes MediaPlayer call the OnCompletionListener after an
                    // error, so handleRepeatMode still runs.
                    return false; // true를 반환하면 에러가 처리된 것으로 간주하고 MediaPlayer의 이벤트를 막음
                });
                
                //세팅이 끝난 후 실행.
                mediaPlayer.prepareAsync();
                
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                // 예외 처리: 치명적 오류 발생 시 로딩 UI 숨기기
                runOnUiThreadSafe(CDialog::hideLoading);
                e.printStackTrace();
            }
        });
    
        // 작업이 끝난 후 executor 종료
        executor.shutdown();
    }
    
    // 반복 로직을 처리하는 함수
    private void handleRepeatMode() {
        if ( VideoService.mThis == null) return;
        
        // For "2", the next item always plays. For "1", playback stops after the last item: with 5
        // items, listSeq 4 gives 5 <= 5, so the player pauses with the play icon shown, while
        // listSeq 3 plays the next item. Any other value does nothing.
        switch ( VideoService.mThis.reType) {
            case "2":
                //전체 반복
                VideoService.mThis.NextPlay();
                break;
            case "1":
                //페이지 반복
                if ( VideoService.mThis.arrListMId.size() <=  VideoService.mThis.listSeq + 1 ){
                    if ( ListPlay.mThis !=null){
                        runOnUiThreadSafe(()-> ListPlay.mThis.imageViewPlay.setImageDrawable( ContextCompat.getDrawable(ListPlay.mThis, R.drawable.play) ) );
                    }
                    VideoService.mThis.pausePlayer();
                }else{
                    VideoService.mThis.NextPlay();
                }
                break;
            case "3":
                //한곡 반복
                if (Common.cntRepeat1 > 2) {
                    if ( VideoService.mThis.mediaPlayer != null) {
                        try {
                            VideoService.mThis.mediaPlayer.release();
                        } catch (Exception e) {}
                    }
                     VideoService.mThis.mediaPlayer = null;
                     VideoService.mThis.startVideo(0, 0, false);
                    Common.cntRepeat1 = 0;
                } else {
                    if ( VideoService.mThis.mediaPlayer != null) {
                        VideoService.mThis.mediaPlayer.pause();
                         VideoService.mThis.seekTo(0);
                    }
                    Common.cntRepeat1++;
                }
                break;
        }
    }
    
    /**
     * Posts through ListPlay when it exists. With only the service alive, it posts to the main
     * looper. When neither exists, it logs and drops the action.
     */
    private void runOnUiThreadSafe(Runnable action) {
        if (ListPlay.mThis != null) {
            ListPlay.mThis.runOnUiThread(action);
        } else if ( VideoService.mThis != null) {
            // ListPlay가 없으면 메인 루퍼에 전달
            new Handler(Looper.getMainLooper()).post(action);
        } else {
            Log.e("VideoTask", "UI thread not available, skipping action");
        }
    }
}
