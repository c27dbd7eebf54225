/*
 * Opens chinesechesspuzzle.db through SQLiteOpenHelper, which calls onCreate to build the single
 * records table the first time the file is created.
 */
package chen.akira1229.chinesechesspuzzle;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's store of best records: table_chinesechesspuzzle holds each record's name and its
 * score, the time in seconds.
 */
public class ToDoDB extends SQLiteOpenHelper {
	private final static String DATABASE_NAME = "chinesechesspuzzle.db";
	private final static int DATABASE_VERSION = 1;

	public ToDoDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE table_chinesechesspuzzle (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, score INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Runs a SELECT with no bind arguments; the caller owns the returned Cursor and must close it.
	 */
	public Cursor querySQL(String sql) {
		return getReadableDatabase().rawQuery(sql, null);
	}

	/**
	 * For statements that return no rows, such as INSERT or DELETE.
	 */
	public void execSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}
}
