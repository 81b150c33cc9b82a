/*
 * Tests Constants.getTabCount, which chooses an ItemTab for an item id from its images, media and
 * item dimensions. setUp opens the company and language databases into ActivityLauncher's static
 * fields, sets a fa CurrentLanguage and Constants.Applied, and creates the three transaction
 * objects. Each test stores rows through those objects and checks the tab kind for several item
 * ids. The shared Setting and the CurrentLanguage flags are switched on partway through a test to
 * change later results, and tearDown clears the static fields.
 */
package decom.catalog.util;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.AccountGroup;
import decom.catalog.model.Image;
import decom.catalog.model.ItemDimension;
import decom.catalog.model.Language;
import decom.catalog.model.Media;
import decom.catalog.model.Permission;
import decom.catalog.model.Setting;
import decom.catalog.transaction.DatabaseHelperCompany;
import decom.catalog.transaction.DatabaseOpenHelperLanguage;
import decom.catalog.transaction.TransactionAccountGroup;
import decom.catalog.transaction.TransactionImage;
import decom.catalog.transaction.TransactionItemDimension;
import decom.catalog.transaction.TransactionMedia;
import decom.catalog.transaction.TransactionPermission;

import static org.junit.Assert.assertEquals;

/**
 * getTabCount against the company and language databases, opened as ActivityLauncher opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class TabCountTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same Setting goes into every getTabCount call, so setting HasFeature partway through a
     * test changes every later result.
     */
    private final Setting setting = new Setting();
    private TransactionImage dbImage;
    private TransactionItemDimension dbDimen;
    private TransactionMedia dbMedia;

    @Before
    public void setUp() {
        String dir = context.getFilesDir().getAbsolutePath();
        ActivityLauncher.dbAgentCompany = new DatabaseHelperCompany(context, dir + "/DecomCompany.db3", 6).getWritableDatabase();
        Constants.CurrentLanguage = new Language();
        Constants.CurrentLanguage.LanguageCode = "fa";
        ActivityLauncher.dbAgentLanguage = new DatabaseOpenHelperLanguage(context, dir + "/DecomCatalogfa.db3", 6).getWritableDatabase();
        // Set to 1, the same value that addDimension gives each row's Applyed.
        Constants.Applied = 1;
        dbImage = new TransactionImage(context);
        dbDimen = new TransactionItemDimension(context);
        dbMedia = new TransactionMedia(context);
    }

    @After
    public void tearDown() {
        ActivityLauncher.dbAgentCompany = null;
        ActivityLauncher.dbAgentLanguage = null;
        Constants.CurrentLanguage = null;
    }

    private Constants.ItemTab tabs(String itemID) {
        return Constants.getTabCount(context, setting, itemID, dbImage, dbDimen, dbMedia);
    }

    private void addImage(String recordID, String itemID) {
        Image image = new Image();
        image.RecordID = recordID;
        image.ItemID = itemID;
        image.ImageName = recordID;
        image.Type = Constants.ImageType.Image.name();
        // The files directory is passed for both folder arguments; the test writes no image file,
        // only the row.
        dbImage.updateTable(Collections.singletonList(image), context.getFilesDir(), context.getFilesDir());
    }

    private void addDimension(String itemID, String type) {
        ItemDimension dimension = new ItemDimension();
        // The RecordID is the item id joined with the type, so one item can hold one dimension of
        // each type without the rows clashing.
        dimension.RecordID = itemID + type;
        dimension.ItemID = itemID;
        dimension.Type = type;
        dimension.Applyed = 1;
        dbDimen.updateTable(Collections.singletonList(dimension));
    }

    @Test
    public void countsImagesMediaDescriptionsAndFeatures() {
        addImage("img1", "withImage");
        Media media = new Media();
        media.RecordID = "media1";
        media.ItemID = "withMedia";
        dbMedia.updateTable(Collections.singletonList(media));
        // withText gets a Text and a Gallery dimension and is expected to give OneTab, so the
        // Gallery row adds no second tab.
        addDimension("withText", "Text");
        addDimension("withText", Constants.ItemType.Gallery.name());
        // withAll has both an image and a Text dimension, which must give MultiTab.
        addImage("img2", "withAll");
        addDimension("withAll", "Text");

        assertEquals(Constants.ItemTab.None, tabs("empty"));
        assertEquals(Constants.ItemTab.OnlyImage, tabs("withImage"));
        assertEquals(Constants.ItemTab.OnlyMedia, tabs("withMedia"));
        assertEquals(Constants.ItemTab.OneTab, tabs("withText"));
        assertEquals(Constants.ItemTab.MultiTab, tabs("withAll"));

        // Features need both the setting and the language.
        setting.HasFeature = 1;
        assertEquals(Constants.ItemTab.None, tabs("empty"));
        Constants.CurrentLanguage.Feature = 1;
        // Once both flags are on, a feature tab alone gives OnlyFeature, and added to an image it
        // turns withImage into MultiTab.
        assertEquals(Constants.ItemTab.OnlyFeature, tabs("empty"));
        assertEquals(Constants.ItemTab.MultiTab, tabs("withImage"));
    }

    @Test
    public void imagesDeniedToTheGuestGroupDoNotCount() {
        AccountGroup guest = new AccountGroup();
        // The permission row below names this guest group and the image img1 as its item, with
        // Type IMAGE.
        guest.RecordID = Constants.DecomEncrypt("1");
        guest.Type = "Guest";
        new TransactionAccountGroup(context).updateTable(Collections.singletonList(guest));
        Permission permission = new Permission();
        permission.RecordID = "p1";
        permission.AccountGroupID = guest.RecordID;
        permission.ItemID = "img1";
        permission.Type = Constants.PermissionType.IMAGE.name();
        new TransactionPermission(context).updateTable(Collections.singletonList(permission));
        // The image is stored under the same RecordID, img1, that the permission names.
        addImage("img1", "withImage");

        // The permission rows apply only while the language has the Permission module.
        assertEquals(Constants.ItemTab.OnlyImage, tabs("withImage"));
        Constants.CurrentLanguage.Permission = 1;
        // With Permission on, the only image of withImage is denied to the guest group, so nothing
        // is left to show and the result is None.
        assertEquals(Constants.ItemTab.None, tabs("withImage"));
    }
}
