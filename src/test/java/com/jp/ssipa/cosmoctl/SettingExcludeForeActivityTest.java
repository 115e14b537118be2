/*
 * Tests the app list that SettingExcludeForeActivity builds from launcher apps, with the
 * preferences file named by the PREF_KEY extra. Before each test two launcher apps are registered,
 * and the activity shows one row for each. Ticking a row writes to that file under the app's
 * package name. For PREFKEY_EXCLUDE_V2 each row has a landscape and a portrait box that store 0 or
 * 1, exclude each other and remove the key when unticked. The other lists use one box that stores
 * a boolean.
 */
package com.jp.ssipa.cosmoctl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingExcludeForeActivityTest {

    final Application app = RuntimeEnvironment.getApplication();

    /** Adds a launcher app to the package manager, as an installed app would be. */
    static void addLauncherApp(String label, String packageName) {
        // Each call adds one more resolve entry to the launcher query, so the apps of a test
        // accumulate.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.packageName = packageName;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // The label is set as nonLocalizedLabel, so loading the label needs no resources.
        info.activityInfo.applicationInfo.nonLocalizedLabel = label;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, info);
    }

    @Before
    public void twoApps() {
        // Clock is added before Atlas, so the test finding Atlas first shows that the list is not
        // in the order the apps were added.
        addLauncherApp("Clock", "com.example.clock");
        addLauncherApp("Atlas", "com.example.atlas");
    }

    SettingExcludeForeActivity open(String prefKey) {
        // No component is set here; buildActivity supplies it.
        Intent intent = new Intent().putExtra("PREF_KEY", prefKey);
        return Robolectric.buildActivity(SettingExcludeForeActivity.class, intent).setup().get();
    }

    View row(SettingExcludeForeActivity a, String label) {
        LinearLayout rows = a.findViewById(R.id.exclude_fore_row);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows are matched on their label text; the first matching row wins, and a missing
            // label fails the test.
            if (label.equals(((TextView) rows.getChildAt(i).findViewById(R.id.exclude_text_id)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(label + " not listed");
    }

    @Test
    public void job11_fixedOrientationListStoresOneTickPerApp() {
        SettingExcludeForeActivity a = open("PREFKEY_EXCLUDE_V2");
        assertEquals(a.getString(R.string.action_exclude_fore_settings), a.getTitle().toString());
        LinearLayout rows = a.findViewById(R.id.exclude_fore_row);
        assertEquals("Atlas", ((TextView) rows.getChildAt(0).findViewById(R.id.exclude_text_id)).getText().toString());
        SharedPreferences pref = app.getSharedPreferences("PREFKEY_EXCLUDE_V2", 0);

        View clock = row(a, "Clock");
        clock.findViewById(R.id.exclude_check_land).performClick();
        // Landscape is stored as 0, and only for the clicked app; the other app gets no key.
        assertEquals(0, pref.getInt("com.example.clock", -1));
        assertFalse(pref.contains("com.example.atlas"));

        clock.findViewById(R.id.exclude_check_port).performClick();
        // Portrait overwrites the value with 1 and unticks landscape.
        assertEquals(1, pref.getInt("com.example.clock", -1));
        assertFalse(((CheckBox) clock.findViewById(R.id.exclude_check_land)).isChecked());

        clock.findViewById(R.id.exclude_check_port).performClick();
        // Clicking the ticked box a second time removes the key instead of storing a value.
        assertFalse(pref.contains("com.example.clock"));
    }

    @Test
    public void job11_mediaAndKeyboardListsStoreTicks() {
        // Written before opening, so the row shows the stored tick on creation.
        app.getSharedPreferences("PREFKEY_EXCLUDE_BK", 0).edit().putBoolean("com.example.atlas", true).commit();
        SettingExcludeForeActivity a = open("PREFKEY_EXCLUDE_BK");
        assertEquals(a.getString(R.string.action_exclude_bk_settings), a.getTitle().toString());
        assertTrue(((CheckBox) row(a, "Atlas").findViewById(R.id.exclude_check)).isChecked());

        // The same activity class, reopened on another file, shows a different help text.
        a = open("PREFKEY_MEDIA_VOLUME");
        assertEquals(a.getString(R.string.Check_box_title), ((TextView) a.findViewById(R.id.exclude_check_help3)).getText().toString());
        row(a, "Clock").findViewById(R.id.exclude_check).performClick();
        assertTrue(app.getSharedPreferences("PREFKEY_MEDIA_VOLUME", 0).getBoolean("com.example.clock", false));
    }

    /** A label holding a comma is listed whole, and the package stays the key. */
    @Test
    public void job11_labelWithCommaKeepsPackageKey() {
        // Added on top of the two apps registered before the test, so three rows are listed.
        addLauncherApp("Maps, Guide", "com.example.maps");
        SettingExcludeForeActivity a = open("PREFKEY_EXCLUDE_BK");
        row(a, "Maps, Guide").findViewById(R.id.exclude_check).performClick();
        assertTrue(app.getSharedPreferences("PREFKEY_EXCLUDE_BK", 0).getBoolean("com.example.maps", false));
    }
}
