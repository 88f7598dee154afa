/*
 * Builds the playback notification on the running VideoService's static mThis; it extends
 * VideoService to reach that static instance and its members. notificationAct creates a channel on
 * Android O and later and points taps back at ListPlay. It takes the large icon and title from the
 * item at listSeq, falling back to no_album and an empty title. It then makes sure the media
 * session exists with the service callback and passes serviceIntent to MediaButtonReceiver. The
 * caller posts mBuilder's notification, and VideoService.mThis is read from the first line on.
 */
package com.calretix.FolderVideo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

public class VideoCommon extends VideoService{
	
	
	//노티피케이션
	
	public static void notificationAct() {
		
		Intent intent = new Intent(mThis.getApplicationContext(), com.calretix.FolderVideo.ListPlay.class);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// Android 12 and later require a mutability flag on PendingIntents.
		PendingIntent mPendingIntent = PendingIntent.getActivity(
				mThis.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
		
		NotificationManager notificationManager = (NotificationManager) mThis.getSystemService(NOTIFICATION_SERVICE);
		// Channel id and name are both the app name. Creating a channel whose id already exists
		// does not add a second one.
		String id = mThis.getResources().getString(R.string.app_name); 

		String name = mThis.getResources().getString(R.string.app_name);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//NOTYFICATION MANAGER CREATE CHANNEL
			NotificationChannel channel = new  NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channel);
			
			mThis.mBuilder = new NotificationCompat.Builder(mThis.getApplicationContext(), channel.getId());
		} else {
			mThis.mBuilder = new NotificationCompat.Builder(mThis.getApplicationContext());
		}


		mThis.mBuilder.setSmallIcon(R.drawable.ic_local_movies_black_24dp);
		mThis.mBuilder.setTicker(name);
		mThis.mBuilder.setWhen(0);
		mThis.mBuilder.setContentTitle(name);

		Bitmap bm = mThis.getArrListBm(mThis.listSeq);
		if(  bm  ==null){
			mThis.mBuilder.setLargeIcon(BitmapFactory.decodeResource(mThis.getResources(), R.drawable.no_album));
		}else{
			mThis.mBuilder.setLargeIcon(  bm );
		}


		// listSeq can fall outside arrListTitle, for example when the list is empty. The title is
		// then left blank.
		try {
			mThis.mBuilder.setContentTitle(mThis.arrListTitle.get(mThis.listSeq));
		}catch( Exception e){
			Log.e("notificationAct", "Exception occurred: " + e.toString());
			mThis.mBuilder.setContentTitle("");
		}
		mThis.mBuilder.setContentText("");
		mThis.mBuilder.setContentIntent(mPendingIntent);
		mThis.mBuilder.setAutoCancel(true);

		if ( mThis  !=null  ) {

			if (mThis.mediaSession == null) {
				mThis.mediaSession = new MediaSessionCompat(mThis.getApplicationContext(), "ContentValues");
			}

			mThis.mediaSession.setCallback(mThis.callback);

			Common.setMediaSession();
			// Passes any media button event carried by serviceIntent to the session's callback.
			MediaButtonReceiver.handleIntent(mThis.mediaSession, mThis.serviceIntent);
		}
	}

}
