/*
 * Screen for creating, renaming or deleting a row in FolderTitleList. It reads Common.titleId and
 * Common.sTitle, which must be set before it starts: titleId 0 means a new entry, so the delete
 * button is hidden and save inserts; any other value makes save update that row and delete remove
 * it. Save, delete and cancel each end the activity.
 */
package com.calretix.FolderVideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

public class EditTitle extends Activity {

	MyDBHelper mDBHelper;
	/**
	 * Static reference that the delete dialog's callback uses to finish this activity.
	 */
	public static EditTitle mThis;

	EditText tv1;
	ImageButton btn1;
	ImageButton btn2;
	ImageButton btnDel;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_title);
		mThis = this;

		mDBHelper = new MyDBHelper(this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);

		btn1 = findViewById(R.id.buttonSave);
		btn1.setOnClickListener(v -> act_buttonSave());

		btn2 = findViewById(R.id.buttonCancel);
		btn2.setOnClickListener(v -> act_buttonCancel());

		btnDel = findViewById(R.id.buttonDel);
		btnDel.setOnClickListener(v -> act_buttonDel());
		if (Common.titleId == 0) btnDel.setVisibility(View.INVISIBLE);

		tv1 = findViewById(R.id.editText1);
		tv1.setText(Common.sTitle);
		// Deferred until the view is attached so focus and the soft keyboard take effect; a new
		// title has all its text selected for overwriting, while an existing one gets the cursor
		// at the end.
		tv1.post(() -> {
			tv1.setFocusableInTouchMode(true);
			tv1.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(tv1, 0);
			if (Common.titleId == 0) tv1.setSelection(0,tv1.getText().length());
			else tv1.setSelection(tv1.getText().length());
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void act_buttonDel() {
		Dialog dialog = createDialog(1);
		dialog.show();
	}

	private void act_buttonCancel() {
		finish();
	}

	private void act_buttonSave() {
		String sTitle = tv1.getText().toString();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tv1.getWindowToken(), 0);

		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		if (Common.titleId == 0) {
			// Apostrophes are replaced by backticks before the title goes inside the quoted SQL
			// literal, so a saved title shows backticks where apostrophes were typed.
			db.execSQL("insert into FolderTitleList (title) values ('" + sTitle.replaceAll("'", "`") + "') ");
		} else {
			db.execSQL("update  FolderTitleList  set title = '" + sTitle.replaceAll("'", "`") + "' where _id ='" + Common.titleId + "' ");
		}
		finish();
		db.close();
	}

	public Dialog createDialog(int id) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		switch (id) {
			case 1:
				dialog.setTitle("Notice");
				dialog.setMessage(getResources().getString(R.string.s7));
				// The positive button is labelled NO and only cancels; the negative YES button
				// deletes the row and closes the activity.
				dialog.setPositiveButton("NO", (dialog1, whichButton) -> dialog1.cancel());
				dialog.setNegativeButton("YES", (dialog1, whichButton) -> {
					SQLiteDatabase db = mDBHelper.getWritableDatabase();
					db.execSQL("delete  from FolderTitleList  where _id ='" + Common.titleId + "' ");
					db.close();
					mThis.finish();
				});
				break;
		}
		return dialog.create();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
