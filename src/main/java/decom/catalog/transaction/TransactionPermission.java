/*
 * Reads and upserts PERMISSION rows on ActivityLauncher.dbAgentCompany, each linking an account
 * group to a permission Type. The two readers return the Type values a group holds among fixed
 * Constants.PermissionType names. updateTable merges a batch by RecordID inside one transaction.
 */
package decom.catalog.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.Permission;
import decom.catalog.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class TransactionPermission extends BaseTransaction {

	public TransactionPermission(Context context) {
		super(context, "PERMISSION");
	}

	public ArrayList<String> getOrderPermissionList(String accountgroupID) {
		ArrayList<String> orderPermissionTypeList = new ArrayList<String>();
		// Returns an empty list without querying when the group id is null or empty, or when the
		// Order module is absent. Otherwise the list holds Order and/or Price, once per matching
		// row.
		if (!TextUtils.isEmpty(accountgroupID) && hasModule(Constants.DecomModule.Order)) {
			String query = "SELECT Type" + " FROM " + tableName + " WHERE " + "AccountGroupID = ?"
					+ " AND Type IN ('" + Constants.PermissionType.Order.name() + "','"
					+ Constants.PermissionType.Price.name() + "')";
			Cursor cursor = rawQuery(ActivityLauncher.dbAgentCompany, query, new String[] { accountgroupID });

			if ((cursor != null) && cursor.moveToFirst()) {
				do {
					orderPermissionTypeList.add(cursor.getString(cursor.getColumnIndex("Type")));
				} while (cursor.moveToNext());
			}
			if ((cursor != null) && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return orderPermissionTypeList;
	}
	
	public ArrayList<String> getLikePermissionList(String accountgroupID) {
		ArrayList<String> likePermissionTypeList = new ArrayList<String>();
		// The same lookup restricted to the Like type, and it has no module check.
		if (!TextUtils.isEmpty(accountgroupID)) {
			String query = "SELECT Type" + " FROM " + tableName + " WHERE " + "AccountGroupID = ?"
					+ " AND Type IN ('"
					+ Constants.PermissionType.Like.name() + "')";
			Cursor cursor = rawQuery(ActivityLauncher.dbAgentCompany, query, new String[] { accountgroupID });

			if ((cursor != null) && cursor.moveToFirst()) {
				do {
					likePermissionTypeList.add(cursor.getString(cursor.getColumnIndex("Type")));
				} while (cursor.moveToNext());
			}
			if ((cursor != null) && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return likePermissionTypeList;
	}
	

	public void updateTable(List<Permission> items) {

		try {
			ActivityLauncher.dbAgentCompany.beginTransaction();
			// Ids that already exist before the merge. A matched id is removed from the list, so a
			// later item with the same RecordID is inserted.
			List<String> recordList = getRecordIDs(ActivityLauncher.dbAgentCompany);// recordIDs of PERMISSION

			for (Permission item : items) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("ItemID", item.ItemID);
				contentValues.put("RecordID", item.RecordID);
				contentValues.put("AccountGroupID", item.AccountGroupID);
				contentValues.put("Type", item.Type);
				contentValues.put("TickCount", item.TickCount);

				boolean isInserted = true;
				// A failure on one item is swallowed, so the rest of the batch still commits.
				try {
					if (recordList.contains(item.RecordID)) {
						recordList.remove(item.RecordID);
						isInserted = false;
						update(ActivityLauncher.dbAgentCompany, tableName, contentValues, "RecordID=" + DatabaseUtils.sqlEscapeString(item.RecordID));
					}

					if (isInserted) {
						insert(ActivityLauncher.dbAgentCompany, tableName, contentValues);
					}
				} catch (Exception exception) {
				}
			}

			// This line is reached only when the loop finishes; the finally block then commits, or
			// rolls back after an earlier throw.
			ActivityLauncher.dbAgentCompany.setTransactionSuccessful();

		} finally {
			ActivityLauncher.dbAgentCompany.endTransaction();
		}
	}

}
