/*
 * Lists every launcher activity on the device as a checkbox row and stores the choices in a
 * preferences file named by pref_key. The key selects one of three modes: PREFKEY_EXCLUDE has
 * landscape and portrait boxes stored as an int per package, while PREFKEY_MEDIA and
 * PREFKEY_EXCLUDE_BK have one box stored as a boolean per package. onCreate picks the mode from
 * the PREF_KEY extra. onResume sets the title and help text and calls llupdate, which sorts the
 * apps and has llcreate add one row for each. Every click calls prefEdit, which rewrites the whole
 * preferences file from the current state of all rows.
 */
package com.jp.ssipa.cosmoctl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class SettingExcludeForeActivity extends Activity {
    /**
     * Holds the rows; it is assigned in llupdate, so it stays null until the first onResume, which
     * is why prefEdit checks it.
     */
    LinearLayout layout;
    static boolean sync_auto_enable_check = false;
    /**
     * This field is static, so a launch without a PREF_KEY extra keeps the key from the previous
     * launch instead of going back to PREFKEY_EXCLUDE.
     */
    static String pref_key = cosmoctlCommon.PREFKEY_EXCLUDE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        cosmoctlCommon.debugLog("onCreate start");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclude_fore_setting);
        Intent i = getIntent();
        if (i != null && i.getStringExtra("PREF_KEY") != null) {
            pref_key = i.getStringExtra("PREF_KEY");
        }
        cosmoctlCommon.debugLog("onCreate end");
    }

    @Override
    protected void onResume() {
        super.onResume();
        cosmoctlCommon.debugLog("onResume start");
        TextView txtv_exclude_fore_check1 = (TextView) findViewById(R.id.exclude_fore_check1);
        if (pref_key.equals(cosmoctlCommon.PREFKEY_EXCLUDE)) {
            setTitle(R.string.action_exclude_fore_settings);
            txtv_exclude_fore_check1.setText(R.string.exclude_fore_settings_text_help);
        }
        // The media and background modes blank the second help line and show the checkbox title in
        // the third.
        if (pref_key.equals(cosmoctlCommon.PREFKEY_MEDIA)) {
            setTitle(R.string.action_media_settings);
            txtv_exclude_fore_check1.setText(R.string.media_settings_text_help);
            ((TextView) findViewById(R.id.exclude_check_help2)).setText("");
            ((TextView) findViewById(R.id.exclude_check_help3)).setText(R.string.Check_box_title);
        }
        if (pref_key.equals(cosmoctlCommon.PREFKEY_EXCLUDE_BK)) {
            setTitle(R.string.action_exclude_bk_settings);
            txtv_exclude_fore_check1.setText(R.string.exclude_bk_settings_text_help);
            ((TextView) findViewById(R.id.exclude_check_help2)).setText("");
            ((TextView) findViewById(R.id.exclude_check_help3)).setText(R.string.Check_box_title);
        }
        // Rows are rebuilt on every resume, so apps installed or removed while the screen was away
        // appear or disappear.
        llupdate();
        cosmoctlCommon.debugLog("onResume end");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void llupdate() {
        cosmoctlCommon.debugLog("llupdate start");
        PackageManager pm = getPackageManager();
        layout = (LinearLayout) findViewById(R.id.exclude_fore_row);
        // Cleared first because llcreate only appends rows.
        layout.removeAllViews();
        // Entries are "label,package,activity", sorted by label
        TreeSet<String> treeSet = new TreeSet<>();
        for (ResolveInfo info : getLauncheableActivityList(pm)) {
            String packageName = info.activityInfo.applicationInfo.packageName;
            String name = info.activityInfo.name;
            StringBuilder sb = new StringBuilder();
            CharSequence label = info.activityInfo.applicationInfo.loadLabel(pm);
            sb.append(label);
            sb.append(",");
            sb.append(packageName);
            sb.append(",");
            sb.append(name);
            // The label is the application's, not the activity's, so several launcher activities
            // of one app give rows with the same label and package, told apart only by activity
            // name; identical strings collapse into one entry in the set.
            treeSet.add(sb.toString());
        }
        cosmoctlCommon.debugLog("llupdate Create");
        Iterator<String> it = treeSet.iterator();
        while (it.hasNext()) {
            llcreate(it.next());
        }
    }

    /**
     * Builds and appends one row for an entry made by llupdate. The checkbox text is set to the
     * package name, and prefEdit later reads the package back from that text to use as the
     * preferences key.
     */
    public void llcreate(String strAi) {
        PackageManager pm = getPackageManager();
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout row = null;
        // The row layout depends on the mode: two boxes for PREFKEY_EXCLUDE and one box for the
        // other two modes.
        if (pref_key.equals(cosmoctlCommon.PREFKEY_EXCLUDE)) {
            row = (LinearLayout) inflater.inflate(R.layout.activity_exclude_row, null);
        }
        if (pref_key.equals(cosmoctlCommon.PREFKEY_MEDIA) || pref_key.equals(cosmoctlCommon.PREFKEY_EXCLUDE_BK)) {
            row = (LinearLayout) inflater.inflate(R.layout.activity_media_row, null);
        }
        // Splits at the last two commas, as a label may hold commas and package and activity
        // names hold none: "Clock,p.q,p.q.Main" gives label Clock, package p.q and activity
        // p.q.Main.
        int Sp1 = strAi.lastIndexOf(",", strAi.lastIndexOf(",") - 1);
        int Sp3 = strAi.indexOf(",", Sp1 + 1);
        String strlabel = strAi.substring(0, Sp1);
        String packagename = strAi.substring(Sp1 + 1, Sp3);
        String actname = strAi.substring(Sp3 + 1, strAi.length());
        ComponentName cName = new ComponentName(packagename, actname);
        Drawable drawableIc = null;
        // A failed lookup is only logged, and the row is shown without an icon being set.
        try {
            drawableIc = pm.getActivityIcon(cName);
        } catch (PackageManager.NameNotFoundException e) {
            cosmoctlCommon.debugLog(cosmoctlCommon.stacktraceToString(e));
        }
        if (drawableIc != null) {
            ((ImageView) row.findViewById(R.id.exclude_icon)).setImageDrawable(drawableIc);
        }
        SharedPreferences pref = getSharedPreferences(pref_key, MODE_PRIVATE);
        // A stored 0 checks the landscape box, 1 checks the portrait box, and a missing key (read
        // as -1) leaves both unchecked.
        if (pref_key.equals(cosmoctlCommon.PREFKEY_EXCLUDE)) {
            ((TextView) row.findViewById(R.id.exclude_text_id)).setText(strlabel);
            ((CheckBox) row.findViewById(R.id.exclude_check_land)).setChecked(pref.getInt(packagename, -1) == 0);
            ((CheckBox) row.findViewById(R.id.exclude_check_land)).setText(packagename);
            ((CheckBox) row.findViewById(R.id.exclude_check_land)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked box's value is passed so that prefEdit knows which box to keep
                    // when both end up checked.
                    SettingExcludeForeActivity.this.prefEdit(0);
                }
            });
            ((CheckBox) row.findViewById(R.id.exclude_check_port)).setChecked(pref.getInt(packagename, -1) == 1);
            ((CheckBox) row.findViewById(R.id.exclude_check_port)).setText(packagename);
            ((CheckBox) row.findViewById(R.id.exclude_check_port)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingExcludeForeActivity.this.prefEdit(1);
                }
            });
        }
        if (pref_key.equals(cosmoctlCommon.PREFKEY_MEDIA) || pref_key.equals(cosmoctlCommon.PREFKEY_EXCLUDE_BK)) {
            ((TextView) row.findViewById(R.id.exclude_text_id)).setText(strlabel);
            ((CheckBox) row.findViewById(R.id.exclude_check)).setChecked(pref.getBoolean(packagename, false));
            ((CheckBox) row.findViewById(R.id.exclude_check)).setText(packagename);
            ((CheckBox) row.findViewById(R.id.exclude_check)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingExcludeForeActivity.this.prefEdit(0);
                }
            });
        }
        layout.addView(row);
    }

    public List<ResolveInfo> getLauncheableActivityList(PackageManager pm) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // With flags 0, this returns every activity that matches MAIN with the LAUNCHER category,
        // whichever app it belongs to.
        return pm.queryIntentActivities(intent, 0);
    }

    /**
     * Rebuilds the pref_key file from scratch: all stored keys are removed and committed, then
     * only checked boxes are written back, so an unticked box leaves no key for its package.
     * default_val is 0 or 1 for the landscape or portrait box just clicked; the media and
     * background modes ignore it.
     */
    public void prefEdit(int default_val) {
        SharedPreferences pref = getSharedPreferences(pref_key, MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        Map<String, ?> allData = pref.getAll();
        if (allData.size() > 0) {
            for (String key : allData.keySet()) {
                edit.remove(key);
            }
            edit.commit();
        }
        if (layout != null) {
            // Each row is read by index, and the package name used as the key comes from the
            // checkbox text set in llcreate.
            for (int i = 0; i < layout.getChildCount(); i++) {
                CheckBox ckb_exclude_check_land = null;
                CheckBox ckb_exclude_check_port = null;
                CheckBox ckb_exclude_check = null;
                if (pref_key.equals(cosmoctlCommon.PREFKEY_EXCLUDE)) {
                    View btn_row = layout.getChildAt(i);
                    ckb_exclude_check_land = (CheckBox) btn_row.findViewById(R.id.exclude_check_land);
                    ckb_exclude_check_port = (CheckBox) btn_row.findViewById(R.id.exclude_check_port);
                }
                if (pref_key.equals(cosmoctlCommon.PREFKEY_MEDIA) || pref_key.equals(cosmoctlCommon.PREFKEY_EXCLUDE_BK)) {
                    ckb_exclude_check = (CheckBox) layout.getChildAt(i).findViewById(R.id.exclude_check);
                }
                if (pref_key.equals(cosmoctlCommon.PREFKEY_EXCLUDE)) {
                    // Only one orientation per app; the box just clicked wins
                    if (ckb_exclude_check_land.isChecked() && ckb_exclude_check_port.isChecked()) {
                        // For example, with landscape already on, clicking portrait calls
                        // prefEdit(1): the package is stored as 1 and the landscape box is
                        // unchecked.
                        edit.putInt(ckb_exclude_check_land.getText().toString(), default_val);
                        if (default_val == 0) {
                            ckb_exclude_check_port.setChecked(false);
                        } else {
                            ckb_exclude_check_land.setChecked(false);
                        }
                    } else {
                        // When at most one box is on, its value is stored directly; when neither
                        // is on, nothing is written and the package reads back as -1.
                        if (ckb_exclude_check_land.isChecked()) {
                            edit.putInt(ckb_exclude_check_land.getText().toString(), 0);
                        }
                        if (ckb_exclude_check_port.isChecked()) {
                            edit.putInt(ckb_exclude_check_port.getText().toString(), 1);
                        }
                    }
                }
                if (pref_key.equals(cosmoctlCommon.PREFKEY_MEDIA) || pref_key.equals(cosmoctlCommon.PREFKEY_EXCLUDE_BK)) {
                    if (ckb_exclude_check.isChecked()) {
                        edit.putBoolean(ckb_exclude_check.getText().toString(), true);
                    }
                }
            }
        }
        // Commits the rewritten entries in one step, after the earlier commit of the removals.
        edit.commit();
    }
}
