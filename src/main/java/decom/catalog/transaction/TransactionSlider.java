/*
 * Loads and synchronises rows of the SLIDER table. selectSlider returns the rows for one ItemID
 * ordered by Indexes, turning each row into a Slider through getSlider. updateTable merges a list
 * of sliders into the table inside one transaction on ActivityLauncher.dbAgentLanguage. It updates
 * rows whose RecordID already exists and inserts the rest.
 */
package decom.catalog.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.Slider;

import java.util.ArrayList;
import java.util.List;

public class TransactionSlider extends BaseTransaction
{
    public TransactionSlider(Context context)
    {
        super(context, "SLIDER");
    }

    public ArrayList<Slider> selectSlider(String settingID)
    {
        ArrayList<Slider> sliders = new ArrayList<>();
        // The argument is bound to ItemID through the placeholder, and results are sorted
        // ascending by Indexes.
        String sql = "SELECT * FROM " + tableName + " WHERE ItemID = ? ORDER BY  Indexes";
        Cursor c = rawQuery(sql, new String[] { settingID });
        // An empty result leaves the list empty rather than null.
        if (c != null && c.moveToFirst())
        {
            do
            {
                sliders.add(getSlider(c));
            }
            while (c.moveToNext());
        }
        if (c != null && !c.isClosed()) c.close();
        return sliders;
    }

    public void updateTable(List<Slider> items)
    {
        try
        {
            // The transaction opens before the existing ids are read, so the reads and all the
            // writes run as one batch; endTransaction in finally commits only if
            // setTransactionSuccessful was reached.
            ActivityLauncher.dbAgentLanguage.beginTransaction();
            List<String> recordIDs = getRecordIDs();// get all the
                                                             // record ids

            for (Slider item : items)
            {
                ContentValues values = new ContentValues();
                values.put("RecordID", item.RecordID);
                values.put("Text", item.Text);
                values.put("BackColor", item.BackColor);
                values.put("ForeColor", item.ForeColor);
                values.put("TickCount", item.TickCount);
                values.put("Indexes", item.Indexes);
                values.put("ImageName", item.ImageName);
                values.put("ItemID", item.ItemID);
                // Errors for a single slider are caught here so one bad item does not stop the
                // loop or roll back the rest.
                try
                {
                    // Removing the id after its first match means a RecordID repeated in items is
                    // updated once and then inserted. For example, two items with RecordID "a"
                    // already stored give one update followed by one insert.
                    if (recordIDs.contains(item.RecordID))
                    {
                        recordIDs.remove(item.RecordID);
                        // sqlEscapeString quotes the id into a string literal for the where
                        // clause.
                        update(tableName, values, "RecordID=" + DatabaseUtils.sqlEscapeString(item.RecordID));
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
            ActivityLauncher.dbAgentLanguage.setTransactionSuccessful();
        }
        finally
        {
            ActivityLauncher.dbAgentLanguage.endTransaction();
        }
    }

    /**
     * Reads only the cursor's current row and does not move the cursor; the caller drives
     * iteration.
     */
    private Slider getSlider(Cursor c)
    {
        Slider item = new Slider();
        item.RecordID = c.getString(c.getColumnIndex("RecordID"));
        item.Text = c.getString(c.getColumnIndex("Text"));
        item.BackColor = c.getString(c.getColumnIndex("BackColor"));
        item.ForeColor = c.getString(c.getColumnIndex("ForeColor"));
        item.Indexes = c.getInt(c.getColumnIndex("Indexes"));
        item.TickCount = c.getInt(c.getColumnIndex("TickCount"));
        item.ImageName = c.getString(c.getColumnIndex("ImageName"));
        item.ItemID = c.getString(c.getColumnIndex("ItemID"));
        return item;
    }
}
