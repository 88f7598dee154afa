package com.calretix.FolderVideo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one loading dialog of the app. A second show replaces the first; hiding with nothing shown
 * does nothing.
 */
public class CDialog {

	static Dialog loading;

	public static void showLoading(Context context) {
		hideLoading();
		loading = ProgressDialog.show(context, "", "Loading...", true);
	}

	/** Shown over ListPlay while the service loads a clip; nothing when ListPlay is gone. */
	public static void showLoading2(ListPlay listPlay) {
		if (listPlay != null) {
			showLoading(listPlay);
		}
	}

	public static void hideLoading() {
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}
}
