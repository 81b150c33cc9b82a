/*
 * Checks that TransactionPermission.updateTable, given rows whose RecordIDs are already stored,
 * replaces those rows instead of adding copies. The company database is opened into the static
 * ActivityLauncher.dbAgentCompany field, which the final query reads. The language database is
 * opened into its own static field, and tearDown clears both fields so later tests do not see
 * them.
 */
package decom.catalog.transaction;

import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.Permission;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TransactionPermissionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ActivityLauncher.dbAgentCompany = null;
        ActivityLauncher.dbAgentLanguage = null;
    }

    /**
     * Builds two rows, p1 and p2, with item ids itemp1 and itemp2 and the given Type, so two syncs
     * differ only in Type.
     */
    private List<Permission> permissions(String type) {
        List<Permission> list = new ArrayList<>();
        for (String id : new String[]{"p1", "p2"}) {
            Permission permission = new Permission();
            permission.RecordID = id;
            permission.AccountGroupID = "group";
            permission.ItemID = "item" + id;
            permission.Type = type;
            list.add(permission);
        }
        return list;
    }

    @Test
    public void aSecondSyncUpdatesTheRowsInsteadOfAddingThem() {
        String dir = context.getFilesDir().getAbsolutePath();
        ActivityLauncher.dbAgentCompany = new DatabaseHelperCompany(context, dir + "/DecomCompany.db3", 6).getWritableDatabase();
        // The language database, which has no PERMISSION table, is open too, as after a language is chosen.
        ActivityLauncher.dbAgentLanguage = new DatabaseOpenHelperLanguage(context, dir + "/DecomCatalogfa.db3", 6).getWritableDatabase();
        TransactionPermission dbPermission = new TransactionPermission(context);

        // The first sync stores IMAGE rows, and the second sends the same RecordIDs with MEDIA.
        dbPermission.updateTable(permissions("IMAGE"));
        dbPermission.updateTable(permissions("MEDIA"));

        // Grouping by RecordID gives one count per id; two groups, each with count 1, show that
        // every row was updated in place, where an insert would give a count of 2.
        Cursor cursor = ActivityLauncher.dbAgentCompany.rawQuery(
                "SELECT RecordID, COUNT(*), MAX(Type) FROM PERMISSION GROUP BY RecordID ORDER BY RecordID", null);
        assertEquals(2, cursor.getCount());
        while (cursor.moveToNext()) {
            assertEquals(1, cursor.getInt(1));
            assertEquals("MEDIA", cursor.getString(2));
        }
        cursor.close();
    }
}
