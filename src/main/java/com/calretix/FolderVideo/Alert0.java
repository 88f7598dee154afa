/*
 * Agree calls CPermission.checkMPermission, and its answer comes back in
 * onRequestPermissionsResult. That answer either saves "agreePermissions" = "Y" through MyDBHelper
 * and opens ListTitle, or shows CPermission's PERMISSION dialog.
 */
package com.calretix.FolderVideo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

/**
 * First start: says why the app needs the videos and asks for them. Granted, the answer is
 * stored and ListTitle opens; denied, CPermission's dialog shows.
 */
public class Alert0 extends Activity {

	MyDBHelper mDBHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert0);
		mDBHelper = new MyDBHelper(this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		findViewById(R.id.buttonAgree).setOnClickListener(v -> CPermission.checkMPermission(this));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked. An empty results array counts as a denial and shows
		// the dialog.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			mDBHelper.putKeyData(db, "agreePermissions", "Y");
			db.close();
			Intent intent = new Intent(this, ListTitle.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so BACK from ListTitle does not
			// return here.
			finish();
		} else {
			CPermission.createDialog(CPermission.PERMISSION, this).show();
		}
	}
}
