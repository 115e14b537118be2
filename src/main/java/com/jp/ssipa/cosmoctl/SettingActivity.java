/*
 * Shows and edits the app's sensor settings: the debug and no-check flags, shake brightness, shake
 * time and threshold, maximum lux and lux accuracy. onCreate loads each value from the
 * PREFKEY_SETTINGS preferences into static fields and wires a checkbox or seek bar to it. Every
 * change goes through set_SubSetting, which commits the value and then starts MyService with
 * status SET_SUB. seekBarCtl turns seek bar positions into stored values. Resume and pause are
 * also reported to MyService, and the static updateHandler writes live lux and G readings into the
 * two text views kept in static fields.
 */
package com.jp.ssipa.cosmoctl;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

public class SettingActivity extends Activity {
    /**
     * These fields are static, so their values outlive the activity instance; onCreate overwrites
     * each of them from preferences, so the initializers only hold until the first onCreate.
     */
    static boolean debug_check = false;
    static boolean nocheck_check = false;
    /**
     * Set in onCreate and read by updateHandler, which skips them while they are still null.
     */
    static TextView txtv_Get_G_realvalue;
    static TextView txtv_Get_Lux_realvalue;
    static boolean shake_bright_check = true;
    static int shake_time = cosmoctlCommon.SHAKE_TIME_DEF;
    static int shake_threshold = cosmoctlCommon.SHAKE_THRESHOLD_DEF;
    static int lux_max = cosmoctlCommon.LUX_MAX_DEF;
    static int lux_accuracy = cosmoctlCommon.LUX_ACCURACY_DEF;
    static boolean screen_multi = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        txtv_Get_Lux_realvalue = (TextView) findViewById(R.id.get_lux_realvalue);
        txtv_Get_G_realvalue = (TextView) findViewById(R.id.get_G_realvalue);
        SharedPreferences pref = getSharedPreferences(cosmoctlCommon.PREFKEY_SETTINGS, MODE_PRIVATE);
        nocheck_check = pref.getBoolean(cosmoctlCommon.NOCHECK_CHECK, false);
        debug_check = pref.getBoolean(cosmoctlCommon.DEBUG_CHECK, false);
        shake_bright_check = pref.getBoolean(cosmoctlCommon.SHAKE_BRIGHT_CHECK, false);
        shake_time = pref.getInt(cosmoctlCommon.SHAKE_TIME, cosmoctlCommon.SHAKE_TIME_DEF);
        shake_threshold = pref.getInt(cosmoctlCommon.SHAKE_THRESHOLD, cosmoctlCommon.SHAKE_THRESHOLD_DEF);
        lux_max = pref.getInt(cosmoctlCommon.LUX_MAX, cosmoctlCommon.LUX_MAX_DEF);
        lux_accuracy = pref.getInt(cosmoctlCommon.LUX_ACCURACY, cosmoctlCommon.LUX_ACCURACY_DEF);
        // Shake brightness can only be toggled when at least one SPINNER_CHECK key from 1 to
        // screen_no_max is true. screen_multi is reset first so that a true value left by an
        // earlier instance does not carry over.
        screen_multi = false;
        for (int i = 1; i <= cosmoctlCommon.screen_no_max; i++) {
            if (pref.getBoolean(cosmoctlCommon.SPINNER_CHECK + i, false)) {
                screen_multi = true;
            }
        }
        CheckBox chckbx_debug = (CheckBox) findViewById(R.id.debug_check);
        chckbx_debug.setChecked(debug_check);
        chckbx_debug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                debug_check = ((CheckBox) view).isChecked();
                set_SubSetting(cosmoctlCommon.DEBUG_CHECK, debug_check);
            }
        });
        CheckBox chckbx_nocheck = (CheckBox) findViewById(R.id.nocheck_check);
        chckbx_nocheck.setChecked(nocheck_check);
        chckbx_nocheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nocheck_check = ((CheckBox) view).isChecked();
                set_SubSetting(cosmoctlCommon.NOCHECK_CHECK, nocheck_check);
            }
        });
        CheckBox chckbx_shake_bright = (CheckBox) findViewById(R.id.shake_bright_check);
        chckbx_shake_bright.setChecked(shake_bright_check);
        chckbx_shake_bright.setEnabled(screen_multi);
        chckbx_shake_bright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shake_bright_check = ((CheckBox) view).isChecked();
                set_SubSetting(cosmoctlCommon.SHAKE_BRIGHT_CHECK, shake_bright_check);
            }
        });
        ((TextView) findViewById(R.id.shaketime_value)).setText(Integer.toString(shake_time));
        SeekBar sktbr_shaketime = (SeekBar) findViewById(R.id.seekbar_shaketime);
        // Progress equals the value itself, so the bar covers 0..1000, while seekBarCtl keeps the
        // result within 200..1000 in steps of 200.
        sktbr_shaketime.setMax(1000);
        sktbr_shaketime.setProgress(shake_time);
        sktbr_shaketime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // For example, progress 537 snaps to 400; progress 150 snaps to 0 and is then
                // raised to 200.
                shake_time = seekBarCtl(seekBar, 200, 1000, 200, R.id.shaketime_value, 0);
                set_SubSetting(cosmoctlCommon.SHAKE_TIME, shake_time);
            }
        });
        ((TextView) findViewById(R.id.shakethreshold_value)).setText(Integer.toString(shake_threshold));
        SeekBar sktbr_shakethreshold = (SeekBar) findViewById(R.id.seekbar_shakethreshold);
        // Progress equals the value; seekBarCtl yields 10..50 in steps of 5, so progress 23 snaps
        // to 20.
        sktbr_shakethreshold.setMax(50);
        sktbr_shakethreshold.setProgress(shake_threshold);
        sktbr_shakethreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                shake_threshold = seekBarCtl(seekBar, 10, 50, 5, R.id.shakethreshold_value, 0);
                set_SubSetting(cosmoctlCommon.SHAKE_THRESHOLD, shake_threshold);
            }
        });
        ((TextView) findViewById(R.id.lux_max_value)).setText(Integer.toString(lux_max));
        SeekBar sktbr_lux_max = (SeekBar) findViewById(R.id.seekbar_lux_max);
        sktbr_lux_max.setMax(25000);
        // Progress stores lux_max minus 5000, so the 0..25000 bar spans 5000..30000 lux, and
        // seekBarCtl adds the 5000 back.
        sktbr_lux_max.setProgress(lux_max - 5000);
        sktbr_lux_max.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // For example, progress 12345 snaps to 12000 with span 500 and gives lux_max
                // 17000.
                lux_max = seekBarCtl(seekBar, 0, 25000, 500, R.id.lux_max_value, 5000);
                set_SubSetting(cosmoctlCommon.LUX_MAX, lux_max);
            }
        });
        ((TextView) findViewById(R.id.lux_accuracy_value)).setText(Integer.toString(lux_accuracy));
        SeekBar sktbr_lux_accuracy = (SeekBar) findViewById(R.id.seekbar_lux_accuracy);
        sktbr_lux_accuracy.setMax(11);
        // Progress is lux_accuracy minus 1, so the 0..11 bar gives 1..12; seekBarCtl adds the 1
        // back, and a span of 1 means no snapping.
        sktbr_lux_accuracy.setProgress(lux_accuracy - 1);
        sktbr_lux_accuracy.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                lux_accuracy = seekBarCtl(seekBar, 0, 11, 1, R.id.lux_accuracy_value, 1);
                set_SubSetting(cosmoctlCommon.LUX_ACCURACY, lux_accuracy);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells MyService that the settings screen is now in front.
        startMyService("SETTINGACTIVITY_RESUME");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells MyService that the settings screen has been left.
        startMyService("SETTINGACTIVITY_PAUSE");
    }

    /**
     * A message with what 2 carries the lux text as a String in obj, and one with what 3 carries
     * the G value as an int in arg1. A message posted before onCreate has found the views is
     * dropped instead of failing.
     */
    static Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2 && txtv_Get_Lux_realvalue != null) {
                txtv_Get_Lux_realvalue.setText((String) msg.obj);
            }
            if (msg.what == 3 && txtv_Get_G_realvalue != null) {
                txtv_Get_G_realvalue.setText("" + msg.arg1);
            }
        }
    };

    // Snaps the progress to a multiple of span, clamps it to [min, max], shows it plus addval and returns that value
    public int seekBarCtl(SeekBar seekBar, int min, int max, int span, int textviewobj, int addval) {
        int capped;
        int limited;
        int progress = seekBar.getProgress();
        // Integer truncation rounds down to a multiple of span: progress 537 with span 200 gives
        // 537.9 / 200 = 2, so 400.
        int snapped = ((int) ((progress + 0.9d) / span)) * span;
        if (seekBar.getMax() < snapped) {
            capped = seekBar.getMax();
        } else {
            capped = snapped;
        }
        if (max >= capped) {
            limited = capped;
        } else {
            limited = max;
        }
        // Below the floor the value is raised to min, which then holds the result.
        if (limited >= min) {
            min = limited;
        }
        // Writing the result back moves the thumb to the snapped position, so the bar and the text
        // agree.
        seekBar.setProgress(min);
        ((TextView) findViewById(textviewobj)).setText(Integer.toString(min + addval));
        return min + addval;
    }

    /**
     * commit writes synchronously, so the value is already stored when MyService is started with
     * SET_SUB.
     */
    public void set_SubSetting(String prefkey, int setval) {
        SharedPreferences.Editor edit = getSharedPreferences(cosmoctlCommon.PREFKEY_SETTINGS, MODE_PRIVATE).edit();
        edit.putInt(prefkey, setval);
        edit.commit();
        startMyService("SET_SUB");
    }

    /**
     * The boolean version of the int overload above, with the same commit-then-notify order.
     */
    public void set_SubSetting(String prefkey, boolean setval) {
        SharedPreferences.Editor edit = getSharedPreferences(cosmoctlCommon.PREFKEY_SETTINGS, MODE_PRIVATE).edit();
        edit.putBoolean(prefkey, setval);
        edit.commit();
        startMyService("SET_SUB");
    }

    /**
     * Every notice to MyService goes through here, and SERVICE_STATUS tells the service which
     * event happened. When cosmoctlCommon.isOREO is set, startForegroundService is used, which on
     * Android 8 and later requires the started service to call startForeground soon after.
     */
    public void startMyService(String setstr) {
        Intent intent = new Intent(this, MyService.class);
        intent.putExtra("SERVICE_STATUS", setstr);
        if (cosmoctlCommon.isOREO) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }
}
