/*
 * Static helpers used across the player: content-URI lookups for a file name or path, cache
 * deletion, thumbnail shrinking, media-session and notification setup, connectivity and device
 * checks, and accent-insensitive substring matching. titleId and sTitle carry the selected folder
 * title into EditTitle, which reads them when it opens. setMediaSession and isPlaying work on the
 * live service reached through the static mThis references on ListPlay and VideoService.
 */
package com.calretix.FolderVideo;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;

import androidx.media.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import java.io.File;
import java.text.Collator;
import java.text.Normalizer;
import java.util.Locale;

@SuppressLint("SdCardPath")
public class Common {

	/**
	 * 0 means a new title; any other value is the _id of the FolderTitleList row that EditTitle
	 * updates or deletes.
	 */
	public static long titleId = 0;
	/**
	 * Initial text EditTitle shows in its input field.
	 */
	public static String sTitle = "";

	public static int cntRepeat1 = 0;

	/**
	 * Returns null when the query gives no cursor or no row. The cursor is closed on every path.
	 */
	public static String getFileNameFromUri(Context context, String uri) {
		ContentResolver contentResolver = context.getContentResolver();
		Uri parsedUri = Uri.parse(uri);
		Cursor cursor = contentResolver.query(parsedUri, null, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
			String fileName = cursor.getString(columnIndex);
			cursor.close();
			return fileName;
		}
		if (cursor != null) {
			cursor.close();
		}
		return null;
	}

