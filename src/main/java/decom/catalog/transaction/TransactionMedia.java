/*
 * Reads and refreshes the MEDIA table, whose rows are keyed by RecordID and grouped by ItemID. The
 * list and count queries share one filter, the given ItemID plus a caller-supplied RecordID
 * exclusion list, while getItemByRecordID looks up a single row without that exclusion.
 * updateTable upserts incoming entries by RecordID inside a transaction on
 * ActivityLauncher.dbAgentLanguage, and getItem maps a cursor row back to a Media object.
 */
package decom.catalog.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.Media;

import java.util.ArrayList;
import java.util.List;

public class TransactionMedia extends BaseTransaction {

    public TransactionMedia(Context mContext) {
        super(mContext, "MEDIA");
    }


    //region get items
    public ArrayList<Media> selectMediaByItemID(String itemID, String permissionItems) {

        // permissionItems must be a parenthesized SQL list such as ('a','b'). When it is empty, nothing
        // is returned even if the item has media. Results are sorted by Type, then by Indexes
        // within each Type.
        ArrayList<Media> list = new ArrayList<>();
        if (TextUtils.isEmpty(permissionItems))
            return list;

        // itemID is quoted by sqlEscapeString, while permissionItems is appended verbatim, so it
        // must already be valid SQL.
        String selectQuery = "SELECT * FROM " + tableName
                + " WHERE " + "ItemID" + " =" + DatabaseUtils.sqlEscapeString(itemID) +
                " AND " + "RecordID" + " NOT IN " + permissionItems
                + " ORDER BY " + "Type" + " , " + "Indexes" + " ";

        Cursor cursor = rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor != null && cursor.moveToFirst()) {
            do {
                list.add(getItem(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return list;
    }

    /**
     * Looks up one row by RecordID with no permission filter; returns null when no row matches.
     */
    public Media getItemByRecordID(String recordID) {

        Media item = null;

        String selectQuery = "SELECT * FROM " + tableName
                + " WHERE " + "RecordID" + " =" + DatabaseUtils.sqlEscapeString(recordID);

        Cursor cursor = rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            item = getItem(cursor);
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return item;
    }

    public int getMediaCountBy(String itemID, String permissionItems) {

        // Counts the same rows selectMediaByItemID returns, and returns 0 for an empty permissionItems.
        int count = 0;

        if (TextUtils.isEmpty(permissionItems))
            return count;

        // The WHERE clause must stay in step with selectMediaByItemID so the count equals that
        // list's size.
        String selectQuery = "SELECT COUNT(*) AS Count" +
                " FROM " + tableName
                + " WHERE " + "ItemID" + " =" + DatabaseUtils.sqlEscapeString(itemID) + " " +
                " AND " + "RecordID" + " NOT IN " + permissionItems + " ";

        Cursor cursor = rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("Count"));
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return count;

    }
    //endregion get items

    public void updateTable(List<Media> listNewItems) {

        // An existing RecordID is updated in place and any other RecordID is inserted; exceptions
        // for a single row are ignored, so the commit below still runs.
        try {
            ActivityLauncher.dbAgentLanguage.beginTransaction();
            List<String> allOldItemIds = getRecordIDs();

            for (Media newItem : listNewItems) {

                ContentValues contentValues = new ContentValues();

                // Every column is written on both paths, so a null field in newItem replaces the
                // stored value with NULL.
                contentValues.put("RecordID", newItem.RecordID);
                contentValues.put("ItemID", newItem.ItemID);
                contentValues.put("Title", newItem.Title);
                contentValues.put("Name", newItem.Name);
                contentValues.put("Type", newItem.Type);
                contentValues.put("TickCount", newItem.TickCount);
                contentValues.put("Indexes", newItem.Indexes);
                contentValues.put("MediaFormat", newItem.MediaFormat);


                try {
                    // for updating in table
                    if (allOldItemIds.contains(newItem.RecordID)) {
                        // Dropping the id after its first match sends a duplicate RecordID later
                        // in the same list to insert instead of a second update.
                        allOldItemIds.remove(newItem.RecordID);
                        update(tableName, contentValues, "RecordID" + "="
                                + DatabaseUtils.sqlEscapeString(newItem.RecordID));
                    } else {
                        insert(tableName, null, contentValues);
                    }
                } catch (Exception ex) {

                }

            }//end for

            // Reached only if nothing escapes the loop; endTransaction in finally then commits, or
            // rolls back when this line was skipped.
            ActivityLauncher.dbAgentLanguage.setTransactionSuccessful();
        } finally {
            ActivityLauncher.dbAgentLanguage.endTransaction();
        }
    }

    /**
     * TickCount is written by updateTable but not read back here, so it keeps the Media default.
     */
    private Media getItem(Cursor c) {

        Media Item = new Media();

        Item.RecordID = c.getString(c.getColumnIndex("RecordID"));
        Item.ItemID = c.getString(c.getColumnIndex("ItemID"));
        Item.Title = c.getString(c.getColumnIndex("Title"));
        Item.Name = c.getString(c.getColumnIndex("Name"));
        Item.Type = c.getString(c.getColumnIndex("Type"));
        Item.MediaFormat = c.getString(c.getColumnIndex("MediaFormat"));
        Item.Indexes = c.getInt(c.getColumnIndex("Indexes"));
        return Item;
    }

}
