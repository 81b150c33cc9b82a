/*
 * Reads and replaces rows of the LANGUAGE table through the SQLiteDatabase each caller passes in,
 * using the BaseTransaction helpers with the table name given to the constructor. The three
 * readers only see rows whose IsActive column is 1, while insert wipes the table and writes the
 * given list back. insertItem and getItem map the same columns in opposite directions, so a column
 * added to one must be added to the other for a Language to survive a round trip.
 */
package decom.catalog.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import decom.catalog.model.Language;

import java.util.ArrayList;

public class TransactionLanguage extends BaseTransaction {

    public TransactionLanguage(Context mContext) {
        super(mContext, "LANGUAGE");
    }

    /**
     * Returns every active language as a new list, in whatever order the database yields since no
     * ORDER BY is given; an empty list, not null, comes back when no row matches or the cursor is
     * null.
     */
    public ArrayList<Language> selectLanguage(SQLiteDatabase dbAgent) {
        ArrayList<Language> list = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + tableName
                + " WHERE " + "IsActive" + " = 1 ";

        Cursor cursor = rawQuery(dbAgent, selectQuery, null);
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
     * COUNT(*) is aliased as Count so the value can be read by column name; the result stays 0
     * when the cursor is null or has no row.
     */
    public int getLanguageCount(SQLiteDatabase dbAgent) {

        int count = 0;

        String selectQuery = "SELECT COUNT(*) AS Count" + " FROM " + tableName
                + " WHERE " + "IsActive" + " = 1 ";

        Cursor cursor = rawQuery(dbAgent, selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("Count"));
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return count;

    }

    /**
     * sqlEscapeString wraps the id in single quotes and doubles any inner quote, so an id O'x is
     * sent as 'O''x'. Returns null when no active row has that id, and the row the cursor yields
     * first when several do.
     */
    public Language getLanguageById(SQLiteDatabase dbAgent, String languageID) {

        Language language = null;

        String selectQuery = "SELECT * FROM " + tableName
                + " WHERE " + "IsActive" + " = 1"
                + " AND " + "LanguageID" + " = " + DatabaseUtils.sqlEscapeString(languageID) + " ";

        Cursor cursor = rawQuery(dbAgent, selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {

            language = getItem(cursor);
        }

        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return language;
    }

    /**
     * Replaces the whole table: deleteTable runs before any insert, so an empty list leaves the
     * table empty. An item whose insert throws is skipped by insertItem and the loop goes on with
     * the rest.
     */
    public void insert(SQLiteDatabase dbAgent, ArrayList<Language> listLanguage) {

        // Delete table first
        deleteTable(dbAgent);

        // Insert new items
        for (Language item : listLanguage) {
            insertItem(dbAgent,item);
        }

    }

    private void insertItem(SQLiteDatabase dbAgent, Language item) {

        ContentValues values = new ContentValues();
        values.put("LanguageID", item.LanguageID);
        values.put("IsActive", item.IsActive);
        values.put("ServerAddress", item.ServerAddress);
        values.put("CompanyFilesAddress", item.CompanyFilesAddress);
        values.put("LanguageName", item.LanguageName);
        values.put("LanguageCode", item.LanguageCode);
        values.put("ShowDecomInfo", item.ShowDecomInfo);

        values.put("Direction", item.Direction);
        values.put("IsExhibition", item.IsExhibition);
        // The model field Order is stored in the OrderModule column, and getItem reads it back
        // from that same column name.
        values.put("OrderModule", item.Order);


        values.put("Branch", item.Branch);
        values.put("Comment", item.Comment);
        values.put("Club", item.Club);
        values.put("Permission", item.Permission);
        values.put("Notification", item.Notification);
        values.put("SoftWare", item.SoftWare);
        values.put("Feature", item.Feature);


        try {
            // An exception from the base insert is printed and not rethrown, so the caller gets no
            // signal that this row was not written.
            insert(dbAgent, tableName, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds a Language from the cursor's current row without moving the cursor; callers position
     * it first with moveToFirst or moveToNext.
     */
    private Language getItem(Cursor c) {

        Language item = new Language();

        item.LanguageID = c.getString(c.getColumnIndex("LanguageID"));
        item.LanguageCode = c.getString(c.getColumnIndex("LanguageCode"));
        item.LanguageName = c.getString(c.getColumnIndex("LanguageName"));
        item.CompanyFilesAddress = c.getString(c.getColumnIndex("CompanyFilesAddress"));
        item.ServerAddress = c.getString(c.getColumnIndex("ServerAddress"));

        item.IsActive = c.getInt(c.getColumnIndex("IsActive"));
        item.ShowDecomInfo = c.getInt(c.getColumnIndex("ShowDecomInfo"));
        item.Direction = c.getString(c.getColumnIndex("Direction"));
        item.IsExhibition = c.getInt(c.getColumnIndex("IsExhibition"));
        item.Order = c.getInt(c.getColumnIndex("OrderModule"));

        item.Branch = c.getInt(c.getColumnIndex("Branch"));
        item.Comment = c.getInt(c.getColumnIndex("Comment"));
        item.Notification = c.getInt(c.getColumnIndex("Notification"));
        item.Permission = c.getInt(c.getColumnIndex("Permission"));
        item.Club = c.getInt(c.getColumnIndex("Club"));
        item.SoftWare = c.getInt(c.getColumnIndex("SoftWare"));
        item.Feature = c.getInt(c.getColumnIndex("Feature"));


        return item;
    }

}
