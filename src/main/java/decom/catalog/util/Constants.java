package decom.catalog.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import decom.catalog.R;
import decom.catalog.model.Account;
import decom.catalog.model.Language;
import decom.catalog.model.Setting;
import decom.catalog.transaction.TransactionAccountGroup;
import decom.catalog.transaction.TransactionImage;
import decom.catalog.transaction.TransactionItemDimension;
import decom.catalog.transaction.TransactionMedia;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * State shared by the whole app (current language, user, folders, fonts, default colours) and
 * the helpers every screen uses. ActivityLauncher.onCreate fills the fields.
 */
public class Constants {

    /**
     * Address of the central service that lists the company's languages and servers. A setting:
     * the start or a test points it at its own server.
     */
    public static String DecomURL = "http://127.0.0.1:8080/Decom/getUrlAddressFromDecom";
    public static final int PendingIntentID = 1001;

    public static int Applied;
    public static String CompanyID;
    public static Language CurrentLanguage;
    public static Account CurrentUser;
    public static String BackColor, TextColor, MainBackColor, RippleColor;
    public static String ImageDir, IconDir, FileDir;
    public static String Image_URL, Icon_URL;
    public static Typeface FontTitleFA, FontDescFA, FontTitleEN, FontDescEN;
    public static int actionBarTheme;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "DecomCatalog".getBytes(UTF8);
    private static final String GuestAccountGroup = "Guest";
    private static final String LanguageMarkFA = "#*#*FA";
    private static final String LanguageMarkEN = "#*#*EN";

    public enum BooleanType {True}

    public enum ColorCombination {Gradient, Stroke}

    public enum DataType {Int}

    public enum DecomModule {Branch, Club, Comment, Notification, Order, Permission, SoftWare}

    public enum DescriptionType {Table, Image, Text}

    public enum DimensionType {TAB}

    public enum FeatureTypes {BOOLEAN, COLOR, DOUBLE, IMAGE, INT, TEXT}

    public enum FontType {TITLE, DESCRIPTION}

    public enum ImageFormat {JPEG, JPG, PNG}

    public enum ImageType {
        ActiveImage, BackgroundImage, DefaultImageLarge, DefaultImageSmall, Icon, IconLike, IconLogo,
        IconNotLike, IconOrder, IconRefresh, Image, SlideImage, SplashImage
    }

    /**
     * What an item shows when opened: nothing, a single page, or several tabs (MultiTab).
     */
    public enum ItemTab {None, OnlyImage, OnlyMedia, OnlyFeature, OneTab, MultiTab}

    public enum ItemTheme {Album, Default, Slider}

    public enum ItemType {Gallery, Media, Feature}

    public enum LanguageDirection {LTR, RTL}

    public enum LauncherType {Branch, Comment, Exit, Invoice, MyOrder, Promotion, Score, Share, Software, Sync}

    public enum LauncherViewType {GroupList, ItemList}

    public enum MediaType {Movie, Sound}

    public enum OrderStatus {NotConfirm, Cancel, Suspend}

    public enum Orientation {Horizontal}

    public enum PermissionType {
        BRANCH, IMAGE, ITEM, ITEM_DIMENSION, ITEM_GROUP, LAUNCHER_ITEM, Like, MEDIA, Order, Price, SOFTWARE, SaveImage
    }

    /**
     * The order is that of FragmentPromotionDetail.RowType: AdapterScore compares the ordinals.
     */
    public enum RowType {Score, Branch, Payment, Family, ConditionText}

    public enum TextDirection {TopLeft_To_BottomRight, TopRight_To_BottomLeft}

    public enum TextPosition {Bottom}

    /**
     * The encoding of the values exchanged with the company's web service: the UTF-8 bytes XORed
     * with KEY, in URL-safe Base64 without padding. The same text always gives the same result.
     */
    public static String DecomEncrypt(String text) {
        if (text == null)
            return null;
        return Base64.encodeToString(xor(text.getBytes(UTF8)), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static String DecomDecrypt(String text) {
        if (text == null)
            return null;
        return new String(xor(Base64.decode(text, Base64.URL_SAFE)), UTF8);
    }

    private static byte[] xor(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ KEY[i % KEY.length]);
        }
        return bytes;
    }

