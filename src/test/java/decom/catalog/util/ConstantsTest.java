/*
 * Tests four static helpers of Constants: the reversible URL-safe text encoding, colour parsing
 * with resource fallbacks, number formatting under the Persian default locale, and choosing an
 * account group from the current user or else the stored guest group. Some tests change static
 * state: the default locale, Constants.CurrentUser and ActivityLauncher.dbAgentCompany. tearDown
 * puts each one back so the tests can run in any order.
 */
package decom.catalog.util;

import android.content.Context;
import android.content.res.Resources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import decom.catalog.R;
import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.Account;
import decom.catalog.model.AccountGroup;
import decom.catalog.transaction.DatabaseHelperCompany;
import decom.catalog.transaction.TransactionAccountGroup;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is captured when the test instance is created, before any test switches to the fa
     * locale, so tearDown can restore it.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(defaultLocale);
        Constants.CurrentUser = null;
        ActivityLauncher.dbAgentCompany = null;
    }

    @Test
    public void encodingIsTheSharedReversibleUrlSafeScheme() {
        // The value the replacement server computes for the company id "1001".
        assertEquals("dVVTXg", Constants.DecomEncrypt("1001"));
        // The cases cover an empty string, ASCII digits, Persian letters and digits with Arabic
        // punctuation, and characters special in URLs; each must round-trip, encode the same way
        // every time and stay within letters, digits, underscore and hyphen.
        for (String text : asList("", "1001", "سلام دنیا، کاتالوگ ۱۲۳", "a+b/c=d&e?f #*#*EN")) {
            String encoded = Constants.DecomEncrypt(text);
            assertEquals(text, Constants.DecomDecrypt(encoded));
            assertEquals(encoded, Constants.DecomEncrypt(text));
            assertTrue(encoded, encoded.matches("[A-Za-z0-9_-]*"));
        }
        // A null input gives null in both directions rather than an exception.
        assertNull(Constants.DecomEncrypt(null));
        assertNull(Constants.DecomDecrypt(null));
    }

    @Test
    public void parseColorFallsBackToTheResourceColours() {
        Resources res = context.getResources();
        // A valid #rrggbb string gets full alpha, 0xff in the top byte.
        assertEquals(0xffff9500, Constants.parseColor(res, "#ff9500", true));
        // Null, empty, too short and non-hex input all fall back to a resource colour: the flag
        // picks BackColor when true and TextColor when false.
        for (String bad : asList(null, "", "#0", "not a colour")) {
            assertEquals(res.getColor(R.color.BackColor), Constants.parseColor(res, bad, true));
            assertEquals(res.getColor(R.color.TextColor), Constants.parseColor(res, bad, false));
        }
    }

    @Test
    public void numbersReadBackInThePersianLocale() {
        Locale.setDefault(new Locale("fa"));
        // Even with fa as the default locale, the output uses comma grouping and a dot decimal,
        // and stringToDouble must read it back exactly for zero, an integer, a negative fraction
        // and a large value.
        assertEquals("1,234,567.891", Constants.doubleToString(1234567.891));
        assertEquals("12.5", Constants.doubleToString(12.5, "#,###.#"));
        for (double value : new double[]{0, 7, -1500.25, 1234567.891}) {
            assertEquals(value, Constants.stringToDouble(Constants.doubleToString(value)), 0);
        }
        // Null and empty input both read as zero.
        assertEquals(0, Constants.stringToDouble(null), 0);
        assertEquals(0, Constants.stringToDouble(""), 0);
    }

    @Test
    public void accountGroupIsTheUsersElseTheGuestGroup() {
        TransactionAccountGroup dbAccountGroup = new TransactionAccountGroup(context);
        // Before ActivityLauncher opens the company database.
        assertNull(Constants.getAccountGroup(dbAccountGroup));

        ActivityLauncher.dbAgentCompany = new DatabaseHelperCompany(context,
                context.getFilesDir().getAbsolutePath() + "/DecomCompany.db3", 6).getWritableDatabase();
        AccountGroup guest = new AccountGroup();
        guest.RecordID = Constants.DecomEncrypt("1");
        guest.Type = "Guest";
        AccountGroup customer = new AccountGroup();
        customer.RecordID = Constants.DecomEncrypt("2");
        customer.Type = "Customer";
        // Customer is stored before Guest, so returning the guest id depends on the Type of the
        // row, not on its position.
        dbAccountGroup.updateTable(asList(customer, guest));
        assertEquals(guest.RecordID, Constants.getAccountGroup(dbAccountGroup));

        // Once CurrentUser is set, its GroupID is returned instead of the guest group.
        Constants.CurrentUser = new Account();
        Constants.CurrentUser.GroupID = customer.RecordID;
        assertEquals(customer.RecordID, Constants.getAccountGroup(dbAccountGroup));
    }
}
