/*
 * Keeps one account row in the ACCOUNT table. saveAccount empties the table and inserts the given
 * account, and getAccount reads the first row back into an Account by column name. deleteTable is
 * redirected to ActivityLauncher.dbAgentCompany instead of the base default, dbAgentLanguage.
 */
package decom.catalog.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.Account;

public class TransactionAccount extends BaseTransaction {
	public TransactionAccount(Context context) {
		super(context, "ACCOUNT");
	}

	public Account getAccount(SQLiteDatabase db) {
		Account item = null;
		// Because saveAccount keeps at most one row, the first row is the whole table; the result
		// is null when the table is empty or the query fails.
		String sql = "SELECT * FROM " + tableName;
		Cursor cursor = rawQuery(db, sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			item = getAccount(cursor);
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return item;
	}

	public void saveAccount(SQLiteDatabase db, Account item) {

		if (item == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put("RecordID", item.RecordID);
		values.put("GroupID", item.GroupID);
		values.put("UserName", item.UserName);
		values.put("Name", item.Name);
		values.put("Mobile", item.Mobile);
		values.put("Email", item.Email);
		values.put("Password", item.Password);
		values.put("Family", item.Family);
		values.put("FamilyAccountID", item.FamilyAccountID);

		try {
			// Deleting first keeps at most one row. The two steps are not in a transaction, so a
			// failed insert leaves the table empty.
			delete(db, tableName, null);
			insert(db, tableName, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Columns are found by name, so a renamed column makes getColumnIndex return -1 and getString
	 * throw.
	 */
	private Account getAccount(Cursor cursor) {
		Account item = new Account();
		item.RecordID = cursor.getString(cursor.getColumnIndex("RecordID"));
		item.UserName = cursor.getString(cursor.getColumnIndex("UserName"));
		item.Name = cursor.getString(cursor.getColumnIndex("Name"));
		item.GroupID = cursor.getString(cursor.getColumnIndex("GroupID"));
		item.Mobile = cursor.getString(cursor.getColumnIndex("Mobile"));
		item.Email = cursor.getString(cursor.getColumnIndex("Email"));
		item.Password = cursor.getString(cursor.getColumnIndex("Password"));
		item.Family = cursor.getString(cursor.getColumnIndex("Family"));
		item.FamilyAccountID = cursor.getString(cursor.getColumnIndex("FamilyAccountID"));

		return item;
	}

	@Override
	public void deleteTable() {
		super.deleteTable(ActivityLauncher.dbAgentCompany);
	}

}
