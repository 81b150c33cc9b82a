/*
 * Queries and refreshes the LAUNCHER_ITEM table behind the app's menus. The four readers share one
 * filter recipe: Visible is 1, Applyed is at least Constants.Applied, MenuType is in a set of
 * their own, RecordID is outside the caller's permission list, and one more LauncherType exclusion
 * is added for each module hasModule reports missing, all ordered by Indexes.
 * getSlideMenuItemCount repeats selectSlideMenuItem's filter, so the two must change together.
 * updateTable upserts incoming items by RecordID inside a transaction on
 * ActivityLauncher.dbAgentLanguage, and getItem turns each cursor row back into a LauncherItem.
 */
package decom.catalog.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.LauncherItem;
import decom.catalog.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class TransactionLauncherItem extends BaseTransaction {

    public TransactionLauncherItem(Context mContext) {
        super(mContext, "LAUNCHER_ITEM");
    }

    //region get items
    public ArrayList<LauncherItem> selectMainMenuItem(String strPermission
            , boolean canShowOrder) {

        // Main menu rows are those with MenuType 0 or 2, so type 2 items also show up in
        // selectSlideMenuItem. strPermission is appended verbatim after NOT IN, so it must already
        // be a parenthesized SQL list such as ('a','b'); a null or empty string returns an empty
        // list without querying.
        ArrayList<LauncherItem> list = new ArrayList<>();
        if (TextUtils.isEmpty(strPermission))
            return list;

        String selectQuery = "SELECT * FROM " + tableName
                + " WHERE " + "Visible" + " = 1 "
                + " AND " + "Applyed" + " >= " + Constants.Applied
                + " AND (" + "MenuType" + " == 0" +
                " OR " + "MenuType" + " == 2)" +
                "AND " + "RecordID" + " NOT IN " + strPermission;


        // Each missing module appends one more AND clause. With Branch and Club missing, for
        // example, the tail reads AND LauncherType IS NOT 'Branch' AND LauncherType NOT IN
        // ('Invoice','Promotion','Score'). The enum name() supplies the quoted text, so stored
        // LauncherType values must match the constant names exactly.
        if (!hasModule(Constants.DecomModule.Branch)) {
            selectQuery +=
                    " AND " + "LauncherType" + " IS NOT '" +
                            Constants.LauncherType.Branch.name() + "'";
        }

        if (!hasModule(Constants.DecomModule.Comment)) {
            selectQuery +=
                    " AND " + "LauncherType" + " IS NOT '" +
                            Constants.LauncherType.Comment.name() + "'";
        }

        if (!hasModule(Constants.DecomModule.SoftWare)) {
            selectQuery +=
                    " AND " + "LauncherType" + " IS NOT '" +
                            Constants.LauncherType.Software.name() + "'";
        }

        // MyOrder rows are dropped only when the Order module is missing and canShowOrder is true;
        // with canShowOrder false they stay in the result even without the module.
        if (!hasModule(Constants.DecomModule.Order)) {
            if (canShowOrder) {
                selectQuery +=
                        " AND " + "LauncherType" + " IS NOT '" +
                                Constants.LauncherType.MyOrder.name() + "'";
            }
        }

        // IS NOT lets rows with a NULL LauncherType pass the single-type filters above, but NOT IN
        // evaluates to NULL for such rows, so they are dropped whenever Club is missing.
        if (!hasModule(Constants.DecomModule.Club)) {
            selectQuery +=
                    " AND " + "LauncherType" + " NOT IN " +
                            " ( '" + Constants.LauncherType.Invoice.name() + "'" +
                            "," + "'" + Constants.LauncherType.Promotion.name() + "' " +
                            " ," + "'" + Constants.LauncherType.Score.name() + "')";
        }


        // Indexes sets the display order; rows with equal Indexes come back in no fixed order.
        selectQuery += " ORDER BY " + "Indexes";

        Cursor cursor = rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor != null && cursor.moveToFirst()) {
            // Each row is mapped by getItem; the do-while runs at least once because moveToFirst
            // already succeeded.
            do {
                list.add(getItem(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return list;
    }

    /**
     * Same filters as selectMainMenuItem but restricted to MenuType 3, the only reader that picks
     * those rows; the empty-permission shortcut and the module exclusions behave the same way.
     */
    public ArrayList<LauncherItem> selectRecyclerMenuItemThemFullSlider(String strPermission
            , boolean canShowOrder) {

        ArrayList<LauncherItem> list = new ArrayList<>();
        if (TextUtils.isEmpty(strPermission))
            return list;

        String selectQuery = "SELECT * FROM " + tableName
                + " WHERE " + "Visible" + " = 1 "
                + " AND " + "Applyed" + " >= " + Constants.Applied
                + " AND (" + "MenuType" + " == 3)" +
                "AND " + "RecordID" + " NOT IN " + strPermission;


        if (!hasModule(Constants.DecomModule.Branch)) {
            selectQuery +=
                    " AND " + "LauncherType" + " IS NOT '" +
                            Constants.LauncherType.Branch.name() + "'";
        }

        if (!hasModule(Constants.DecomModule.Comment)) {
            selectQuery +=
                    " AND " + "LauncherType" + " IS NOT '" +
                            Constants.LauncherType.Comment.name() + "'";
        }

        if (!hasModule(Constants.DecomModule.SoftWare)) {
            selectQuery +=
                    " AND " + "LauncherType" + " IS NOT '" +
                            Constants.LauncherType.Software.name() + "'";
        }

        if (!hasModule(Constants.DecomModule.Order)) {
            // As in the main menu, MyOrder is excluded only when canShowOrder is true.
            if (canShowOrder) {
                selectQuery +=
                        " AND " + "LauncherType" + " IS NOT '" +
                                Constants.LauncherType.MyOrder.name() + "'";
            }
        }

        if (!hasModule(Constants.DecomModule.Club)) {
            selectQuery +=
                    " AND " + "LauncherType" + " NOT IN " +
                            " ( '" + Constants.LauncherType.Invoice.name() + "'" +
                            "," + "'" + Constants.LauncherType.Promotion.name() + "' " +
                            " ," + "'" + Constants.LauncherType.Score.name() + "')";
        }


        selectQuery += " ORDER BY " + "Indexes";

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

    public ArrayList<LauncherItem> selectSlideMenuItem(String strPermission
            , boolean canShowOrder) {

        // Slide menu rows have MenuType 1 or 2; every clause from here to ORDER BY must stay
        // identical to getSlideMenuItemCount so the count matches this list's size.
        ArrayList<LauncherItem> list = new ArrayList<>();

        if (TextUtils.isEmpty(strPermission))
            return list;

        String selectQuery = "SELECT * FROM " + tableName
                + " WHERE " + "Visible" + " = 1 "
                + " AND " + "Applyed" + " >= " + Constants.Applied
                + " AND ("
                + "MenuType" + " = 1"
                + " OR " + "MenuType" + " = 2 )" +
                " AND " + "RecordID" + " NOT IN " + strPermission;

        if (!hasModule(Constants.DecomModule.Branch)) {
            selectQuery +=
                    " AND " + "LauncherType" + " IS NOT '" +
                            Constants.LauncherType.Branch.name() + "'";
        }

        if (!hasModule(Constants.DecomModule.Comment)) {
            selectQuery +=
                    " AND " + "LauncherType" + " IS NOT '" +
                            Constants.LauncherType.Comment.name() + "'";
        }

        if (!hasModule(Constants.DecomModule.SoftWare)) {
            selectQuery +=
                    " AND " + "LauncherType" + " IS NOT '" +
                            Constants.LauncherType.Software.name() + "'";
        }

        if (!hasModule(Constants.DecomModule.Order)) {
            if (canShowOrder) {
                selectQuery +=
                        " AND " + "LauncherType" + " IS NOT '" +
                                Constants.LauncherType.MyOrder.name() + "'";
            }
        }

        if (!hasModule(Constants.DecomModule.Club)) {
            selectQuery +=
                    " AND " + "LauncherType" + " NOT IN " +
                            " ( '" + Constants.LauncherType.Invoice.name() + "'" +
                            "," + "'" + Constants.LauncherType.Promotion.name() + "' " +
                            " ," + "'" + Constants.LauncherType.Score.name() + "')";
        }

        selectQuery += " ORDER BY " + "Indexes";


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
     * Returns the number of rows selectSlideMenuItem would return for the same arguments, or 0
     * when strPermission is empty or the cursor has no row.
     */
    public int getSlideMenuItemCount(String strPermission, boolean canShowOrder) {

        int count = 0;

        if (TextUtils.isEmpty(strPermission))
            return count;

        String selectQuery = "SELECT COUNT(*) AS Count"
                + " FROM " + tableName
                + " WHERE " + "Visible" + " = 1 "
                + " AND " + "Applyed" + " >= " + Constants.Applied
                + " AND ("
                + "MenuType" + " = 1"
                + " OR " + "MenuType" + " = 2 )" +
                "AND " + "RecordID" + " NOT IN " + strPermission;


        if (!hasModule(Constants.DecomModule.Branch)) {
            selectQuery +=
                    " AND " + "LauncherType" + " IS NOT '" +
                            Constants.LauncherType.Branch.name() + "'";
        }

        if (!hasModule(Constants.DecomModule.Comment)) {
            selectQuery +=
                    " AND " + "LauncherType" + " IS NOT '" +
                            Constants.LauncherType.Comment.name() + "'";
        }

        if (!hasModule(Constants.DecomModule.SoftWare)) {
            selectQuery +=
                    " AND " + "LauncherType" + " IS NOT '" +
                            Constants.LauncherType.Software.name() + "'";
        }

        if (!hasModule(Constants.DecomModule.Order)) {
            if (canShowOrder) {
                selectQuery +=
                        " AND " + "LauncherType" + " IS NOT '" +
                                Constants.LauncherType.MyOrder.name() + "'";
            }
        }

        if (!hasModule(Constants.DecomModule.Club)) {
            selectQuery +=
                    " AND " + "LauncherType" + " NOT IN " +
                            " ( '" + Constants.LauncherType.Invoice.name() + "'" +
                            "," + "'" + Constants.LauncherType.Promotion.name() + "' " +
                            " ," + "'" + Constants.LauncherType.Score.name() + "')";
        }

        // ORDER BY has no effect on the single row COUNT returns.
        selectQuery += " ORDER BY " + "Indexes";


        Cursor cursor = rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("Count"));
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return count;

    }
    //endregion get items

    public void updateTable(List<LauncherItem> listNewLauncherItems) {
        // Upserts each incoming item by RecordID. getRecordIDs is read after the transaction
        // begins and is used only to choose between update and insert for each incoming item.
        try {

            // setTransactionSuccessful is reached only if nothing escapes the loop; otherwise
            // endTransaction in the finally block rolls back every change made by this call.
            ActivityLauncher.dbAgentLanguage.beginTransaction();
            List<String> allOldItemIds = getRecordIDs();
            for (LauncherItem newItem : listNewLauncherItems) {

                ContentValues contentValues = new ContentValues();

                // All columns are written on both update and insert, so a null field in newItem
                // replaces the stored value with NULL.
                contentValues.put("RecordID", newItem.RecordID);
                contentValues.put("BackColor1", newItem.BackColor1);
                contentValues.put("BackColor2", newItem.BackColor2);
                contentValues.put("BackColor3", newItem.BackColor3);
                contentValues.put("Orientation", newItem.Orientation);

                contentValues.put("Name", newItem.Name);
                contentValues.put("TickCount", newItem.TickCount);
                contentValues.put("Indexes", newItem.Indexes);

                contentValues.put("TextColor", newItem.TextColor);
                contentValues.put("Visible", newItem.Visible);
                contentValues.put("FontSize", newItem.FontSize);
                contentValues.put("FontType", newItem.FontType);

                contentValues.put("Applyed", newItem.Applyed);
                contentValues.put("ViewType", newItem.ViewType);
                contentValues.put("LauncherType", newItem.LauncherType);
                contentValues.put("MenuType", newItem.MenuType);
                contentValues.put("IsOrdering", newItem.IsOrdering);
                contentValues.put("ChangColor", newItem.ChangColor);
                contentValues.put("ItemGroupTheme", newItem.ItemGroupTheme);

                // A row whose update or insert throws is skipped without notice, and the
                // transaction still commits the other rows.
                try {
                    // for updating in table
                    if (allOldItemIds.contains(newItem.RecordID)) {
                        // Removing the matched id means a later item with the same RecordID in
                        // this batch no longer finds it and is inserted: two incoming items with a
                        // stored id X give one update followed by one insert.
                        allOldItemIds.remove(newItem.RecordID);
                        update(tableName, contentValues, "RecordID" + "="
                                + DatabaseUtils.sqlEscapeString(newItem.RecordID));
                    } else {
                        insert(tableName, null, contentValues);
                    }

                } catch (Exception ex) {
                }

            }//end of for

            ActivityLauncher.dbAgentLanguage.setTransactionSuccessful();
        } finally {
            ActivityLauncher.dbAgentLanguage.endTransaction();
        }
    }

    /**
     * TickCount and Applyed are written by updateTable but not read here, so those fields keep the
     * LauncherItem defaults.
     */
    private LauncherItem getItem(Cursor c) {
        LauncherItem launcherItem = new LauncherItem();

        launcherItem.RecordID = c.getString(c.getColumnIndex("RecordID"));
        launcherItem.Indexes = c.getInt(c.getColumnIndex("Indexes"));
        launcherItem.BackColor1 = c.getString(c.getColumnIndex("BackColor1"));
        launcherItem.BackColor2 = c.getString(c.getColumnIndex("BackColor2"));
        launcherItem.BackColor3 = c.getString(c.getColumnIndex("BackColor3"));
        launcherItem.Orientation = c.getString(c.getColumnIndex("Orientation"));

        launcherItem.Name = c.getString(c.getColumnIndex("Name"));
        launcherItem.TextColor = c.getString(c.getColumnIndex("TextColor"));
        launcherItem.Visible = c.getInt(c.getColumnIndex("Visible"));
        launcherItem.FontSize = c.getString(c.getColumnIndex("FontSize"));
        launcherItem.FontType = c.getString(c.getColumnIndex("FontType"));

        launcherItem.ViewType = c.getString(c.getColumnIndex("ViewType"));
        launcherItem.LauncherType = c.getString(c.getColumnIndex("LauncherType"));
        launcherItem.MenuType = c.getInt(c.getColumnIndex("MenuType"));
        launcherItem.IsOrdering = c.getInt(c.getColumnIndex("IsOrdering"));
        launcherItem.ChangColor = c.getInt(c.getColumnIndex("ChangColor"));
        launcherItem.ItemGroupTheme = c.getString(c.getColumnIndex("ItemGroupTheme"));

        return launcherItem;
    }

}
