package decom.catalog.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.Item;
import decom.catalog.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class TransactionItem extends BaseTransaction {
	
	public TransactionItem(Context context) {
		super(context, "ITEM");
	}
	
	/**
	 *  Get list of items of a group that are in apply status.
	 *  Order by indexes
	 * 
	 * 
	 *  @param groupId GroupID
	 *  @param startPosition start position want to take data
	 *  @param numberItem number of item that you want to take data
	 *  @param permission list of excluded record IDs used in the NOT IN clause
	 */
	public ArrayList<Item> selectItemByGroupID(String groupId, int startPosition, int numberItem, String permission) {
		ArrayList<Item> list = new ArrayList<Item>();
		
		if (!TextUtils.isEmpty(permission)) {
			String select = "SELECT * FROM " + tableName;
			select += " WHERE GroupID =" + sqlLiteral(groupId);
			select += " AND Applyed >=" + Constants.Applied;
			select += " AND RecordID NOT IN " + permission;
			
			select += "  ORDER BY Indexes";

			select += " LIMIT " + startPosition + " , " + numberItem;

			Cursor cursor = rawQuery(select, null);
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
	 * Get list of items that belong to groups of the launcher,
	 * are in apply status and match the search text by name or code.
	 * Order by indexes
	 * 
	 * @param launcherId LauncherID
	 * @param value is text for searching
	 * @param startPosition start position want to take data
	 * @param numberItem number of item that you want to take data
	 * @param permissionItem list of excluded item record IDs used in the NOT IN clause
	 * @param permissionGroup list of excluded group record IDs used in the NOT IN clause
	 */
	public ArrayList<Item> selectItemByLauncherID(String launcherId, String value, int startPosition, int numberItem, String permissionItem, String permissionGroup) {
		ArrayList<Item> list = new ArrayList<Item>();
		
		if (!TextUtils.isEmpty(permissionGroup) && !TextUtils.isEmpty(permissionItem)) {
			String select = "SELECT * FROM " + tableName;
			select += " WHERE Applyed >=" + Constants.Applied;
			select += " AND RecordID NOT IN " + permissionItem;
			
			String subSelectItemGroup = "ITEM_GROUP";
			select += " AND GroupID IN (SELECT RecordID FROM " + subSelectItemGroup + " WHERE LauncherID =" + sqlLiteral(launcherId) + " "
					+ " AND RecordID NOT IN " + permissionGroup + ")";
			
			if (!TextUtils.isEmpty(value)) {
				// quotes in the search text are doubled so they stay inside the SQL literal
				String escapedValue = value.replace("'", "''");
				select += " AND (Name LIKE '%" + escapedValue + "%'" + " OR Code LIKE '%" + escapedValue + "%' )";
			}
	
			select += " ORDER BY Indexes";
			
			select += " LIMIT " + startPosition + " , " + numberItem;

			Cursor cursor = rawQuery(select, null);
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
	 * Select item for ordering.
	 * Item is in apply status
	 * Launcher of the item group has IsOrdering = 1
	 * search by name or code
	 * @param value text for searching
	 * @param permissionItem list of excluded item record IDs used in the NOT IN clause
	 * @param permissionGroup list of excluded group record IDs used in the NOT IN clause
	 * @param permissionLauncher list of excluded launcher record IDs used in the NOT IN clause
	 * @param isSpecial only special items when true
	 * @param startPosition start position want to take data
	 * @param numberItem number of item that you want to take data
	 * 
	 */
	public ArrayList<Item> selectItemForOrdering(String value, String permissionItem, String permissionGroup, String permissionLauncher, boolean isSpecial, int startPosition, int numberItem) {
		ArrayList<Item> list = new ArrayList<Item>();
		
		if (!TextUtils.isEmpty(permissionItem) && !TextUtils.isEmpty(permissionGroup) && !TextUtils.isEmpty(permissionLauncher)) {
			String select = "SELECT [" + tableName + "].* FROM " + tableName;
			select += " LEFT JOIN ITEM_GROUP ON [ITEM_GROUP].RecordID == [" + tableName + "].GroupID ";
			select += " LEFT JOIN LAUNCHER_ITEM ON [LAUNCHER_ITEM].RecordID == [ITEM_GROUP].LauncherID ";
			select += " WHERE [" + tableName + "]. Applyed >= " + Constants.Applied;
			select += " AND [LAUNCHER_ITEM].IsOrdering = 1 ";
			select += " And [ITEM_GROUP].RecordID NOT IN " + permissionGroup;
			select += " And [LAUNCHER_ITEM].RecordID NOT IN " + permissionLauncher;
			select += " And [" + tableName + "].RecordID NOT IN " + permissionItem;

		
			if (!TextUtils.isEmpty(value)) {
				// quotes in the search text are doubled so they stay inside the SQL literal
				String escapedValue = value.replace("'", "''");
				select += " AND ( [" + tableName + "].Name LIKE  '%" + escapedValue + "%' OR [" + tableName + "].Code LIKE '%" + escapedValue + "%' )";
			}
			
			if(isSpecial) {
				select += " AND [" + tableName + "].IsSpecial = 1 ";
			}
		
			select += " ORDER BY [" + tableName + "].Indexes";
			select += " LIMIT " + startPosition + " , " + numberItem;

			Cursor cursor = rawQuery(select, null);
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
	 * Select item for ordering, limited to the given record IDs.
	 * Item is in apply status
	 * Launcher of the item group has IsOrdering = 1
	 * search by name or code
	 * @param value text for searching
	 * @param itemLikes list of record IDs used in the IN clause
	 * @param permissionItem list of excluded item record IDs used in the NOT IN clause
	 * @param permissionGroup list of excluded group record IDs used in the NOT IN clause
	 * @param permissionLauncher list of excluded launcher record IDs used in the NOT IN clause
	 * @param startPosition start position want to take data
	 * @param numberItem number of item that you want to take data
	 * 
	 */
	public ArrayList<Item> selectItemLikeForOrdering(String value, String itemLikes, String permissionItem, String permissionGroup, String permissionLauncher, int startPosition, int numberItem) {
		ArrayList<Item> list = new ArrayList<Item>();
		
		if (!TextUtils.isEmpty(permissionItem) && !TextUtils.isEmpty(permissionGroup) && !TextUtils.isEmpty(permissionLauncher)) {
			String select = "SELECT [" + tableName + "].* FROM " + tableName;
			select += " LEFT JOIN ITEM_GROUP ON [ITEM_GROUP].RecordID = [" + tableName + "].GroupID ";
			select += " LEFT JOIN LAUNCHER_ITEM ON [LAUNCHER_ITEM].RecordID = [ITEM_GROUP].LauncherID ";
			select += " WHERE [" + tableName + "].Applyed >= " + Constants.Applied;
			select += " AND [LAUNCHER_ITEM].IsOrdering = 1 ";
			select += " And [ITEM_GROUP].RecordID NOT IN " + permissionGroup;
			select += " And [LAUNCHER_ITEM].RecordID NOT IN " + permissionLauncher;
			select += " And [" + tableName + "].RecordID NOT IN " + permissionItem;
		
			if (!TextUtils.isEmpty(value)) {
				// quotes in the search text are doubled so they stay inside the SQL literal
				String escapedValue = value.replace("'", "''");
				select += " AND ( [" + tableName + "].Name LIKE  '%" + escapedValue + "%'" + " OR "+ " [" + tableName + "].Code LIKE  '%" + escapedValue + "%' )";
			}	
		
			select += " And [" + tableName + "].RecordID  IN " + itemLikes;
			select += " ORDER BY [" + tableName + "].Indexes";
			select += " LIMIT " + startPosition + " , " + numberItem;

			Cursor cursor = rawQuery(select, null);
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
	 * Get a item by recordID
	 * @param recordID RecordID
	 */
	public Item getItemByRecordID(String recordID) {
		
		Item item = null;
		
		String select = "SELECT * FROM " + tableName;
		select += " WHERE RecordID = " + sqlLiteral(recordID);
		
		Cursor cursor = rawQuery(select, null);
		
		if (cursor != null && cursor.moveToFirst()) {
			item = getItem(cursor);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return item;
	}
	
	/**
	 * Refresh data on table
	 * @param itemList list of item
	 */
	public void updateTable(List<Item> itemList) {
		try {
			ActivityLauncher.dbAgentLanguage.beginTransaction();
			
			List<String> listRecordID = getRecordIDs();
			
			for (Item item : itemList) {
				ContentValues values = new ContentValues();
				values.put("RecordID", item.RecordID);
				values.put("GroupID", item.GroupID);
				values.put("BackColor", item.BackColor);
				values.put("Name", item.Name);
				values.put("NameColor", item.NameColor);
				values.put("NameFontSize", item.NameFontSize);
				values.put("Code", item.Code);
				values.put("CodeColor", item.CodeColor);
				values.put("CodeFontSize", item.CodeFontSize);
				values.put("DimensionType", item.DimensionType);
				values.put("TickCount", item.TickCount);
				values.put("Indexes", item.Indexes);
				values.put("Applyed", item.Applyed);
				values.put("PriceDiscount", item.PriceDiscount);
				values.put("DiscountColor", item.DiscountColor);
				values.put("PriceNoDiscount", item.PriceNoDiscount);
				values.put("NotDiscountColor", item.NotDiscountColor);
				values.put("IsSpecial", item.IsSpecial);
				values.put("UnitName", item.UnitName);
				values.put("DataType", item.DataType);
				values.put("MaxQuantity", item.MaxQuantity);
				values.put("SpatialBackColor",item.SpatialBackColor);
				values.put("SpatialTextColor",item.SpatialTextColor);
				values.put("SpatialText",item.SpatialText);
				values.put("Formula", item.Formula);
				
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
			
			ActivityLauncher.dbAgentLanguage.setTransactionSuccessful();
		} finally {
			ActivityLauncher.dbAgentLanguage.endTransaction();
		}
	}

	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private Item getItem(Cursor cursor) {
		Item item = new Item();
		item.RecordID = cursor.getString(cursor
				.getColumnIndex("RecordID"));
		item.GroupID = cursor.getString(cursor
				.getColumnIndex("GroupID"));
		item.DimensionType = cursor.getString(cursor
				.getColumnIndex("DimensionType"));
		item.Indexes = cursor.getInt(cursor
				.getColumnIndex("Indexes"));
		item.BackColor = cursor.getString(cursor
				.getColumnIndex("BackColor"));
		item.Name = cursor.getString(cursor
				.getColumnIndex("Name"));
		item.NameColor = cursor.getString(cursor
				.getColumnIndex("NameColor"));
		item.NameFontSize = cursor.getString(cursor
				.getColumnIndex("NameFontSize"));
		item.Code = cursor.getString(cursor
				.getColumnIndex("Code"));
		item.CodeColor = cursor.getString(cursor
				.getColumnIndex("CodeColor"));
		item.CodeFontSize = cursor.getString(cursor
				.getColumnIndex("CodeFontSize"));
		item.PriceDiscount = cursor.getDouble(cursor
				.getColumnIndex("PriceDiscount"));
		item.DiscountColor = cursor.getString(cursor
				.getColumnIndex("DiscountColor"));
		item.PriceNoDiscount = cursor.getDouble(cursor
				.getColumnIndex("PriceNoDiscount"));
		item.NotDiscountColor = cursor.getString(cursor
				.getColumnIndex("NotDiscountColor"));
		item.IsSpecial = cursor.getInt(cursor
				.getColumnIndex("IsSpecial"));
		item.UnitName = cursor.getString(cursor
				.getColumnIndex("UnitName"));
		item.DataType = cursor.getString(cursor
				.getColumnIndex("DataType"));
		item.MaxQuantity = cursor.getDouble(cursor
				.getColumnIndex("MaxQuantity"));
		item.SpatialBackColor = cursor.getString(cursor.getColumnIndex("SpatialBackColor"));
		item.SpatialTextColor = cursor.getString(cursor.getColumnIndex("SpatialTextColor"));
		item.SpatialText = cursor.getString(cursor.getColumnIndex("SpatialText"));
		item.Formula = cursor.getString(cursor.getColumnIndex("Formula"));
		return item;
	}
}
