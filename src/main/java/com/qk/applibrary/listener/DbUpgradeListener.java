/*
 * Callback given an SQLiteDatabase plus its old and new version numbers.
 */
package com.qk.applibrary.listener;

import android.database.sqlite.SQLiteDatabase;

public interface DbUpgradeListener {
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
