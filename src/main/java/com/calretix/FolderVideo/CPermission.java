/*
 * Handles the video-read permission and the permission-agreement screen: checkMPermission asks for
 * the permission, and createDialog builds the follow-up dialog that either repeats the request or
 * opens the app's system settings page through goPermissionSetting. checkAgree sends the user to
 * Alert0 until the stored agreement flag is "Y". checkMPermission, createDialog and checkAgree
 * cast their Context to Activity, so callers must pass an activity.
 */
package com.calretix.FolderVideo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class CPermission {

	/**
	 * Request code passed to requestPermissions and also the only dialog id createDialog fills in;
	 * the grant result reaches the calling activity's onRequestPermissionsResult with this code.
	 */
	static final int PERMISSION = 1;

	public static void checkMPermission(Context context) {
		// From API 33 the media-specific READ_MEDIA_VIDEO permission is requested; older versions
		// ask for READ_EXTERNAL_STORAGE.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			String[] per = new String[] { Manifest.permission.READ_MEDIA_VIDEO };
			((Activity) context).requestPermissions(per, PERMISSION);
		} else {
			String[] per = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
			((Activity) context).requestPermissions(per, PERMISSION);
		}
	}

	protected static Dialog createDialog(int id, Context context) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		// Only PERMISSION gets a message and buttons; any other id returns an empty dialog.
		switch (id) {
		case PERMISSION:
			dialog.setMessage(context.getResources().getString(R.string.sNoAgree));
			// When neither permission wants a rationale, the positive button opens the settings
			// page; otherwise it repeats the request.
			if (!((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_VIDEO) && 
				!((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
				dialog.setPositiveButton(context.getResources().getString(R.string.sSetting), (dialog1, which) -> goPermissionSetting(context));
			} else {
				dialog.setPositiveButton(context.getResources().getString(R.string.retry), (dialog1, whichButton) -> checkMPermission(context));
			}
			dialog.setNeutralButton(context.getResources().getString(R.string.sCancel), (dialog1, whichButton) -> {
			});

			break;
		}
		return dialog.create();
	}

	public static void goPermissionSetting(Context context) {
		// Opens this app's details page in system settings, where the user can grant the
		// permission by hand; NEW_TASK lets it start from any context.
		Intent intent = (new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)).setData(Uri.parse("package:" + context.getPackageName()));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);
	}

	public static void checkAgree(Context context, MyDBHelper mDBHelper) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		String agree = mDBHelper.getKeyData(db, "agreePermissions");
		db.close();
		// Any value other than "Y", including a missing key, starts Alert0 and finishes the
		// calling activity; the database is closed before that.
		if (agree == null || !agree.equals("Y")) { 
			Intent intent = new Intent(context, Alert0.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			((Activity)context).finish();
		}
	}
}
