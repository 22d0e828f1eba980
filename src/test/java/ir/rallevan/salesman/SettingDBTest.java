/*
 * Checks that SettingDB falls back to defaults for blank or malformed values and stores digits as
 * ASCII, and checks how Numbers.PriceProgress groups digits.
 */
package ir.rallevan.salesman;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SettingDB;

@RunWith(RobolectricTestRunner.class)
public class SettingDBTest {

    @Test
    public void blankValuesFallBackAndDigitsAreStoredAsAscii() {
        Context context = RuntimeEnvironment.getApplication();
        SettingDB db = new SettingDB(context);
        db.SetSetting("api", " ");
        db.SetSetting("color", "#12");
        db.SetSetting("account", "۱۲۳");
        // A value of a single space is treated as blank and reads back as the default.
        assertEquals("https://salesapp.example/app/pakhsh/", db.GetSetting("api"));
        // "#12" reads back as the default color.
        assertEquals("#774c9e", db.GetSetting("color"));
        // A key that was never set reads back as the app name.
        assertEquals(context.getString(R.string.app_name), db.GetSetting("name"));
        assertEquals("123", db.GetSetting("account"));
    }

    @Test
    public void pricesAreGroupedWithTheirSignAndAZeroGroupIsOneGroup() {
        // The minus sign stays in front of the grouped Persian digits.
        assertEquals("-۱,۵۰۰", Numbers.PriceProgress(-1500, ",", 3));
        // A group size of 0 adds no separators, so the digits come out as one group.
        assertEquals("۱۲۳۴۵۶۷", Numbers.PriceProgress(1234567, ",", 0));
    }
}
