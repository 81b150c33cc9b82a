/*
 * Reads and syncs ACCOUNT_GROUP in ActivityLauncher.dbAgentCompany. getRecordIdByType looks up one
 * RecordID by Type, and updateTable upserts a list of groups inside one transaction.
 */
package decom.catalog.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.AccountGroup;

import java.util.List;

public class TransactionAccountGroup extends BaseTransaction {
	public TransactionAccountGroup(Context context) {
		super(context, "ACCOUNT_GROUP");
	}

	/**
	 * Returns the first matching RecordID, or null when none matches or the query fails.
	 */
	public String getRecordIdByType(String type) {
		String accountRecordID = null;
		String query = "SELECT RecordID FROM " + tableName + " WHERE Type = ? ";
		Cursor cursor = rawQuery(ActivityLauncher.dbAgentCompany, query, new String[]{type});
		if (cursor != null && cursor.moveToFirst()) {
			accountRecordID = cursor.getString(cursor.getColumnIndex("RecordID"));
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();

		return accountRecordID;
	}
	
	public void updateTable(List<AccountGroup> itemList) {
		try {
			ActivityLauncher.dbAgentCompany.beginTransaction();

			// Existing IDs decide update versus insert. Each matched ID is removed, so an ID
			// repeated in itemList is updated once and then inserted as a new row; IDs left in the
			// list are not deleted.
			List<String> recordIdList = getRecordIDs(ActivityLauncher.dbAgentCompany);

			for (AccountGroup item : itemList) {
				ContentValues values = new ContentValues();
				values.put("RecordID", item.RecordID);
				values.put("Type", item.Type);
				values.put("TickCount", item.TickCount);

				try {
					if (recordIdList.contains(item.RecordID)) {
						recordIdList.remove(item.RecordID);
						ActivityLauncher.dbAgentCompany.update(tableName, values, "RecordID = ?", new String[]{item.RecordID});
					} else {
						insert(ActivityLauncher.dbAgentCompany, tableName, values);
					}
				} catch (Exception ex) {
				} 
			}

			// Reached even when single rows fail, since those exceptions are caught per item; only
			// an exception outside that loop skips this, so endTransaction rolls everything back.
			ActivityLauncher.dbAgentCompany.setTransactionSuccessful();
		} finally {
			ActivityLauncher.dbAgentCompany.endTransaction();
		}
	}

	

}
