/*
 * Gives subclasses, each bound to one table name, shared SQLite helpers: raw queries, insert,
 * update and delete, existence checks, a RecordID list ordered by TickCount, a version taken as
 * the highest TickCount, and module-flag checks on the current language. Most operations come in
 * pairs, one taking an explicit database and one using ActivityLauncher.dbAgentLanguage.
 * Permission lookups read ActivityLauncher.dbAgentCompany instead. Each call into SQLiteDatabase
 * sits in a try/catch that discards the exception, so failures show up only as null cursors,
 * false, 0, empty lists or writes that quietly do nothing.
 */
package decom.catalog.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.util.Constants;

import java.util.ArrayList;

public class BaseTransaction {

	/**
	 * Set once by the subclass constructor and concatenated straight into the SQL text of every
	 * table-scoped query below.
	 */
	protected String tableName;
	protected Resources res;
	
 	public BaseTransaction(Context context, String tableName) {
		this.tableName = tableName;
		res = context.getResources();
	}

	public String getTableName() {
		return tableName;
	}
	
	/**
	 * Runs on the language database and returns null instead of throwing, so each caller
	 * null-checks before moveToFirst and closes the cursor itself.
	 */
	protected Cursor rawQuery(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = ActivityLauncher.dbAgentLanguage.rawQuery(sql, selectionArgs);
		} catch (Exception ex) {
		}
		return cursor;
	}
	
	/**
	 * Same as above on a caller-chosen database; the caller owns and closes the returned cursor.
	 */
	protected Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
		} catch (Exception ex) {
		}
		return cursor;
	}

 	
 	
	/**
	 * Reports success only for a positive row ID; SQLiteDatabase.insert returns -1 on failure, and
	 * a thrown exception also leaves false.
	 */
	public boolean insert(String table, String nullColumnHack, ContentValues values) {
		boolean result = false;
		
		try {
			long k = ActivityLauncher.dbAgentLanguage.insert(table, nullColumnHack, values);
			if (k > 0) {
				result = true;
			}
		} catch (Exception ex) {
		}
		
		return result;
	}
	
	/**
	 * The null nullColumnHack means an empty ContentValues cannot be inserted, so it yields false.
	 */
	public boolean insert(SQLiteDatabase db, String table, ContentValues values) {
		boolean result = false;
		
		try {
			long k = db.insert(table, null, values);
			if (k > 0) {
				result = true;
			}
		} catch (Exception ex) {
		}
		
		return result;
	}
	
	/**
	 * No where arguments are passed, so whereClause must hold literal values; a null clause
	 * updates every row, and the outcome is not reported.
	 */
	public  void update(String table, ContentValues values, String whereClause) {
		try {
			ActivityLauncher.dbAgentLanguage.update(table, values, whereClause, null);
		} catch (Exception ex) {
		}
		
	}
	
	public  void update(SQLiteDatabase db, String table, ContentValues values, String whereClause) {
		try {
			db.update(table, values, whereClause, null);
		} catch (Exception ex) {
		}
		
	}
	
	/**
	 * A null whereClause removes all rows, which the deleteTable pair relies on.
	 */
	public void delete(String table, String whereClause) {
		try {
			ActivityLauncher.dbAgentLanguage.delete(table, whereClause, null);
		} catch (Exception ex) {
		}
	}
	
	public void delete(SQLiteDatabase db, String table, String whereClause) {
		try {
			db.delete(table, whereClause, null);
		} catch (Exception ex) {
		}
	}
	 
	public void deleteByRecordID(String recordID) {
		deleteByRecordID(ActivityLauncher.dbAgentLanguage, recordID);
	}
	
	/**
	 * The ID is bound as an argument, so it needs no quoting; every row with that RecordID is
	 * removed if duplicates exist.
	 */
	public void deleteByRecordID(SQLiteDatabase db, String recordID) {
		try {
			db.delete(tableName, "RecordID = ?", new String[]{recordID});
		} catch (Exception ex) {
		}
	}
	
	public long getVersion() {
		return getVersion(ActivityLauncher.dbAgentLanguage);
	}
	
	public long getVersion(SQLiteDatabase db) {
		long version = 0;
		// Largest TickCount wins, e.g. rows with 5 and 12 give 12; version stays 0 when the cursor
		// is null or has no row.
		String query = "SELECT MAX(TickCount) AS Version FROM " + tableName;
		Cursor cursor = rawQuery(db, query, null);
		if (cursor != null && cursor.moveToFirst()) {
			version = cursor.getLong(cursor.getColumnIndex("Version"));
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();

		return version;
	}

	
	public boolean isExists(String recordID) {
		return isExists(ActivityLauncher.dbAgentLanguage, recordID);
	}
	
	/**
	 * True as soon as one row matches, so duplicate RecordIDs still give true.
	 */
	public boolean isExists(SQLiteDatabase db, String recordID) {
		boolean isExists = false;
		String sql = "SELECT RecordID FROM " + tableName + " WHERE RecordID = ? ";
		Cursor cursor = rawQuery(db, sql, new String[]{recordID});
		if (cursor != null && cursor.moveToFirst()) {
			isExists = true;
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return isExists;
	}

	/**
	 * Counts rows in the language database; a failed query also reads as empty because count
	 * starts at 0.
	 */
	public boolean isTableEmpty() {
		int count = 0;
		String sql="SELECT COUNT(*) AS Count FROM " + tableName + " ";
		Cursor cursor = rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			count = cursor.getInt(cursor.getColumnIndex("Count"));
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		
		return count == 0;
	}
	
	public boolean isTableEmpty(SQLiteDatabase db) {
		int count = 0;
		Cursor cursor = rawQuery(db, "SELECT COUNT(*) AS Count FROM " + tableName + " ", null);
		if (cursor != null && cursor.moveToFirst()) {
			count = cursor.getInt(cursor.getColumnIndex("Count"));
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return count == 0;
	}

	public void deleteTable() {
		deleteTable(ActivityLauncher.dbAgentLanguage);
	}
	
	/**
	 * Passing a null where clause to delete empties the table without dropping it.
	 */
	public void deleteTable(SQLiteDatabase db) {
		try {
			delete(db, tableName, null);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Collects every ItemID matching both the account group and the permission type; the list is
	 * empty when nothing matches or the query fails.
	 */
	public ArrayList<String> getPermissionListItemID(String accountGroupID, String permissionType) {
		ArrayList<String> list = new ArrayList<String>();
		String sql = "SELECT ItemID FROM PERMISSION WHERE AccountGroupID = ? AND Type = ?";
		Cursor cursor = rawQuery(ActivityLauncher.dbAgentCompany, sql, new String[]{accountGroupID, permissionType});
		if (cursor != null && cursor.moveToFirst()) {
			do {
				list.add(cursor.getString(cursor.getColumnIndex("ItemID")));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();

		return list;
	}
	
	// Returns the permitted item IDs as an SQL list, e.g. ('a','b'), or "()" when the module is off
	public String getPermissionsItemID(TransactionAccountGroup dbAccountGroup, String permissionType) {
		if (!hasModule(Constants.DecomModule.Permission)) {
			return "()";
		}

		String accountGroupID = Constants.getAccountGroup(dbAccountGroup);
		ArrayList<String> itemIDList = getPermissionListItemID(accountGroupID, permissionType);
		// An empty ID list still gets its quotes, giving ('') rather than the () returned when the
		// module is off.
		return "('" + TextUtils.join("','", itemIDList) + "')";
	}
	
	public ArrayList<String> getRecordIDs() {
		return getRecordIDs(ActivityLauncher.dbAgentLanguage);
	}
	
	/**
	 * Reads every RecordID of tableName in ascending TickCount order.
	 */
	public ArrayList<String> getRecordIDs(SQLiteDatabase db) {
		// The list stays empty when the table has no rows or the query fails.
		ArrayList<String> list = new ArrayList<String>();
		String sql = "SELECT RecordID FROM " + tableName + " ORDER BY TickCount";
		Cursor cursor = rawQuery(db, sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				list.add(cursor.getString(cursor.getColumnIndex("RecordID")));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();

		return list;
	}
	
	/**
	 * Starts at true and clears it unless a current language exists and the module's flag is
	 * exactly 1, e.g. Branch set to 0 or 2 gives false.
	 */
	public boolean hasModule(Constants.DecomModule module) {
		boolean result = true;
		if (Constants.CurrentLanguage == null) {
			result = false;
		} else if (module == Constants.DecomModule.Branch) {
			if (Constants.CurrentLanguage.Branch != 1) {
				result = false;
			}
		} else if (module == Constants.DecomModule.Comment) {
			if (Constants.CurrentLanguage.Comment != 1) {
				result = false;
			}
		} else if (module == Constants.DecomModule.Club) {
			if (Constants.CurrentLanguage.Club != 1) {
				result = false;
			}
		} else if (module == Constants.DecomModule.Notification) {
			if (Constants.CurrentLanguage.Notification != 1) {
				result = false;
			}
		} else if (module == Constants.DecomModule.Order) {
			if (Constants.CurrentLanguage.Order != 1) {
				result = false;
			}
		} else if (module == Constants.DecomModule.Permission) {
			if (Constants.CurrentLanguage.Permission != 1) {
				result = false;
			}
		} else if (module == Constants.DecomModule.SoftWare) {
			if (Constants.CurrentLanguage.SoftWare != 1) {
				result = false;
			}
		} else {
			result = false;
		}
		
		return result;
	}
	

}
