/*
 * Reads and refreshes rows of the ITEM_DIMENSION table through the query, update and insert
 * helpers inherited from BaseTransaction. The read methods build SQL text by hand, quote the item
 * ID with sqlLiteral, keep only rows whose Applyed is at least Constants.Applied, and turn rows
 * into ItemDimension objects with getItem. Permission arguments are pasted after NOT IN exactly as
 * given, so callers pass a ready parenthesised list such as ('a','b'). updateTable upserts a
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
import decom.catalog.model.ItemDimension;
import decom.catalog.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class TransactionItemDimension extends BaseTransaction {

	public TransactionItemDimension(Context context) {
		super(context, "ITEM_DIMENSION");
	}
	
	/**
	 * Get list of dimension.
	 * Have itemID
	 * Have status apply >= applied
	 * Order by indexes
	 * @param itemID is id of item
	 * @param permissionItem list of excluded record IDs used in the NOT IN clause
	 */
	public ArrayList<ItemDimension> selectDimensionByItemID(String itemID, String permissionItem) {
		ArrayList<ItemDimension> list = new ArrayList<ItemDimension>();
		
		// An empty or null exclusion list skips the query and returns the empty list, because "NOT
		// IN" followed by nothing would not be valid SQL.
		if(!TextUtils.isEmpty(permissionItem)) {
			String select = "SELECT * FROM " + tableName;
			select += " WHERE ItemID =" + sqlLiteral(itemID) + " AND Applyed >=" + Constants.Applied;
			
			select += "  AND RecordID NOT IN " + permissionItem;
			
			select +="  ORDER BY Indexes ASC " ;
		
			Cursor cursor = rawQuery(select, null);
			// When the result is empty, moveToFirst returns false and the list stays empty, while
			// the cursor is still closed below.
			if (cursor != null && cursor.moveToFirst()) {	
				do {
					list.add(getItem(cursor));
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			
		}
		
		return list;
	}
	
	/**
	 * Get the first applied dimension of the item that is not gallery or media
	 */
	public String getDimensionNoImageOrMedia(String itemID) {
		// Stays as the empty string when no row matches, so callers test for empty rather than
		// null.
		String dimensionID = "";
		
		String select = "SELECT RecordID FROM " + tableName;
		// Rows whose Type is NULL drop out as well, because a comparison with NULL is never true
		// in SQL.
		select += " WHERE ItemID =" + sqlLiteral(itemID) + " AND Type !='Media' AND Type != 'Gallery'";
		select += " AND Applyed >=" + Constants.Applied;
		
		select +="  ORDER BY Indexes ASC " ;
		
		Cursor cursor = rawQuery(select, null);
		// Only the first row of the Indexes-ordered result is read, which gives the lowest-indexed
		// matching dimension.
		if(cursor != null && cursor.moveToFirst()) {
			dimensionID = cursor.getString(cursor.getColumnIndex("RecordID"));
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return dimensionID;
	}
	
	/**
	 * Counts the same non-Gallery, non-Media applied dimensions as the method above, minus the
	 * excluded IDs, and returns 0 without querying when the exclusion list is empty.
	 */
	public int getDimensionCount(String itemID, String itemDimensionPermission) {
		
		int count = 0;
		if(!TextUtils.isEmpty(itemDimensionPermission)) {
			String select = "SELECT COUNT(*) AS Count FROM " + tableName
					+ " WHERE ItemID =" + sqlLiteral(itemID)
					+ " AND Type != 'Gallery' AND Type != 'Media'"
					+ " AND Applyed >= '" + Constants.Applied
					+ "' AND RecordID NOT IN " + itemDimensionPermission;

			
			Cursor cursor = rawQuery(select, null);
			if(cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(cursor.getColumnIndex("Count"));
			}
			
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			
		}
		
		return count;
		
	}
	
	/**
	 * A null value becomes the text "null" via String.valueOf, then sqlEscapeString wraps it in
	 * single quotes and doubles inner quotes, so O'Neil becomes 'O''Neil'.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * TickCount and Applyed are written by updateTable but are not read back into the object here.
	 */
	private ItemDimension getItem(Cursor cursor) {
		ItemDimension item = new ItemDimension();
		item.RecordID = cursor.getString(cursor.getColumnIndex("RecordID"));
		item.Indexes = cursor.getInt(cursor.getColumnIndex("Indexes"));
		item.ItemID = cursor.getString(cursor.getColumnIndex("ItemID"));
		item.Text = cursor.getString(cursor.getColumnIndex("Text"));
		item.TextColor = cursor.getString(cursor.getColumnIndex("TextColor"));
		item.FontSize = cursor.getString(cursor.getColumnIndex("FontSize"));
		item.FontType = cursor.getString(cursor.getColumnIndex("FontType"));
		item.BackColor = cursor.getString(cursor.getColumnIndex("BackColor"));
		item.Type = cursor.getString(cursor.getColumnIndex("Type"));
		return item;
	}
	
	/**
	 * Refresh data on table
	 * @param itemDimensionList list of item dimension
	 */
	public void updateTable(List<ItemDimension> itemDimensionList) {
		try {
			ActivityLauncher.dbAgentLanguage.beginTransaction();
			
			// Existing IDs are fetched once, so each incoming row can choose between update and
			// insert without its own lookup.
			List<String> listRecordID = getRecordIDs();
			
			for (ItemDimension item : itemDimensionList) {
				ContentValues values = new ContentValues();
				
				values.put("RecordID", item.RecordID);
				values.put("ItemID", item.ItemID);
				values.put("Text", item.Text);
				values.put("Indexes", item.Indexes);
				values.put("TickCount", item.TickCount);
				values.put("TextColor", item.TextColor);
				values.put("FontSize", item.FontSize);
				values.put("FontType", item.FontType);
				values.put("BackColor", item.BackColor);
				values.put("Applyed", item.Applyed);
				values.put("Type", item.Type);
				
				// An exception on one row is caught and ignored, so that row is skipped and the
				// remaining rows still commit.
				try {
					if(listRecordID.contains(item.RecordID)){
						// Each matched ID is removed from the list, so IDs left over are stored
						// rows absent from the incoming data; they are not deleted here.
						listRecordID.remove(item.RecordID);
						update(tableName, values, "RecordID=" + sqlLiteral(item.RecordID));
					}else{
						insert(tableName, null, values);				
					}
				} catch (Exception e) {
				}
			}
			
			// Without this call, endTransaction rolls back every write made in the loop.
			ActivityLauncher.dbAgentLanguage.setTransactionSuccessful();
		} finally {
			ActivityLauncher.dbAgentLanguage.endTransaction();
		}
	}
}