    /**
     * A null, empty or malformed colour gives the default back or text colour of the resources.
     */
    public static int parseColor(Resources res, String color, boolean isBackColor) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return res.getColor(isBackColor ? R.color.BackColor : R.color.TextColor);
        }
    }

    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int getOppositeColor(int color) {
        return Color.argb(Color.alpha(color), 255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
    }

    /**
     * Grouped, at most three decimals, always with Latin digits, ',' and '.' whatever the default
     * locale: 1234.5 gives "1,234.5", which stringToDouble reads back.
     */
    public static String doubleToString(double value) {
        return doubleToString(value, "#,###.###");
    }

    public static String doubleToString(double value, String pattern) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * Null or empty gives 0; grouping commas are dropped. Other text that is no number throws
     * NumberFormatException.
     */
    public static double stringToDouble(String value) {
        if (TextUtils.isEmpty(value))
            return 0;
        return Double.parseDouble(value.replace(",", "").trim());
    }

    /**
     * The signed-in user's group, else the guest group of the company database (null while that
     * database is not open).
     */
    public static String getAccountGroup(TransactionAccountGroup db) {
        if (CurrentUser != null)
            return CurrentUser.GroupID;
        return db.getRecordIdByType(GuestAccountGroup);
    }

    /**
     * Counts what the item has to show, with the permissions of the current account group: its
     * images, its media, its description dimensions (ItemDimension rows other than Gallery and
     * Media) and the feature table, when both the setting and the language enable features.
     */
    public static ItemTab getTabCount(Context ctx, Setting setting, String itemRecordID, TransactionImage dbImage,
                                      TransactionItemDimension dbDimen, TransactionMedia dbMedia) {
        TransactionAccountGroup dbAccountGroup = new TransactionAccountGroup(ctx);
        int imageCount = dbImage.getItemImageCount(itemRecordID, ImageType.Image.name(),
                dbImage.getPermissionsItemID(dbAccountGroup, PermissionType.IMAGE.name()));
        int mediaCount = dbMedia.getMediaCountBy(itemRecordID,
                dbMedia.getPermissionsItemID(dbAccountGroup, PermissionType.MEDIA.name()));
        int dimensionCount = dbDimen.getDimensionCount(itemRecordID,
                dbDimen.getPermissionsItemID(dbAccountGroup, PermissionType.ITEM_DIMENSION.name()));
        boolean hasFeature = setting.HasFeature == 1 && CurrentLanguage != null && CurrentLanguage.Feature == 1;

        int tabs = (imageCount > 0 ? 1 : 0) + (mediaCount > 0 ? 1 : 0) + dimensionCount + (hasFeature ? 1 : 0);
        if (tabs == 0)
            return ItemTab.None;
        if (tabs > 1)
            return ItemTab.MultiTab;
        if (imageCount > 0)
            return ItemTab.OnlyImage;
        if (mediaCount > 0)
            return ItemTab.OnlyMedia;
        if (hasFeature)
            return ItemTab.OnlyFeature;
        return ItemTab.OneTab;
    }

    /**
     * fontSize N ("2" to "5") picks R.dimen.textSizeN; anything else gives textSize4. In pixels.
     */
    public static float getTextSize(String fontSize, Resources res) {
        int[] sizes = {R.dimen.textSize2, R.dimen.textSize3, R.dimen.textSize4, R.dimen.textSize5};
        int size = R.dimen.textSize4;
        try {
            size = sizes[Integer.parseInt(fontSize.trim()) - 2];
        } catch (Exception e) {
        }
        return res.getDimension(size);
    }

    public static Typeface getTypeFaceFA(String fontType) {
        return TextUtils.equals(fontType, FontType.TITLE.name()) ? FontTitleFA : FontDescFA;
    }

    public static Typeface getTypeFaceEN(String fontType) {
        return TextUtils.equals(fontType, FontType.TITLE.name()) ? FontTitleEN : FontDescEN;
    }

    /**
     * Drops the trailing language mark ("#*#*FA" or "#*#*EN") that picks the font of a text.
     */
    public static String removeFA(String text) {
        if (text == null)
            return "";
        if (text.endsWith(LanguageMarkFA) || text.endsWith(LanguageMarkEN))
            return text.substring(0, text.length() - LanguageMarkFA.length());
        return text;
    }

    /**
     * Right to left unless the current language says otherwise; the default language is "fa".
     */
    public static boolean isDirectionRTL() {
        return CurrentLanguage == null || CurrentLanguage.Direction == null
                || TextUtils.equals(CurrentLanguage.Direction, LanguageDirection.RTL.name());
    }

    public static String getStringDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    /**
     * A three-colour gradient, left to right for "Horizontal", else top to bottom.
     */
    public static Drawable setGradientDrawable(Resources res, String color1, String color2, String color3,
                                               String orientation, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable(
                TextUtils.equals(orientation, Orientation.Horizontal.name())
                        ? GradientDrawable.Orientation.LEFT_RIGHT : GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{parseColor(res, color1, true), parseColor(res, color2, true), parseColor(res, color3, true)});
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    @SuppressWarnings("deprecation")
    public static void setGradientDrawableTabBar(View view, String color1, String color2, String color3, String orientation) {
        view.setBackgroundDrawable(setGradientDrawable(view.getResources(), color1, color2, color3, orientation, 0f));
    }

    public static void setText(CollapsingToolbarLayout layout, String title) {
        layout.setTitle(title);
        layout.setCollapsedTitleTypeface(FontTitleFA);
        layout.setExpandedTitleTypeface(FontTitleFA);
    }
}
