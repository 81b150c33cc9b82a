/*
 * Reads and writes DESCRIPTION_TABLE, whose rows are grouped by DescriptionID and split by
 * Indexes. getHeader fetches the row with Indexes -1, and selectRows fetches the rows with Indexes
 * 0 or above in ascending order. Both map rows through getItem. updateTable upserts a batch inside
 * one transaction on ActivityLauncher.dbAgentLanguage, updating rows whose RecordID getRecordIDs
 * already returns and inserting the rest.
 */
package decom.catalog.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.DescriptionTable;

import java.util.ArrayList;
import java.util.List;

public class TransactionDescriptionTable extends BaseTransaction {

    public TransactionDescriptionTable(Context context) {
        super(context, "DESCRIPTION_TABLE");
    }

    public ArrayList<DescriptionTable> selectRows(String descriptionID) {
        ArrayList<DescriptionTable> listDescriptionTable = new ArrayList<>();

        // Indexes >= 0 leaves out the -1 header row that getHeader returns, so the two calls split
        // one description without overlap.
        String query = "SELECT * FROM " + tableName
                + " WHERE DescriptionID =" + sqlLiteral(descriptionID)
                + " AND Indexes >= 0 ORDER BY Indexes ASC ";
        Cursor cursor = rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                listDescriptionTable.add(getItem(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return listDescriptionTable;
    }

    public DescriptionTable getHeader(String descriptionID) {
        // This starts as an empty DescriptionTable, so a description with no header row yields a
        // blank object rather than null. If several rows have Indexes -1, only the first row the
        // cursor returns is used.
        DescriptionTable itemDescription = new DescriptionTable();
        String query = "SELECT * FROM " + tableName
                + " WHERE DescriptionID =" + sqlLiteral(descriptionID)
                + " AND Indexes = -1 ";
        Cursor cursor = rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            itemDescription = getItem(cursor);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return itemDescription;
    }

    /**
     * Escapes the value as a SQL string literal. String.valueOf turns a null ID into the text
     * 'null'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Columns are looked up by name. TickCount is written by updateTable but not read back here,
     * and a NULL Indexes reads as 0.
     */
    private DescriptionTable getItem(Cursor cursor) {

        DescriptionTable itemDescriptionTable = new DescriptionTable();
        itemDescriptionTable.RecordID = cursor.getString(cursor.getColumnIndex("RecordID"));
        itemDescriptionTable.DescriptionID = cursor.getString(cursor.getColumnIndex("DescriptionID"));
        itemDescriptionTable.Column0 = cursor.getString(cursor.getColumnIndex("Column0"));
        itemDescriptionTable.Column1 = cursor.getString(cursor.getColumnIndex("Column1"));
        itemDescriptionTable.Column2 = cursor.getString(cursor.getColumnIndex("Column2"));
        itemDescriptionTable.Column3 = cursor.getString(cursor.getColumnIndex("Column3"));
        itemDescriptionTable.Column4 = cursor.getString(cursor.getColumnIndex("Column4"));
        itemDescriptionTable.Column5 = cursor.getString(cursor.getColumnIndex("Column5"));
        itemDescriptionTable.Column6 = cursor.getString(cursor.getColumnIndex("Column6"));
        itemDescriptionTable.Column7 = cursor.getString(cursor.getColumnIndex("Column7"));
        itemDescriptionTable.Column8 = cursor.getString(cursor.getColumnIndex("Column8"));
        itemDescriptionTable.Indexes = cursor.getInt(cursor.getColumnIndex("Indexes"));
        return itemDescriptionTable;
    }

    //update table
    public void updateTable(List<DescriptionTable> listDescriptionTable) {

        // endTransaction in the finally block commits only after setTransactionSuccessful, so an
        // exception outside the per-row catch rolls back the whole batch.
        try {
            //start a transaction.

            ActivityLauncher.dbAgentLanguage.beginTransaction();

            List<String> listRecordIDs = getRecordIDs();

            for (DescriptionTable item : listDescriptionTable) {
                //set values

                ContentValues initialValues = new ContentValues();
                initialValues.put("RecordID", item.RecordID);
                initialValues.put("DescriptionID", item.DescriptionID);
                initialValues.put("Column0", item.Column0);
                initialValues.put("Column1", item.Column1);
                initialValues.put("Column2", item.Column2);
                initialValues.put("Column3", item.Column3);
                initialValues.put("Column4", item.Column4);
                initialValues.put("Column5", item.Column5);
                initialValues.put("Column6", item.Column6);
                initialValues.put("Column7", item.Column7);
                initialValues.put("Column8", item.Column8);
                initialValues.put("Indexes", item.Indexes);
                initialValues.put("TickCount", item.TickCount);

                // Row-level failures are swallowed, so the remaining rows still run and the
                // transaction still commits.
                try {
                    // The matched ID is removed, so a repeated RecordID later in the same batch is
                    // sent to insert instead.
                    if (listRecordIDs.contains(item.RecordID)) {
                        listRecordIDs.remove(item.RecordID);
                        //update Description Table
                        update(tableName, initialValues,"RecordID=" + sqlLiteral(item.RecordID));
                    } else {
                        //insert item description to description table
                        insert(tableName, null, initialValues);
                    }
                } catch (Exception ex) {
                }

            }
            //commit transaction.
            ActivityLauncher.dbAgentLanguage.setTransactionSuccessful();

        } finally {
            //end transaction.
            ActivityLauncher.dbAgentLanguage.endTransaction();
        }
    }
}