	// 캐시데이터 삭제
	public static void clearCache(Context contex) {
		try {
			// The cache directory itself is deleted too, not just its contents; any exception is
			// printed and swallowed.
			File applicationDir = contex.getCacheDir();
			deleteRecursive(applicationDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			// Depth first: children go before their directory, because File.delete fails on a
			// non-empty directory.
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

	public static Bitmap  resizeBitmap (Bitmap bt)  {
		if ( bt != null ) {
			int width = bt.getWidth();
			int height = bt.getHeight();
			// Shrinks each side to one eighth by integer division, e.g. 800x600 becomes 100x75;
			// filter false means nearest-neighbour sampling.
			bt = Bitmap.createScaledBitmap(bt, width/8, height/8, false);
		}
		return bt;
	}

	@SuppressLint("RestrictedApi")
	public static void setMediaSession () {
		if (ListPlay.mThis != null && ListPlay.mThis.mService != null) {
			// A fresh state and style are built on each call, then published to the media session
			// and the service's notification builder.
			ListPlay.mThis.mService.playbackStateBuilder = new PlaybackStateCompat.Builder();
			ListPlay.mThis.mService.mediaStyle = new NotificationCompat.MediaStyle();
			int playState = VideoService.mThis.playState;
			long currentPosition = 0;
			if (ListPlay.mThis.mService.mediaPlayer != null) {
				currentPosition = ListPlay.mThis.mService.mediaPlayer.getCurrentPosition();
			}
			// Speed 1 is normal playback; the position stays 0 when the service has no player.
			ListPlay.mThis.mService.playbackStateBuilder.setState(
							playState,
							currentPosition,
							1
					);
			// All six transport actions are enabled whatever the current state is.
			ListPlay.mThis.mService.stateActions = (
					PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
								  PlaybackStateCompat.ACTION_PLAY |
								  PlaybackStateCompat.ACTION_PAUSE |
								  PlaybackStateCompat.ACTION_PLAY_PAUSE |
								  PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
								  PlaybackStateCompat.ACTION_STOP
			);
			ListPlay.mThis.mService.playbackStateBuilder.setActions(ListPlay.mThis.mService.stateActions);

			ListPlay.mThis.mService.mediaSession.setPlaybackState(ListPlay.mThis.mService.playbackStateBuilder.build());
			ListPlay.mThis.mService.mediaSession.setActive(true);
			ListPlay.mThis.mService.mediaStyle.setMediaSession(ListPlay.mThis.mService.mediaSession.getSessionToken());

			ListPlay.mThis.mService.mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
			ListPlay.mThis.mService.mBuilder.setStyle(ListPlay.mThis.mService.mediaStyle);
			// Below API 33 the notification buttons are added one by one: previous, then play when
			// paused or pause when playing, then next; in any other state neither middle button is
			// added.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
				ListPlay.mThis.mService.mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
				ListPlay.mThis.mService.mBuilder.addAction(R.drawable.baseline_skip_previous_24, "Previous", MediaButtonReceiver.buildMediaButtonPendingIntent(ListPlay.mThis.mService, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
				if (playState == PlaybackStateCompat.STATE_PAUSED) {
					ListPlay.mThis.mService.mBuilder.addAction(R.drawable.baseline_play_arrow_24, "Play", MediaButtonReceiver.buildMediaButtonPendingIntent(ListPlay.mThis.mService, PlaybackStateCompat.ACTION_PLAY));
				}
				if (playState == PlaybackStateCompat.STATE_PLAYING) {
					ListPlay.mThis.mService.mBuilder.addAction(R.drawable.baseline_pause_24, "Pause", MediaButtonReceiver.buildMediaButtonPendingIntent(ListPlay.mThis.mService, PlaybackStateCompat.ACTION_PAUSE));
				}
				ListPlay.mThis.mService.mBuilder.addAction(R.drawable.baseline_skip_next_24, "Next", MediaButtonReceiver.buildMediaButtonPendingIntent(ListPlay.mThis.mService, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
				// The compact view shows the actions at indices 0, 1 and 2 in the order they were
				// added.
				ListPlay.mThis.mService.mBuilder.setStyle(new NotificationCompat.MediaStyle()
												  .setShowActionsInCompactView(0, 1, 2) // 순서대로 버튼 표시
												  .setMediaSession(ListPlay.mThis.mService.mediaSession.getSessionToken()));
			}

		}
	}

	public static boolean isPlaying () {
		if (VideoService.mThis == null) return false;
		if (VideoService.mThis.mediaPlayer == null) return false;
		boolean ret = false;
		try {
			// MediaPlayer.isPlaying throws IllegalStateException in some player states; any
			// exception counts as not playing.
			ret = VideoService.mThis.mediaPlayer.isPlaying();
		} catch (Exception ignored){

		}
		return ret;
	}

	public static boolean isWifiConnected (Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			Network[] networks = connectivityManager.getAllNetworks();
			// Returns true as soon as any network reports Wi-Fi transport; whether that network
			// reaches the internet is not checked.
			for (Network network : networks) {
				NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
				if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean containsHanja(String str1, String str2, Collator collator) {
		str1 = normalizeString(str1);
		str2 = normalizeString(str2);

		int length1 = str1.length();
		int length2 = str2.length();

		// Slides a window of str2's length across str1 and compares each window with the collator,
		// so a match depends on its strength; e.g. "abcd" against "bc" tries "ab", "bc", "cd". An
		// empty str2 matches at once, and one longer than str1 never matches.
		for (int i = 0; i <= length1 - length2; i++) {
			String subStr = str1.substring(i, i + length2);
			if (collator.compare(subStr, str2) == 0) {
				return true;
			}
		}
		return false;
	}

	private static String normalizeString(String str) {
		// NFD splits accented characters into a base letter plus combining marks, and \p{M}
		// removes the marks, so "é" becomes "e"; lengths are taken after this step.
		return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	public static String getFilePathFromContentUri(Context context, Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		String filePath = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Throws IllegalArgumentException when the provider has no DATA column, and the
				// finally block still closes the cursor; null is returned when there is no row.
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				filePath = cursor.getString(columnIndex);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return filePath;
	}

	public static boolean isCallOption(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// True only when the device has a phone radio, the default locale has language ko and
		// country KR, and the manufacturer matches the literal below, all compared
		// case-insensitively.
		boolean haveTelePhone = telephonyManager != null
										&& telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

		String countryForKorea = "KR"; // 한국의 ISO 국가 코드
		boolean isCountryForKorea = countryForKorea.equalsIgnoreCase(Locale.getDefault().getCountry());
		String langForKorea = "ko"; // 한국어의 ISO 언어 코드
		boolean isLangForKorea = langForKorea.equalsIgnoreCase(Locale.getDefault().getLanguage());
		String samsungManufacturerName = "samsung";
		boolean isSamsungPhone = Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase(samsungManufacturerName);
		return isCountryForKorea && isLangForKorea && isSamsungPhone && haveTelePhone;
	}

}
