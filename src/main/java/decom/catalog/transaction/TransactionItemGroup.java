/*
 * Reads and refreshes the ITEM_GROUP table, whose rows belong to a launcher and link to one
 * another through ParentID, with some flagged IsRoot. getRootByLauncherId finds a launcher's root
 * row, and selectItemGroupBy lists the children of one parent in Indexes order; both keep only
 * rows with Applyed at least Constants.Applied and paste permissionGroup after NOT IN as a ready
 * parenthesised list. Rows become ItemGroup objects through getItemGroup. updateTable upserts a
 * downloaded list inside one transaction on the shared dbAgentLanguage handle, matching rows on
 * RecordID.
 */
package decom.catalog.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.ItemGroup;
import decom.catalog.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class TransactionItemGroup extends BaseTransaction {
	
	public TransactionItemGroup(Context context) {
		super(context, "ITEM_GROUP");
	}

	/** 
	 * Get root for launcherID
	 * 
	 * 
	 * @param launcherId is id of Launcher
	 * @param permissionGroup list of excluded record IDs used in the NOT IN clause
	 */
	public ItemGroup getRootByLauncherId(String launcherId, String permissionGroup) {		
		// Stays null when the launcher has no applied, non-excluded root row.
		ItemGroup item = null;
		String select = "SELECT * FROM " + tableName;
		select += " WHERE LauncherID = " + sqlLiteral(launcherId);
		// Unlike selectItemGroupBy, this method queries with whatever permissionGroup holds, so
		// the caller supplies a parenthesised list such as ('a','b').
		select += " AND IsRoot = 1 AND Applyed >=" + Constants.Applied
				+ " AND RecordID NOT IN " + permissionGroup;

		Cursor cursor = rawQuery(select, null);
		// If several rows match, only the first is used, and with no ORDER BY, SQLite decides
		// which row comes first.
		if (cursor != null && cursor.moveToFirst()) {
			item = getItemGroup(cursor);
		}
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return item;
	}
	
	/**
	 * Get list of item group by parentID and order by index asc
	 * @param parentID is parent of item group
	 * @param permissionGroup list of excluded record IDs used in the NOT IN clause
	 */
	public ArrayList<ItemGroup> selectItemGroupBy(String parentID, String permissionGroup) {		
		ArrayList<ItemGroup> list = new ArrayList<ItemGroup>();
		
		// An empty exclusion list returns the empty list without querying, since "NOT IN" needs a
		// list after it.
		if (!TextUtils.isEmpty(permissionGroup)) {
			String select = "SELECT * FROM " + tableName;
			// A null parentID becomes the quoted text 'null' via sqlLiteral, so it matches only
			// rows whose ParentID holds that text, not SQL NULL.
			select += " WHERE ParentID =" + sqlLiteral(parentID);
			select += " AND Applyed >=" + Constants.Applied
					+ " AND RecordID NOT IN " + permissionGroup;

			select += " ORDER BY Indexes ";

			Cursor cursor = rawQuery(select, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					list.add(getItemGroup(cursor));
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {			
				cursor.close();
			}
			
		}
		return list;
	}

	/**
	 * Refresh data on the item group table
	 * @param itemGroupList list of item group
	 */
	public void updateTable(List<ItemGroup> itemGroupList) {
		try {
			ActivityLauncher.dbAgentLanguage.beginTransaction();

			// Existing IDs are fetched once; each matched ID is removed as it is used, and any
			// stored row missing from the incoming list is left in place.
			List<String> listRecordID = getRecordIDs();

			for (ItemGroup item : itemGroupList) {
				ContentValues values = new ContentValues();
				values.put("RecordID", item.RecordID);
				values.put("ParentID", item.ParentID);
				values.put("Name", item.Name);
				values.put("Description", item.Description);
				values.put("BackgroundColor", item.BackgroundColor);
				values.put("TextColor", item.TextColor);
				values.put("FontSize", item.FontSize);
				values.put("FontType", item.FontType);
				values.put("RowType", item.RowType);
				values.put("IsRoot", item.IsRoot);
				values.put("Indexes", item.Indexes);
				values.put("GridColumnNumber", item.GridColumnNumber);
				values.put("TickCount", item.TickCount);
				values.put("Applyed", item.Applyed);
				values.put("LauncherID", item.LauncherID);
				values.put("ItemTheme", item.ItemTheme);

				// An exception on one row is caught and ignored, so that group is skipped and the
				// rest of the batch still commits.
				try {
					if(listRecordID.contains(item.RecordID)){
						listRecordID.remove(item.RecordID);
						update(tableName, values, "RecordID=" + sqlLiteral(item.RecordID));
					}else{
						insert(tableName, null, values);					
					}
				} catch (Exception e) {
				}
			}

			// Marks the batch for commit; if an exception escapes the loop first, endTransaction
			// rolls back every write.
			ActivityLauncher.dbAgentLanguage.setTransactionSuccessful();
		} finally {
			ActivityLauncher.dbAgentLanguage.endTransaction();
		}
	}
	
	/**
	 * For example, a launcher ID of A'1 becomes 'A''1', so the quote stays inside the SQL literal.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * TickCount and Applyed are written by updateTable but are not read back into the object here.
	 */
	private ItemGroup getItemGroup(Cursor cursor) {
		ItemGroup item = new ItemGroup();
		item.RecordID = cursor.getString(cursor.getColumnIndex("RecordID"));
		item.ParentID = cursor.getString(cursor.getColumnIndex("ParentID"));
		item.Name = cursor.getString(cursor.getColumnIndex("Name"));
		item.Description = cursor.getString(cursor
				.getColumnIndex("Description"));
		item.BackgroundColor = cursor.getString(cursor
				.getColumnIndex("BackgroundColor"));
		item.TextColor = cursor.getString(cursor.getColumnIndex("TextColor"));
		item.FontSize = cursor.getString(cursor.getColumnIndex("FontSize"));
		item.FontType = cursor.getString(cursor.getColumnIndex("FontType"));
		item.RowType = cursor.getString(cursor.getColumnIndex("RowType"));
		
		item.IsRoot = cursor.getInt(cursor.getColumnIndex("IsRoot"));
		item.Indexes = cursor.getInt(cursor.getColumnIndex("Indexes"));
		item.GridColumnNumber = cursor.getInt(cursor
				.getColumnIndex("GridColumnNumber"));
		
		item.LauncherID = cursor.getString(cursor.getColumnIndex("LauncherID"));
		item.ItemTheme = cursor.getString(cursor
				.getColumnIndex("ItemTheme"));
		return item;
	}
}
