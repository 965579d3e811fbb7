/*
 * Keeps integer lists for the game in SQLite, one table per type index, all in one database file
 * named after the phone number given to the constructor. Each call opens its own DBDataHelper and
 * closes it before returning. saveData replaces a table wholesale, and loadData reads it back into
 * a fixed-size array. Both first call chkDB, because the helper's onCreate creates no tables.
 */
package kr.co.torlenia.ftycoon;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import java.util.ArrayList;

public class DataBase {
	private String m_strPhNum;
	public DBDataHelper db;

	Handler handler = new Handler();
	public static final String DBDATA = "Data";

	public static final int DB_VERSION = 1;

	/**
	 * Indexed by nNumType in every method, so nNumType must be 0 to 3.
	 */
	public final String TABLE_NAME[] = { // Data || Table name
	"item", // itemnum
			"option", // option
			"game", // game
			"luck" // luck
	};

	public DataBase(String strPhNum) {
		m_strPhNum = strPhNum;
	}

	/**
	 * Looks for TABLE_NAME[nNumType] among the names in sqlite_master, ignoring case; the cursor,
	 * database and helper are closed on both branches.
	 */
	public boolean chkDB(int nNumType, Activity activity) {
		DBDataHelper dbhelp = new DBDataHelper(activity, nNumType);
		SQLiteDatabase db = dbhelp.getReadableDatabase();

		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);

		// 첫 번째 행은 검사하지 않고 건너뜀
		boolean bTableFound = false;
		if (c.moveToFirst()) {
			while (c.moveToNext()) {
				if (c.getString(0).compareToIgnoreCase(TABLE_NAME[nNumType]) == 0) {
					// 이미 테이블이 존재하는 경우
					bTableFound = true;
					break;
				}
			}
		}

		if (bTableFound == false) {
			c.close();
			db.close();
			dbhelp.close();
			return false;
		} else {
			c.close();
			db.close();
			dbhelp.close();
			return true;
		}
	}

	/**
	 * Fills an array of nNumData from the Data column, skipping rows once it is full and leaving
	 * unfilled slots at 0; e.g. four returned rows with nNumData 2 fill both slots and skip two,
	 * while one row with nNumData 3 leaves slots 1 and 2 at 0.
	 */
	public int[] loadData(int nNumType, int nNumData, Activity activity) {
		boolean bTableExist = chkDB(nNumType, activity);

		int itemnum[] = new int[nNumData];

		DBDataHelper dbhelp = new DBDataHelper(activity, nNumType);

		if (bTableExist) {
			SQLiteDatabase db = dbhelp.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT " + DBDATA + " FROM " + TABLE_NAME[nNumType], null);
			int i = 0;
			if (c.moveToFirst()) {
				do {
					if (i < nNumData)
						itemnum[i++] = c.getInt(0);
					else
						c.getInt(0);
				} while (c.moveToNext());// 값이 없을때까지 하는구나... -_-;;
			} else {
				// An existing but empty table is dropped; nNumData must be at least 1 here and on
				// the missing-table path, because slot 0 is written.
				itemnum[0] = 0;
				dropDBTable(nNumType, activity);
			}
			c.close();
			db.close();
			dbhelp.close();
		} else {
			dbhelp.close();
			itemnum[0] = 0;
			dropDBTable(nNumType, activity);
		}
		return itemnum;
	}

	/**
	 * Replaces the table with one row per array element; the drop, create and inserts sit between
	 * begin and commit so they land together, and passing null as _id lets AUTOINCREMENT number
	 * the rows.
	 */
	public void saveData(int nNumType, int nData[], Activity activity) {
		boolean bTableExist = chkDB(nNumType, activity);

		DBDataHelper dbhelp = new DBDataHelper(activity, nNumType);
		SQLiteDatabase db = dbhelp.getWritableDatabase();

		db.execSQL("begin;");
		if (bTableExist)
			db.execSQL("DROP TABLE " + TABLE_NAME[nNumType] + ";");
		// 테이블 없앤 뒤 다시 생성
		db.execSQL(
				"CREATE TABLE " + TABLE_NAME[nNumType] + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + DBDATA + " integer not null);");
		for (int i = 0; i < nData.length; i++) {
			db.execSQL("INSERT INTO " + TABLE_NAME[nNumType] + " VALUES (" + "null" + ", " + nData[i] + ");");
		}
		db.execSQL("commit;");

		db.close();
		dbhelp.close();
	}

	/**
	 * A null list element becomes the text null in the INSERT and fails the not null constraint
	 * with an SQLiteException.
	 */
	public void saveData(int nNumType, ArrayList<Integer> arData, Activity activity) {
		boolean bTableExist = chkDB(nNumType, activity);

		DBDataHelper dbhelp = new DBDataHelper(activity, nNumType);
		SQLiteDatabase db = dbhelp.getWritableDatabase();

		db.execSQL("begin;");
		if (bTableExist)
			db.execSQL("DROP TABLE " + TABLE_NAME[nNumType] + ";");
		// 테이블 없앤 뒤 다시 생성
		db.execSQL(
				"CREATE TABLE " + TABLE_NAME[nNumType] + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + DBDATA + " integer not null);");
		for (int i = 0; i < arData.size(); i++) {
			db.execSQL("INSERT INTO " + TABLE_NAME[nNumType] + " VALUES (" + "null" + ", " + arData.get(i) + ");");
		}
		db.execSQL("commit;");

		db.close();
		dbhelp.close();
	}

	void dropDBTable(int nNumType, Activity activity) {
		boolean bTableExist = chkDB(nNumType, activity);
		DBDataHelper dbhelp = new DBDataHelper(activity, nNumType);
		SQLiteDatabase db = dbhelp.getWritableDatabase();

		if (bTableExist)
			db.execSQL("DROP TABLE " + TABLE_NAME[nNumType] + ";");

		db.close();
		dbhelp.close();

	}

	/**
	 * Opens the shared file girlsgo<phone>.db at version 1 whatever nNumType is; the empty
	 * onCreate and onUpgrade leave all table creation to saveData.
	 */
	public class DBDataHelper extends SQLiteOpenHelper {
		static final String TAG = "DBDataHelper";
		int status;

		public DBDataHelper(Context context, int nNumType) {
			super(context, "girlsgo" + m_strPhNum + ".db", null, DB_VERSION);
			status = nNumType;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
