/*
 * Records liked items in the MY_ITEM_LIKE table of ActivityLauncher.dbAgentCompany, each row
 * pairing a generated RecordID with an ItemID and an AccountId. getListItemIdLike filters by
 * account, while isItemExists and deleteByItemID match on ItemID alone, across all accounts.
 * insertLike does no existence check, so a repeated call adds another row for the same pair.
 */
package decom.catalog.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import decom.catalog.launcher.ActivityLauncher;

import java.util.ArrayList;
import java.util.UUID;

public class TransactionMyItemLike extends BaseTransaction {


    public TransactionMyItemLike(Context mContext) {
        super(mContext, "MY_ITEM_LIKE");
    }

    /**
     * Returns the ItemIDs liked by one account, in no fixed order, and an empty list when there
     * are none.
     */
    public ArrayList<String> getListItemIdLike(String accountId) {

        ArrayList<String> listUserItemLike = new ArrayList<>();

        String selectQuery = "SELECT ItemID FROM " + tableName +
                " WHERE AccountId = " + DatabaseUtils.sqlEscapeString(accountId) + " ";

        Cursor cursor = rawQuery(ActivityLauncher.dbAgentCompany, selectQuery, null);
        // looping through all rows and adding to list
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String item = cursor.getString(cursor.getColumnIndex("ItemID"));
                listUserItemLike.add(item);
            } while (cursor.moveToNext());
        }

        // closing cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return listUserItemLike;
    }

    /**
     * Returns true when any row has this ItemID, whatever its AccountId.
     */
    public boolean isItemExists(String itemId) {

        boolean isExists = false;

        String mQuery = "SELECT RecordID FROM " + tableName +
                " WHERE ItemID = " + DatabaseUtils.sqlEscapeString(itemId) + " ";

        Cursor cursor = rawQuery(ActivityLauncher.dbAgentCompany, mQuery, null);
        // check if item exists in table
        if (cursor != null && cursor.moveToFirst()) {
            isExists = true;
        }

        // closing cursor
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return isExists;
    }

    /**
     * The argument is matched against the ItemID column, so every like row for that item is
     * removed for all accounts; a failure is only printed.
     */
    public void deleteByItemID(String recordID) {

        try {
            delete(ActivityLauncher.dbAgentCompany, tableName, "ItemID =" + DatabaseUtils.sqlEscapeString(recordID) + " ");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void insertLike(String idItem, String accountId) {

        ContentValues contentValue = new ContentValues();

        // A fresh random UUID per call keeps RecordIDs distinct, so calling again for the same
        // item and account adds a second row.
        contentValue.put("RecordID", UUID.randomUUID().toString());
        contentValue.put("ItemID", idItem);
        contentValue.put("AccountId", accountId);

        try {
            insert(ActivityLauncher.dbAgentCompany, tableName, contentValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the no-argument deleteTable to dbAgentCompany, the database every other method here
     * uses.
     */
    @Override
    public void deleteTable() {
        super.deleteTable(ActivityLauncher.dbAgentCompany);
    }
}
