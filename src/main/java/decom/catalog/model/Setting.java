/*
 * Serializable app-wide appearance and behaviour settings. Every color field except
 * ColorCombination starts from a Constants default, so a fresh instance already has usable toast,
 * action bar, menu, text, ripple, icon and status bar colors. Layout, slider, order limit, sync,
 * payment and feature switches sit alongside as ints, floats and a double.
 */
package decom.catalog.model;

import decom.catalog.util.Constants;

import java.io.Serializable;

public class Setting implements Serializable {
    public String RecordID;
    public String ToastBackColor = Constants.BackColor;
    public String ToastTextColor = Constants.TextColor;
    public String ActionBarBackColor = Constants.BackColor;
    public String ActionBarForeColor = Constants.TextColor;
    public String MainBackgroundColor = Constants.MainBackColor;
    public String SlideMenuColor = Constants.MainBackColor;
    public String SlideMenuTextColor = Constants.TextColor;
    public String BaseTextColor = Constants.TextColor;
    public String RippleColor = Constants.RippleColor;
    public String ColorCombination;
    public String IconBackColor = Constants.TextColor;
    public String StatusBarColor = Constants.BackColor;

    /**
     * Holds the enum constant's name as a string, so the default here is "Horizontal".
     */
    public String HomeRowOrientation = Constants.Orientation.Horizontal.name();
    public String HomeActionBarText = "";
    public int HomeColumnNumber = 1;

    public String SliderType = "";
    public int SliderDuration = 5;
    public int Applyed = 1;
    public int Exhibition = 0;
    public int Theme = 0;
    public int ActionBarState = 0;// visible Always 2
    public int ActionBarTheme;
    public int ChangeLogoColor = 0;
    public float SliderHeight = .5f;
    public float LauncherRadius = 0f;
    /**
     * MaxOrderAmount, MaxOrderCount, HasFeature and ActionBarTheme have no initializer, so they
     * start at zero.
     */
    public double MaxOrderAmount;
    public int MaxOrderCount;
    public int Sync = 0; // synced => 1 else zero
    public int HasFeature;
    public int OnlinePayment = 0;
}
