/*
 * Reads and upserts page description rows, which are styled text blocks (text, colours, font,
 * position, column count) tied to an ItemID and ordered by Indexes. The readers use the inherited
 * rawQuery overload that takes no database argument, map rows with the private getItem, and close
 * the cursor before returning. selectTotalItem joins IMAGE, ITEM_DIMENSION and ITEM to pick the
 * descriptions that belong to an item's dimensions. updateTable merges a batch inside one
 * transaction on ActivityLauncher.dbAgentLanguage, updating rows whose RecordID already exists and
 * inserting the rest.
 */
package decom.catalog.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.PageDescription;
import decom.catalog.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class TransactionPageDescription extends BaseTransaction {

	public TransactionPageDescription(Context context) {
		super(context, "PAGE_DESCRIPTION");
	}

	/**
	 * get all page description
	 * 
	 * @param itemID
	 * @return
	 */
	public ArrayList<PageDescription> selectDescriptionBy(String itemID) {
		ArrayList<PageDescription> items = new ArrayList<PageDescription>();
		// Ascending Indexes gives the display order. An unknown itemID yields an empty list.
		String query = "SELECT * FROM " + tableName + " WHERE ItemID = ? ORDER BY Indexes ASC ";
		Cursor cursor = rawQuery(query, new String[] { itemID });
		if ((cursor != null) && cursor.moveToFirst()) {
			do {
				items.add(getItem(cursor));
			} while (cursor.moveToNext());
		}
		if ((cursor != null) && !cursor.isClosed()) {
			cursor.close();
		}
		return items;
	}

	/**
	 * Returns null when no row has this RecordID.
	 */
	public PageDescription getItemByRecordID(String recordID) {
		PageDescription item = null;
		String query = "SELECT * FROM " + tableName + " WHERE RecordID = ?";
		Cursor cursor = rawQuery(query, new String[] { recordID });
		if ((cursor != null) && cursor.moveToFirst()) {
			item = getItem(cursor);
		}
		if ((cursor != null) && !cursor.isClosed()) {
			cursor.close();
		}
		return item;
	}
	
	
	/**
	 * select the descriptions of an item's dimensions, leaving out the
	 * dimensions in the given permission list
	 * 
	 * @param itemID
	 * @param permissionList
	 */
	public ArrayList<PageDescription> selectTotalItem(String itemID, String permissionList) {
		ArrayList<PageDescription> totalItem = new ArrayList<PageDescription>();
		// A null or empty permission list skips the query and returns an empty list, rather than
		// returning every dimension.
		if (!TextUtils.isEmpty(permissionList)) {
			StringBuilder query = new StringBuilder();
			query.append(" SELECT [" + tableName + "] .* , [IMAGE].ImageName FROM [" + tableName + "] ");
			query.append(" LEFT JOIN IMAGE  ON [" + tableName + "].RecordID = [IMAGE].ItemID ");
			// A description's ItemID is matched to a dimension's RecordID, and that dimension's
			// ItemID is compared with the itemID argument. So the argument is an item id, while
			// the descriptions belong to its dimensions. The LEFT JOIN keeps descriptions that
			// have no image, and a description matching several IMAGE rows comes back once per
			// match.
			query.append(" JOIN ITEM_DIMENSION ON [" + tableName + "].ItemID = [ITEM_DIMENSION].RecordID ");
			query.append(" JOIN ITEM ON [ITEM_DIMENSION].ItemID = [ITEM].RecordID ");
			// Leaves out dimensions of type Media, Gallery or Feature, and those whose Applyed
			// value is below Constants.Applied.
			query.append(" WHERE [ITEM_DIMENSION].ItemID = ?"
					+ " AND [ITEM_DIMENSION].Type NOT IN ( 'Media', 'Gallery', 'Feature' ) AND [ITEM_DIMENSION].Applyed >= "
					+ Constants.Applied);

			// permissionList is pasted into the SQL after NOT IN, so it must already be a
			// parenthesised list of quoted ids, such as ('a','b').
			query.append(" AND [ITEM_DIMENSION].RecordID NOT IN " + permissionList + " ORDER BY [" + tableName
					+ "].Indexes ASC ");
			Cursor cursor = rawQuery(query.toString(), new String[] { itemID });
			if ((cursor != null) && cursor.moveToFirst()) {
				do {
					totalItem.add(getItem(cursor));
				} while (cursor.moveToNext());
			}
			if ((cursor != null) && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return totalItem;
	}

	/**
	 * The ImageName column from the joined query is not read here; only the description columns
	 * are mapped.
	 */
	private PageDescription getItem(Cursor cursor) {
		PageDescription description = new PageDescription();
		description.RecordID = cursor.getString(cursor.getColumnIndex("RecordID"));
		description.ItemID = cursor.getString(cursor.getColumnIndex("ItemID"));
		description.Text = cursor.getString(cursor.getColumnIndex("Text"));
		description.TextColor = cursor.getString(cursor.getColumnIndex("TextColor"));
		description.FontSize = cursor.getString(cursor.getColumnIndex("FontSize"));
		description.FontType = cursor.getString(cursor.getColumnIndex("FontType"));
		description.BackColor = cursor.getString(cursor.getColumnIndex("BackColor"));
		description.Type = cursor.getString(cursor.getColumnIndex("Type"));
		description.ColumnCount = cursor.getInt(cursor.getColumnIndex("ColumnCount"));
		description.TextPosition = cursor.getString(cursor.getColumnIndex("TextPosition"));
		description.Indexes = cursor.getInt(cursor.getColumnIndex("Indexes"));
		return description;
	}

	public void updateTable(List<PageDescription> items) {

		try {
			ActivityLauncher.dbAgentLanguage.beginTransaction();
			// An item whose id appears in this list is updated, and any other item is inserted.
			// Each id is removed once it is matched, so a second item with the same RecordID in
			// one batch is inserted rather than updated.
			List<String> recordList = getRecordIDs();// recordIDs

			for (PageDescription item : items) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("RecordID", item.RecordID);
				contentValues.put("ItemID", item.ItemID);
				contentValues.put("Text", item.Text);
				contentValues.put("TextColor", item.TextColor);
				contentValues.put("FontSize", item.FontSize);
				contentValues.put("FontType", item.FontType);
				contentValues.put("BackColor", item.BackColor);
				contentValues.put("Type", item.Type);
				contentValues.put("ColumnCount", item.ColumnCount);
				contentValues.put("TextPosition", item.TextPosition);
				contentValues.put("Indexes", item.Indexes);
				contentValues.put("TickCount", item.TickCount);

				boolean isInserted = true;
				// Errors are caught per item, so one failing row neither stops the batch nor
				// prevents the commit.
				try {
					if (recordList.contains(item.RecordID)) {
						recordList.remove(item.RecordID);
						isInserted = false;
						update(tableName, contentValues, "RecordID=" + DatabaseUtils.sqlEscapeString(item.RecordID));
					}

					if (isInserted) {
						insert(tableName, null, contentValues);
					}
				} catch (Exception exception) {
				}
			}

			// This line is reached only if the loop completes. endTransaction in the finally block
			// then commits, and it rolls back if anything before this line threw.
			ActivityLauncher.dbAgentLanguage.setTransactionSuccessful();

		} finally {
			ActivityLauncher.dbAgentLanguage.endTransaction();
		}

	}
}
