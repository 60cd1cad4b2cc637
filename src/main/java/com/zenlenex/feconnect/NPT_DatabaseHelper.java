/*
 * Opens the SQLite file "feconnect.db" at schema version 1 and hands table creation and upgrades
 * to the device, download and firmware table classes.
 */
package com.zenlenex.feconnect;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NPT_DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "feconnect.db";
	private static final int DATABASE_VERSION = 1;

	public NPT_DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// SQLiteOpenHelper calls this only when the database file is first created; all three
		// tables are created here.
		NPT_DeviceTable.onCreate(database);
		NPT_DownloadTable.onCreate(database);
		NPT_FirmwareTable.onCreate(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, 
			int newVersion) {
		NPT_DeviceTable.onUpgrade(database, oldVersion, newVersion);
		NPT_DownloadTable.onUpgrade(database, oldVersion, newVersion);
		NPT_FirmwareTable.onUpgrade(database, oldVersion, newVersion);
	}
}
