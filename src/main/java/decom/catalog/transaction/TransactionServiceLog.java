/*
 * Keeps app-wide state, an active flag and the last language id, in one row of the SERVICE_LOG
 * table on whatever database the caller passes. Each save first asks isRowExists whether a row
 * exists, then updates it or inserts a new one, so saves made through this class keep a single
 * row. The shared helpers treat -1 for appIsRun, and a null or empty languageID, as leave that
 * column untouched.
 */
package decom.catalog.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.UUID;

public class TransactionServiceLog extends BaseTransaction {

	public TransactionServiceLog(Context context) {
		super(context, "SERVICE_LOG");
	}

	/**
	 * check is app still running or not
	 * 
	 * @param dbAgent
	 */
	public boolean isAppRunning(SQLiteDatabase dbAgent) {
		int isActive = 0;
		String query = "SELECT AppIsActive FROM " + tableName;
		Cursor cursor = rawQuery(dbAgent, query, null);
		if ((cursor != null) && cursor.moveToFirst()) {
			isActive = cursor.getInt(cursor.getColumnIndex("AppIsActive"));
		}

		if ((cursor != null) && !cursor.isClosed()) {
			cursor.close();
		}

		// No row, or any stored value other than 1, means the app is not running.
		if (isActive == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * save app is active status
	 * 
	 * @param dbAgent
	 * @param appIsRun
	 */
	public void saveAppStatus(SQLiteDatabase dbAgent, int appIsRun) {

		// Passing -1 here writes nothing to AppIsActive, because -1 is the helpers' skip value.
		if (isRowExists(dbAgent)) {
			updateRow(dbAgent, appIsRun, null);
		} else {
			insertRow(dbAgent, appIsRun, null);
		}
	}

	/**
	 * get languageID
	 * 
	 * @param dbAgent
	 */
	public String getLanguageID(SQLiteDatabase dbAgent) {
		// Returns null when no row exists yet.
		String languageID = null;
		String query = "SELECT LanguageID FROM " + tableName;
		Cursor cursor = rawQuery(dbAgent, query, null);
		if ((cursor != null) && cursor.moveToFirst()) {
			languageID = cursor.getString(cursor.getColumnIndex("LanguageID"));
		}

		if ((cursor != null) && !cursor.isClosed()) {
			cursor.close();
		}

		return languageID;
	}

	/**
	 * save last language id
	 * 
	 * @param dbAgent
	 * @param languageID
	 */
	public void saveLanguageID(SQLiteDatabase dbAgent, String languageID) {
		if (isRowExists(dbAgent)) {
			updateRow(dbAgent, -1, languageID);
		} else {
			insertRow(dbAgent, -1, languageID);
		}
	}

	private void insertRow(SQLiteDatabase dbAgent, int appIsRun, String languageID) {
		ContentValues contentValues = new ContentValues();
		// RecordID is a random UUID; nothing here looks the row up by RecordID.
		contentValues.put("RecordID", UUID.randomUUID().toString());

		if (appIsRun != -1) {
			contentValues.put("AppIsActive", appIsRun);
		}

		if (!TextUtils.isEmpty(languageID)) {
			contentValues.put("LanguageID", languageID);
		}

		try {
			insert(dbAgent, tableName, contentValues);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void updateRow(SQLiteDatabase dbAgent, int appIsRun, String languageID) {
		ContentValues contentValues = new ContentValues();

		if (appIsRun != -1) {
			contentValues.put("AppIsActive", appIsRun);
		}

		if (!TextUtils.isEmpty(languageID)) {
			contentValues.put("LanguageID", languageID);
		}

		try {
			// A null where clause updates every row in the table.
			update(dbAgent, tableName, contentValues, null);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private boolean isRowExists(SQLiteDatabase dbAgent) {
		int count = 0;
		String query = "SELECT COUNT(*) AS Count FROM " + tableName;
		Cursor cursor = rawQuery(dbAgent, query, null);
		if ((cursor != null) && cursor.moveToFirst()) {
			count = cursor.getInt(cursor.getColumnIndex("Count"));
		}
		if ((cursor != null) && !cursor.isClosed()) {
			cursor.close();
		}

		// Both savers use this result to choose between updateRow and insertRow.
		return (count > 0);
	}
}
