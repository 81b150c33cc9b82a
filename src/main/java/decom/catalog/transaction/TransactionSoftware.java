/*
 * Queries and synchronises rows of the SOFTWARE table, using ITEM_GROUP to limit results to one
 * launcher's groups. The select methods keep rows whose Applyed is at least Constants.Applied.
 * They splice the exclusion lists into the SQL as text, bind ids as parameters, and turn each row
 * into a Software with getItem. updateTable merges a list inside a transaction on
 * ActivityLauncher.dbAgentLanguage. When an existing row's LinkName changes, it also deletes the
 * cached apk file named after the old Title.
 */
package decom.catalog.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.Software;
import decom.catalog.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TransactionSoftware extends BaseTransaction
{
    public TransactionSoftware(Context context)
    {
        super(context, "SOFTWARE");
    }

    /**
     * Used only in the subquery of selectAllSoftware to find the groups belonging to a launcher.
     */
    private String groupTable = "ITEM_GROUP";

    public ArrayList<Software> selectSoftwareByGroupID(String groupID, String permission_items)
    {
        ArrayList<Software> softwares = new ArrayList<>();
        // With a null or empty exclusion list no query runs and an empty list is returned.
        // Otherwise permission_items is placed directly after NOT IN, so it must already be a
        // parenthesised SQL list such as ('1','2').
        if (!TextUtils.isEmpty(permission_items))
        {
            String sql =
                "SELECT * FROM " + tableName + " WHERE GroupID = ? AND Applyed >= "
                    + Constants.Applied + " AND RecordID NOT IN " + permission_items + "  ORDER BY Indexes ";

            // Only groupID is bound; the exclusion list is already part of the SQL text.
            Cursor c = rawQuery(sql, new String[] { groupID });
            if (c != null && c.moveToFirst())
            {
                do
                {
                    softwares.add(getItem(c));
                }
                while (c.moveToNext());
            }
            if (c != null && !c.isClosed()) c.close();
        }
        return softwares;
    }

    public ArrayList<Software> selectAllSoftware(String launcherID, String permission_items,
        String permission_group)
    {
        ArrayList<Software> softwares = new ArrayList<>();
        // Both exclusion lists must be non-empty, otherwise the result is an empty list.
        if (!TextUtils.isEmpty(permission_group) && !TextUtils.isEmpty(permission_items))
        {
            String sql = "SELECT * FROM " + tableName + " WHERE Applyed >= " + Constants.Applied
                + " AND RecordID NOT IN " + permission_items;
            // The subquery keeps items whose group belongs to the launcher and is not in
            // permission_group, which also must be a parenthesised SQL list.
            sql =
                sql + " AND GroupID IN (SELECT RecordID FROM " + groupTable + " WHERE LauncherID = ?"
                    + "  AND RecordID NOT IN " + permission_group + ")";
            sql = sql + " ORDER BY Indexes  ";
            // The single placeholder in the combined SQL is the LauncherID inside the subquery.
            Cursor c = rawQuery(sql, new String[] { launcherID });
            if (c != null && c.moveToFirst())
            {
                do
                {
                    softwares.add(getItem(c));
                }
                while (c.moveToNext());
            }
            if (c != null && !c.isClosed()) c.close();
        }
        return softwares;
    }

    public Software getSoftwareBy(String recordID)
    {
        // Unlike the list methods, this returns null when no row has the given RecordID.
        Software item = null;
        String sql = "SELECT * FROM " + tableName + " WHERE RecordID = ? ";
        Cursor c = rawQuery(sql, new String[] { recordID });
        if (c != null && c.moveToFirst())
        {

            item = getItem(c);
        }
        if (c != null && !c.isClosed()) c.close();
        return item;
    }

    public void updateTable(List<Software> items)
    {
        try
        {
            // The ids are read inside the transaction, so the update-or-insert decisions below see
            // the table as it stood at the start of the batch.
            ActivityLauncher.dbAgentLanguage.beginTransaction();
            List<String> recordIDs = getRecordIDs();// get all the
                                                             // record ids

            for (Software item : items)
            {
                ContentValues values = new ContentValues();
                values.put("RecordID", item.RecordID);
                values.put("GroupID", item.GroupID);
                values.put("BackColor", item.BackColor);
                values.put("Title", item.Title);
                values.put("TextColor", item.TextColor);
                values.put("Description", item.Description);
                values.put("LinkName", item.LinkName);
                values.put("PackageName", item.PackageName);
                values.put("MainActivity", item.MainActivity);
                values.put("TickCount", item.TickCount);
                // Indexes is boxed as a Long to select the ContentValues overload for integer
                // values.
                values.put("Indexes", Long.valueOf(item.Indexes));
                values.put("Applyed", item.Applyed);
                try
                {
                    // The id is removed after its first match, so a RecordID repeated in items is
                    // updated once and then inserted.
                    if (recordIDs.contains(item.RecordID))
                    {
                        // The old row is fetched before the update overwrites it, because its
                        // LinkName is needed for the comparison and its Title for the cached file
                        // path.
                        Software oldItem = getSoftwareBy(item.RecordID);
                        recordIDs.remove(item.RecordID);

                        update(tableName, values, "RecordID=" + DatabaseUtils.sqlEscapeString(item.RecordID));

                        // the link changed, so the cached apk is stale
                        if (oldItem != null && !TextUtils.equals(oldItem.LinkName, item.LinkName))
                        {
                            // The path uses the old Title, so the stale file is still found when
                            // the same update also renames the item.
                            File oldFile = new File(Constants.FileDir + "/Software/" + oldItem.Title + ".apk");
                            // The result of delete is ignored; if the file cannot be removed, the
                            // row update still stands.
                            if (oldFile.exists()) oldFile.delete();
                        }

                    }
                    else
                    {
                        insert(tableName, null, values);
                    }
                }
                catch (Exception e)
                {
                }
            }

            // Reached only when the loop finishes, because errors for a single item are caught
            // inside the loop.
            ActivityLauncher.dbAgentLanguage.setTransactionSuccessful();
        }

        finally
        {
            ActivityLauncher.dbAgentLanguage.endTransaction();
        }
    }

    /**
     * Reads the cursor's current row without moving it; TickCount is read as a long and Applyed
     * and Indexes as ints.
     */
    private Software getItem(Cursor c)
    {
        Software item = new Software();
        item.RecordID = c.getString(c.getColumnIndex("RecordID"));
        item.GroupID = c.getString(c.getColumnIndex("GroupID"));
        item.Title = c.getString(c.getColumnIndex("Title"));
        item.BackColor = c.getString(c.getColumnIndex("BackColor"));
        item.Description = c.getString(c.getColumnIndex("Description"));
        item.LinkName = c.getString(c.getColumnIndex("LinkName"));
        item.PackageName = c.getString(c.getColumnIndex("PackageName"));
        item.MainActivity = c.getString(c.getColumnIndex("MainActivity"));
        item.TextColor = c.getString(c.getColumnIndex("TextColor"));
        item.TickCount = c.getLong(c.getColumnIndex("TickCount"));
        item.Applyed = c.getInt(c.getColumnIndex("Applyed"));
        item.Indexes = c.getInt(c.getColumnIndex("Indexes"));
        return item;
    }
}
