/*
 * Builds the company-side database through SQLiteOpenHelper: onCreate runs eight CREATE TABLE
 * statements in sequence, and onUpgrade drops those same eight tables and calls onCreate again. No
 * table declares a primary key or unique constraint, so RecordID uniqueness depends entirely on
 * the code that writes rows.
 */
package decom.catalog.transaction;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelperCompany extends SQLiteOpenHelper {

    /**
     * Passes no cursor factory. Opening with a higher version than the stored one triggers
     * onUpgrade.
     */
    public DatabaseHelperCompany(Context context, String dbPath, int version) {
        super(context, dbPath, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql;
        // The module columns carry the same flag names that hasModule checks on
        // Constants.CurrentLanguage, where only the value 1 counts as enabled.
        sql = "CREATE TABLE LANGUAGE (LanguageID TEXT, IsActive INTEGER " +
                " ,ServerAddress TEXT " +
                " ,CompanyFilesAddress TEXT " +
                " ,LanguageName TEXT " +
                " ,LanguageCode TEXT " +
                " ,ShowDecomInfo INTEGER " +
                " ,Direction TEXT " +
                " ,IsExhibition INTEGER " +
                " ,OrderModule INTEGER " +
                " ,Branch INTEGER " +
                " , Comment INTEGER " +
                " ,Club INTEGER " +
                " ,Permission INTEGER " +
                " ,Notification INTEGER " +
                " ,SoftWare INTEGER " +
                " ,Feature INTEGER);";
        db.execSQL(sql);

        // SERVICE_LOG has no TickCount, so TickCount-based base queries do not apply to it.
        sql = "CREATE TABLE SERVICE_LOG (RecordID  TEXT, AppIsActive INTEGER , LanguageID Text );";
        db.execSQL(sql);

        sql = "CREATE TABLE ACCOUNT (" +
                "RecordID TEXT" +
                ", GroupID TEXT" +
                " , UserName TEXT " +
                " , Password TEXT " +
                " ,Name TEXT " +
                " ,Family TEXT " +
                " , Mobile TEXT " +
                " ,Email TEXT " +
                " ,FamilyAccountID TEXT " +
                ");";
        db.execSQL(sql);

        // TickCount is present here and in PERMISSION, so BaseTransaction getVersion and
        // getRecordIDs can run on these two tables.
        sql = "CREATE TABLE ACCOUNT_GROUP (RecordID TEXT" +
                ", Type TEXT " +
                ",TickCount NUMBER " +
                "); ";
        db.execSQL(sql);

        // getPermissionListItemID filters this table by AccountGroupID and Type and returns its
        // ItemID values.
        sql = "CREATE TABLE PERMISSION (RecordID TEXT" +
                ", AccountGroupID TEXT" +
                ", Type TEXT" +
                " , TickCount NUMBER" +
                ",ItemID TEXT" +
                "); ";
        db.execSQL(sql);

        sql = "CREATE TABLE MY_ITEM_LIKE (" +
                " RecordID TEXT " +
                ", ItemID TEXT" +
                ", AccountId TEXT" +
                ");";
        db.execSQL(sql);

        // TotalAmount is declared NUMBER, which SQLite gives NUMERIC affinity, so whole amounts
        // are stored as integers and fractional ones as reals.
        sql = "CREATE TABLE MY_ORDER (" +
                "RecordID TEXT" +
                " , Name TEXT " +
                " ,Description TEXT " +
                " ,Status TEXT " +
                " ,AccountID TEXT " +
                " ,OrderDate TEXT " +
                " , TotalAmount NUMBER " +
                " ,CustomerID TEXT" +
                " , HasFeature INTEGER " +
                "); ";
        db.execSQL(sql);

        sql = "CREATE TABLE MY_ORDER_DETAIL (" +
                "RecordID TEXT" +
                "  , ItemID TEXT " +
                " , OrderID TEXT" +
                ", Quantity NUMBER " +
                " ,TotalAmount NUMBER" +
                ");";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all eight tables, so every stored row is lost before onCreate
        // rebuilds them; nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS LANGUAGE ");
        db.execSQL("DROP TABLE IF EXISTS SERVICE_LOG ");
        db.execSQL("DROP TABLE IF EXISTS ACCOUNT ");
        db.execSQL("DROP TABLE IF EXISTS ACCOUNT_GROUP ");
        db.execSQL("DROP TABLE IF EXISTS PERMISSION ");
        db.execSQL("DROP TABLE IF EXISTS MY_ITEM_LIKE ");
        db.execSQL("DROP TABLE IF EXISTS MY_ORDER ");
        db.execSQL("DROP TABLE IF EXISTS MY_ORDER_DETAIL ");
        onCreate(db);
    }

}
