/*
 * Owns the SQLite database with three tables: key/value settings, playlists (FolderTitleList) and
 * videos (FolderVideoList). In FolderVideoList, f1 holds the owning playlist id as text. The
 * helper methods set and read settings, add or remove videos scoped to Common.titleId, and read
 * one playlist column. Each method takes an already open database; the caller opens and closes it.
 */
package com.calretix.FolderVideo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class MyDBHelper extends SQLiteOpenHelper{
	
	//DB이름
	public static String dbNm = "eonFolderVideo.db";
	
	//DB버전
	public static int dbVer = 3;
	
	
	//DB도우미 생성자, DB이름과 버전 
	public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// IF NOT EXISTS lets onUpgrade call onCreate again on a database whose tables already
		// exist.
		db.execSQL("CREATE TABLE  IF NOT EXISTS FolderVideoConfig(_id INTEGER PRIMARY KEY AUTOINCREMENT,  key TEXT, data TEXT  );");//config
		db.execSQL("CREATE TABLE  IF NOT EXISTS FolderTitleList  (_id INTEGER PRIMARY KEY AUTOINCREMENT,  title varchar(3000),listSeq INTEGER ,reType varchar(10),randomType varchar(10),CurrentPosition varchar(300),delYn char(1),regDt date,upDt date, cont text);");//title
		// The cloud list's settings row (titleId -1); ListTitle lists only _id > -1.
		db.execSQL("insert or ignore into FolderTitleList (_id, title) values (?, ?)", new Object[] { -1, "Cloud" });
		db.execSQL("CREATE TABLE  IF NOT EXISTS FolderVideoList  (_id INTEGER PRIMARY KEY AUTOINCREMENT,  path varchar(3000), albumID varchar(500), mediaId varchar(500),f1 varchar(300),f2 varchar(300),f3 varchar(300),f4 varchar(300),f5 varchar(300),f6 varchar(300),f7 varchar(300),f8 varchar(300),f9 varchar(300),delYn char(1),regDt date,upDt date, cont text);");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step from oldVersion up to newVersion runs in turn, so 1→3 runs 1→2 and then 2→3.
		if ( oldVersion<2 && newVersion>=2  ){
			db.execSQL("CREATE TABLE  IF NOT EXISTS FolderTitleList  (_id INTEGER PRIMARY KEY AUTOINCREMENT,  title varchar(3000),listSeq INTEGER ,reType varchar(10),randomType varchar(10),CurrentPosition varchar(300),delYn char(1),regDt date,upDt date, cont text);");
			db.execSQL("insert into  FolderTitleList (title) values ('Playlist-1') ");
			db.execSQL("update FolderVideoList set f1 = '1' where f1='' or f1 is null");
		}
		if ( oldVersion<3 && newVersion>=3  ){
			// Upgrading to 3, from 1 or 2, deletes all videos and playlists.
			db.execSQL("delete from FolderVideoList ");
			db.execSQL("delete from FolderTitleList");
		}

		// Recreates any missing table and re-adds the Cloud row. For example, 2→3 deletes every
		// playlist, including -1, and this call inserts the Cloud row again.
		onCreate(db);
	}


	//DB 삭제
	public static void removeMediaDataAll(SQLiteDatabase db) {
		// Removes only the videos whose f1 is '-1', which belong to the Cloud list.
		db.execSQL("delete from FolderVideoList where   f1 ='-1'  ;");
	}
	

	
	//keyData저장
	public void putKeyData(SQLiteDatabase db, String key, String data) {
		// Works as an upsert: the key is looked up first and then inserted or updated. Single
		// quotes are doubled for the SQL literal, so it's becomes 'it''s'.
		Cursor cursor = db.rawQuery(
				"SELECT data FROM FolderVideoConfig WHERE key='" + key.replaceAll("'", "''") + "'",
				null);

		if (cursor.getCount() == 0  ) {

			db.execSQL(	"insert into FolderVideoConfig (key ,data) values  ( " + 
					"'" + key.replaceAll("'", "''") + "' , '" + data.replaceAll("'", "''") + "' " +
					");");
		}else{
			db.execSQL(
					"update FolderVideoConfig set data = '" + data.replaceAll("'", "''")  + "'  " +
					" where key ='" + key.replaceAll("'", "''")  + "'  "
			);
		}
		cursor.close();
	}


	
	//DB저장
	public void putMediaIdDataUri(SQLiteDatabase db, String mediaId  , String path) {
		
		// Checks for duplicates per playlist. The same mediaId may appear under several playlists,
		// but only once per titleId. For example, titleId 3 is stored and matched as the text "3".
		Cursor cursor = db.rawQuery("SELECT mediaId FROM FolderVideoList WHERE  f1 = '" + Common.titleId + "' and  mediaId='" + mediaId.replaceAll("'", "''") + "'",
									 null);
		if (cursor.getCount() == 0) {

			SQLiteStatement stmt = db.compileStatement(
					"INSERT INTO FolderVideoList (mediaId, f1, path ) VALUES (?, ?, ?);");
			stmt.bindString(1, mediaId);
			stmt.bindString(2, Common.titleId+"");
			stmt.bindString(3, path);
			stmt.executeInsert();
		}
		cursor.close();
	}


	
	public String getKeyData(SQLiteDatabase db, String key) {
		Cursor cursor;
		
		cursor = db.rawQuery("SELECT data FROM FolderVideoConfig WHERE key='" + key.replaceAll("'", "''") + "'",null);
		// Returns the first matching row's data, or null when the key is absent. A stored null
		// data value also comes back as null.
		if (cursor.getCount() != 0) {
			cursor.moveToNext();


			// Retrieve the data column value
			String data = cursor.getString(0);

			cursor.close();
			return data;
		}

		cursor.close();

		return null;
	}
	
	

	public void removeMediaData(SQLiteDatabase db, String mediaId) {

		// Does nothing when db or mediaId is null. Only the video's row in the current
		// Common.titleId playlist is deleted.
		if(  db !=null && mediaId!=null ) {
			db.execSQL("delete from FolderVideoList where  mediaId =   '" + mediaId.replaceAll("'", "''") + "'  and f1 ='" + Common.titleId + "' ;");
		}


	}
	
	
	public String getTitleListData(SQLiteDatabase db, long titleId, String column) {

		// column is placed straight into the SQL, so it must name a FolderTitleList column. The
		// result is null when no row has that _id.
		Cursor cursor = db.rawQuery("SELECT " + column + " FROM FolderTitleList WHERE _id ='" + titleId + "'" ,
									 null);

		if (cursor.getCount() == 0) {

			cursor.close();
			return null;
		}else{
			cursor.moveToNext();
			// Retrieve the data column value
			String data = cursor.getString(0);

			cursor.close();
			return data;
		}

	}

	
}
