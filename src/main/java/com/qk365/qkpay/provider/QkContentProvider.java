/*
 * Exposes one SQLite table, User in Users.db, through the ContentProvider interface. onCreate
 * builds the helper that every other method opens the database from. Every operation works on
 * User, whatever the request URI is. insert returns Contract's content URI with the new row id
 * appended and notifies observers of that URI, while query registers its cursor for changes on the
 * requested URI. delete and update return 0 whatever number of rows they change.
 */
package com.qk365.qkpay.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.qk365.qkpay.provider.contract.Contract;

public class QkContentProvider extends ContentProvider {
	private DatabaseHelper helper;
	/**
	 * Reassigned by each write call; query uses its own local database reference instead.
	 */
	private SQLiteDatabase database;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		database = helper.getWritableDatabase();
		database.delete("User",selection,selectionArgs);
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		database = helper.getWritableDatabase();
		// SQLite's insert returns -1 on failure, so any id that is not above 0 raises an
		// SQLException. Example: new row id 7 yields the content URI with /7 appended.
		long result = database.insert("User", "", values);
		if (result > 0) {
			Uri insertUri = ContentUris.appendId(Contract.ContentColumns.CONTENT_URI.buildUpon(), result).build();
			getContext().getContentResolver().notifyChange(insertUri, null);
			return insertUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return helper != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		SQLiteDatabase db = helper.getReadableDatabase();
		builder.setTables("User");
		Cursor cursor = builder.query(db, projection, selection, selectionArgs,
				null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		database = helper.getWritableDatabase();
		database.update("User", values, selection, selectionArgs);
		return 0;
	}
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// Version 2. An install holding an older version runs onUpgrade, which drops User and
			// recreates it, discarding all its rows.
			super(context, "Users.db", null,
					2 );
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("Create table User( _id INTEGER PRIMARY KEY AUTOINCREMENT, USER_TELEPHONE TEXT,order_id TEXT,force_back TEXT,login_flag TEXT);");
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS User");
			onCreate(db);
		}
	}
}
