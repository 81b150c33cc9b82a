/*
 * Reads, adds and clears rows of the SETTING table through the inherited query helpers, with
 * tableName fixed to "SETTING" by the constructor. getSetting copies the first row whose Applyed
 * column equals Constants.Applied into a Setting. insertSetting writes one Setting as a new row,
 * and deleteSettings removes every row. Nothing here changes a row in place, so replacing the
 * settings means calling deleteSettings and then insertSetting. Failures in insert and delete are
 * swallowed silently.
 */
package decom.catalog.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import decom.catalog.model.Setting;
import decom.catalog.util.Constants;

public class TransactionSetting extends BaseTransaction
{
    public TransactionSetting(Context context)
    {
        // Sets the table name that every query below reads through tableName.
        super(context, "SETTING");
    }

    public Setting getSetting()
    {
        // Created before the query so the caller always gets a non-null object; when no applied
        // row exists, every field keeps the default that Setting gives it.
        Setting setting = new Setting();
        // Constants.Applied is concatenated into the SQL rather than bound. If several rows match,
        // only the first one the cursor returns is read.
        String sql = "SELECT * FROM " + tableName + " WHERE Applyed = " + Constants.Applied;
        Cursor c = rawQuery(sql, null);
        // moveToFirst returns false on an empty result, which skips the copy and leaves the
        // defaults in place.
        if (c != null && c.moveToFirst())
        {
            // Each column is looked up by name, so every name used here must exist in SETTING;
            // otherwise getColumnIndex yields -1 and the getter fails for that column.
            setting.RecordID = c.getString(c.getColumnIndex("RecordID"));
            setting.ToastBackColor = c.getString(c.getColumnIndex("ToastBackColor"));
            setting.ToastTextColor = c.getString(c.getColumnIndex("ToastTextColor"));
            setting.ActionBarBackColor = c.getString(c.getColumnIndex("ActionBarBackColor"));
            setting.ActionBarForeColor = c.getString(c.getColumnIndex("ActionBarForeColor"));
            setting.MainBackgroundColor = c.getString(c.getColumnIndex("MainBackgroundColor"));
            setting.HomeActionBarText = c.getString(c.getColumnIndex("HomeActionBarText"));
            // Numeric columns use the getter matching the Setting field's type: int here, float
            // for SliderHeight and LauncherRadius, double for MaxOrderAmount.
            setting.HomeColumnNumber = c.getInt(c.getColumnIndex("HomeColumnNumber"));
            setting.HomeRowOrientation = c.getString(c.getColumnIndex("HomeRowOrientation"));
            setting.SliderType = c.getString(c.getColumnIndex("SliderType"));
            setting.SliderDuration = c.getInt(c.getColumnIndex("SliderDuration"));
            setting.IconBackColor = c.getString(c.getColumnIndex("IconBackColor"));
            setting.Exhibition = c.getInt(c.getColumnIndex("Exhibition"));
            setting.BaseTextColor = c.getString(c.getColumnIndex("BaseTextColor"));
            setting.Theme = c.getInt(c.getColumnIndex("Theme"));
            setting.RippleColor = c.getString(c.getColumnIndex("RippleColor"));
            setting.SlideMenuColor = c.getString(c.getColumnIndex("SlideMenuColor"));
            setting.SlideMenuTextColor = c.getString(c.getColumnIndex("SlideMenuTextColor"));
            setting.StatusBarColor = c.getString(c.getColumnIndex("StatusBarColor"));
            setting.ActionBarState = c.getInt(c.getColumnIndex("ActionBarState"));
            setting.ChangeLogoColor = c.getInt(c.getColumnIndex("ChangeLogoColor"));
            setting.SliderHeight = c.getFloat(c.getColumnIndex("SliderHeight"));
            setting.LauncherRadius = c.getFloat(c.getColumnIndex("LauncherRadius"));
            setting.ColorCombination = c.getString(c.getColumnIndex("ColorCombination"));
            setting.ActionBarTheme = c.getInt(c.getColumnIndex("ActionBarTheme"));
            setting.HasFeature = c.getInt(c.getColumnIndex("HasFeature"));
            setting.MaxOrderAmount = c.getDouble(c.getColumnIndex("MaxOrderAmount"));
            setting.MaxOrderCount = c.getInt(c.getColumnIndex("MaxOrderCount"));
            setting.Sync = c.getInt(c.getColumnIndex("Sync"));
        }
        // Closes the cursor whether or not a row was found, so the early check on a null cursor is
        // repeated here.
        if (c != null && !c.isClosed()) c.close();
        return setting;
    }

    /**
     * Writes a new row without checking for an existing RecordID; any duplicate handling is left
     * to the table's constraints.
     */
    public void insertSetting(Setting item)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("RecordID", item.RecordID);
            values.put("ToastBackColor", item.ToastBackColor);
            values.put("ToastTextColor", item.ToastTextColor);
            values.put("ActionBarBackColor", item.ActionBarBackColor);
            values.put("ActionBarForeColor", item.ActionBarForeColor);
            values.put("MainBackgroundColor", item.MainBackgroundColor);
            values.put("HomeActionBarText", item.HomeActionBarText);
            values.put("HomeColumnNumber", item.HomeColumnNumber);
            values.put("SliderType", item.SliderType);
            values.put("SliderDuration", item.SliderDuration);
            values.put("HomeRowOrientation", item.HomeRowOrientation);
            values.put("IconBackColor", item.IconBackColor);
            // Applyed is stored but never read back by getSetting. It only controls visibility:
            // getSetting finds a row only when this value equals Constants.Applied.
            values.put("Applyed", item.Applyed);
            values.put("Exhibition", item.Exhibition);
            values.put("BaseTextColor", item.BaseTextColor);
            values.put("Theme", item.Theme);
            values.put("RippleColor", item.RippleColor);
            values.put("SlideMenuColor", item.SlideMenuColor);
            values.put("SlideMenuTextColor", item.SlideMenuTextColor);
            values.put("StatusBarColor", item.StatusBarColor);
            values.put("ActionBarState", item.ActionBarState);
            values.put("ChangeLogoColor", item.ChangeLogoColor);
            values.put("SliderHeight", item.SliderHeight);
            values.put("LauncherRadius", item.LauncherRadius);
            values.put("ColorCombination", item.ColorCombination);
            values.put("ActionBarTheme", item.ActionBarTheme);
            values.put("HasFeature", item.HasFeature);
            values.put("MaxOrderAmount", item.MaxOrderAmount);
            values.put("MaxOrderCount", item.MaxOrderCount);
            values.put("Sync", item.Sync);
            // Passes null as the null-column hack because values always carries columns; any
            // exception is caught below, so the caller cannot tell whether the row was written.
            insert(tableName, null, values);
        }
        catch (Exception e)
        {
        }
    }

    public void deleteSettings()
    {
        try
        {
            // A null where clause deletes every row in SETTING; errors are swallowed like those of
            // insertSetting.
            delete(tableName, null);
        }
        catch (Exception e)
        {
        }
    }

}
