/*
 * Builds the language-side database through SQLiteOpenHelper: onCreate runs fourteen CREATE TABLE
 * statements in order, and onUpgrade drops seventeen table names before calling onCreate again, so
 * any version change discards all content. Most tables share RecordID and TickCount, which
 * BaseTransaction's RecordID lookups and TickCount-based version and listing queries need. SETTING
 * has no TickCount, and FEATURE_ORDER_DETAIL has neither column. No table declares a primary key
 * or constraint.
 */
package decom.catalog.transaction;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelperLanguage extends SQLiteOpenHelper {
    /**
     * dbPath is handed to SQLiteOpenHelper as the database name, with no cursor factory.
     */
    public DatabaseOpenHelperLanguage(Context context, String dbPath, int version) {
        super(context, dbPath, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so an exception in any statement
        // rolls back every table created before it. execSQL takes one statement, which is why each
        // table gets its own call.
        String sql;
        // getRecordIDs reads RecordID from here and orders it by TickCount. That column
        // must stay named TickCount for the query to work.
        sql = "CREATE TABLE ITEM_GROUP (RecordID  TEXT, ParentID TEXT, LauncherID TEXT" +
                ", Name TEXT, Description TEXT" +
                ",BackgroundColor TEXT" +
                ", TextColor TEXT" +
                ", FontSize TEXT" +
                ", FontType TEXT" +
                ", RowType TEXT" +
                ",IsRoot INTEGER" +
                ", Indexes INTEGER" +
                "  , GridColumnNumber INTEGER" +
                " , TickCount INTEGER , Applyed INTEGER, ItemTheme TEXT " +
                ");";
        // Colour, font size and font type columns are TEXT while IsRoot, Indexes, GridColumnNumber
        // and Applyed are INTEGER, so numeric sizes come back as strings.
        db.execSQL(sql);

        // PriceDiscount, PriceNoDiscount and MaxQuantity are NUMBER, which SQLite gives NUMERIC
        // affinity: a value like 10.0 is stored as integer 10, while 10.5 stays real.
        sql = "CREATE TABLE ITEM (RecordID TEXT" +
                " ,GroupID TEXT" +
                " ,Indexes INTEGER" +
                " ,TickCount INTEGER" +
                " ,Name TEXT" +
                " ,BackColor TEXT" +
                " ,NameColor TEXT" +
                " ,NameFontSize TEXT" +
                " ,NameFontType TEXT" +
                " ,Code TEXT" +
                " ,CodeColor TEXT" +
                " ,CodeFontSize TEXT" +
                " , CodeFontType TEXT" +
                " ,DimensionType TEXT" +
                " , Applyed INTEGER" +
                " ,PriceDiscount NUMBER" +
                " ,DiscountColor TEXT" +
                " ,PriceNoDiscount NUMBER" +
                " ,NotDiscountColor TEXT" +
                " ,IsSpecial INTEGER" +
                " ,UnitName TEXT" +
                " ,DataType TEXT" +
                " ,MaxQuantity NUMBER" +
                " ,SpatialBackColor TEXT" +
                " ,SpatialTextColor TEXT" +
                " ,SpatialText TEXT" +
                ", Formula TEXT" +
                ");";
        db.execSQL(sql);

        // SETTING has no TickCount, so base methods that select or order by it get a null cursor
        // here: getVersion returns 0 and getRecordIDs returns an empty list.
        sql = "CREATE TABLE SETTING (RecordID TEXT" +
                " ,ToastBackColor TEXT" +
                " ,ToastTextColor TEXT" +
                " ,ActionBarBackColor TEXT" +
                " ,ActionBarForeColor TEXT" +
                " ,MainBackgroundColor TEXT" +
                " ,HomeActionBarText TEXT" +
                " ,HomeColumnNumber INTEGER" +
                " ,SliderType TEXT" +
                " ,SliderDuration INTEGER" +
                " ,HomeRowOrientation TEXT" +
                " ,IconBackColor TEXT" +
                " ,Applyed INTEGER" +
                " ,Exhibition INTEGER" +
                " ,BaseTextColor TEXT" +
                " ,Theme INTEGER" +
                " ,RippleColor TEXT" +
                " ,SlideMenuColor TEXT" +
                " ,SlideMenuTextColor TEXT" +
                " ,StatusBarColor TEXT" +
                ",ActionBarState INTEGER" +
                ", ChangeLogoColor INTEGER" +
                ", SliderHeight NUMBER" +
                " ,LauncherRadius NUMBER" +
                " ,ColorCombination TEXT" +
                " ,ActionBarTheme INTEGER" +
                " ,HasFeature INTEGER" +
                " ,MaxOrderAmount NUMBER" +
                " ,MaxOrderCount INTEGER" +
                ", Sync INTEGER" +
                ", OnlinePayment INTEGER" +
                ");";
        db.execSQL(sql);

        // Carries RecordID and TickCount like most tables, so the base version and existence
        // queries work on it unchanged.
        sql = "CREATE TABLE IMAGE (RecordID TEXT" +
                " ,ItemID TEXT" +
                " , ImageName TEXT" +
                " , Indexes INTEGER" +
                " , TickCount INTEGER" +
                " , Title TEXT" +
                " , ImageFormat TEXT" +
                " , Type TEXT" +
                ", SlideImage TEXT" +
                "); ";
        db.execSQL(sql);

        // The statement has no trailing semicolon, which execSQL accepts for a single statement.
        sql = "CREATE TABLE ITEM_DIMENSION (RecordID TEXT" +
                " ,ItemID TEXT" +
                " ,Text TEXT" +
                " ,TextColor TEXT" +
                " ,FontSize  TEXT" +
                ", FontType TEXT" +
                " ,BackColor TEXT" +
                " ,TickCount INTEGER" +
                " ,Indexes INTEGER" +
                " , Applyed INTEGER" +
                " ,Type TEXT" +
                ")";
        db.execSQL(sql);

        // PAGE_DESCRIPTION and DESCRIPTION_TABLE both carry Indexes and TickCount as INTEGER
        // alongside their TEXT content columns.
        sql = "CREATE TABLE PAGE_DESCRIPTION (RecordID TEXT" +
                " ,Indexes INTEGER" +
                " ,TickCount INTEGER" +
                " ,ColumnCount INTEGER" +
                " ,ItemID TEXT" +
                " ,Text TEXT" +
                " ,TextColor TEXT" +
                " ,FontSize TEXT" +
                " ,FontType TEXT" +
                " ,BackColor TEXT" +
                " ,Type TEXT" +
                " ,TextPosition TEXT" +
                "); ";
        db.execSQL(sql);

        // Column0 to Column8 fix each row at nine text cells. A tenth needs a schema change plus a
        // version bump, since onCreate runs only on a new database and onUpgrade is the only path
        // that rebuilds tables.
        sql = "CREATE TABLE DESCRIPTION_TABLE (RecordID TEXT" +
                " ,Indexes INTEGER" +
                " ,TickCount INTEGER" +
                " ,DescriptionID TEXT" +
                " ,Column0 TEXT" +
                " , Column1 TEXT" +
                " ,Column2 TEXT" +
                " ,Column3 TEXT" +
                " ,Column4 TEXT" +
                " ,Column5 TEXT" +
                " ,Column6  TEXT" +
                " ,Column7 TEXT" +
                " ,Column8 TEXT" +
                "); ";
        db.execSQL(sql);

        // Visible, MenuType, IsOrdering and ChangColor are INTEGER columns, while the three
        // background colours and Orientation are TEXT.
        sql = "CREATE TABLE LAUNCHER_ITEM (RecordID TEXT" +
                " ,Indexes INTEGER" +
                " ,TickCount INTEGER" +
                " ,Name TEXT" +
                " ,TextColor TEXT" +
                " ,BackColor1 TEXT" +
                " ,BackColor2 TEXT" +
                " ,BackColor3 TEXT" +
                " ,Orientation TEXT" +
                " ,Visible INTEGER" +
                " , FontSize TEXT" +
                " ,FontType TEXT" +
                ", Applyed INTEGER" +
                " , ViewType TEXT" +
                " ,LauncherType TEXT" +
                ",MenuType INTEGER " +
                ",IsOrdering INTEGER " +
                ",ChangColor INTEGER " +
                ",ItemGroupTheme TEXT " +
                "); ";
        db.execSQL(sql);

        // Same RecordID, ItemID, Indexes and TickCount layout as IMAGE, with MediaFormat in place
        // of ImageFormat.
        sql = "CREATE TABLE MEDIA (RecordID TEXT" +
                " ,ItemID TEXT" +
                " , Name TEXT" +
                " ,Indexes INTEGER" +
                " ,TickCount INTEGER" +
                " ,Title TEXT" +
                " ,Type TEXT" +
                " ,MediaFormat TEXT" +
                "); ";
        db.execSQL(sql);

        // Longitude and Latitude are TEXT, so comparing or sorting them in SQL is a string
        // comparison; NewField3 and NewField4 are NUMBER and get NUMERIC affinity.
        sql = "CREATE TABLE BRANCH (RecordID TEXT" +
                " ,GroupID TEXT" +
                " ,Name TEXT" +
                " ,Longitude TEXT" +
                " ,Latitude TEXT" +
                " ,Address TEXT" +
                " ,Telephone TEXT" +
                " ,Mobile TEXT" +
                " ,Email TEXT" +
                " ,City TEXT" +
                " ,State TEXT" +
                " ,Fax TEXT" +
                " ,Description TEXT" +
                " ,TickCount INTEGER" +
                " ,NewField1 TEXT" +
                " ,NewField2 TEXT" +
                " , NewField3 NUMBER" +
                " ,NewField4 NUMBER" +
                " ,Indexes INTEGER" +
                " ,Applyed INTEGER" +
                " ,TextColor TEXT" +
                " ,BackColor TEXT" +
                ");";
        db.execSQL(sql);

        // Includes TickCount and Indexes, so the base version and ordered-ID queries apply.
        sql = "CREATE TABLE SOFTWARE (RecordID TEXT" +
                " ,GroupID TEXT" +
                " ,Title TEXT" +
                " ,Description TEXT" +
                " ,LinkName TEXT" +
                " ,PackageName TEXT" +
                " ,MainActivity TEXT" +
                " , TextColor TEXT" +
                " ,BackColor TEXT" +
                " ,TickCount INTEGER" +
                " ,Indexes INTEGER" +
                " ,Applyed INTEGER" +
                ");";
        db.execSQL(sql);

        // StartDate and EndDate are TEXT, so any date filtering in SQL compares strings character
        // by character.
        sql = "CREATE TABLE NOTIFICATION (RecordID TEXT" +
                " ,StartDate TEXT" +
                " ,EndDate TEXT" +
                " ,Title TEXT" +
                " ,Content TEXT" +
                " ,ImageName TEXT" +
                " ,TickCount INTEGER" +
                ");";
        db.execSQL(sql);

        // ItemID and ImageName are TEXT; TickCount and Indexes are INTEGER like the other content
        // tables.
        sql = "CREATE TABLE SLIDER (RecordID TEXT" +
                " ,Text TEXT" +
                " ,BackColor TEXT" +
                " ,ForeColor TEXT" +
                " ,TickCount INTEGER" +
                " ,Indexes INTEGER" +
                " ,ImageName TEXT" +
                " ,ItemID TEXT" +
                ");";
        db.execSQL(sql);

        // Has no RecordID or TickCount, so the base RecordID and version methods cannot target it.
        // Key's declared type String gets NUMERIC affinity under SQLite's type-name rules, so a
        // numeric-looking key is stored as a number.
        sql = "CREATE TABLE FEATURE_ORDER_DETAIL (FeatureOrderID TEXT" +
                " ,OrderDetailID TEXT" +
                " ,Key String" +
                " ,Value NUMBER" +
                " ,Formula TEXT" +
                ");";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // MY_ITEM_LIKE, MY_ORDER and MY_ORDER_DETAIL are dropped here but never created by this
        // onCreate; IF EXISTS keeps those three drops from raising errors.
        db.execSQL("DROP TABLE IF EXISTS ITEM_GROUP ");
        db.execSQL("DROP TABLE IF EXISTS LAUNCHER_ITEM ");
        db.execSQL("DROP TABLE IF EXISTS ITEM ");
        db.execSQL("DROP TABLE IF EXISTS SETTING ");
        db.execSQL("DROP TABLE IF EXISTS IMAGE ");
        db.execSQL("DROP TABLE IF EXISTS ITEM_DIMENSION ");
        db.execSQL("DROP TABLE IF EXISTS PAGE_DESCRIPTION ");
        db.execSQL("DROP TABLE IF EXISTS DESCRIPTION_TABLE ");
        db.execSQL("DROP TABLE IF EXISTS MEDIA ");
        db.execSQL("DROP TABLE IF EXISTS BRANCH ");
        db.execSQL("DROP TABLE IF EXISTS SOFTWARE ");
        db.execSQL("DROP TABLE IF EXISTS SLIDER ");
        db.execSQL("DROP TABLE IF EXISTS NOTIFICATION ");
        db.execSQL("DROP TABLE IF EXISTS MY_ITEM_LIKE ");
        db.execSQL("DROP TABLE IF EXISTS MY_ORDER ");
        db.execSQL("DROP TABLE IF EXISTS MY_ORDER_DETAIL ");
        db.execSQL("DROP TABLE IF EXISTS FEATURE_ORDER_DETAIL ");
        // Recreates the fourteen tables empty after the drops.
        onCreate(db);
    }
}
