/*
 * Settings screen that loads brightness and feature options from the PREFKEY_SETTINGS preferences
 * into static fields, shows them through mainActivityDraw, lets listeners change only those
 * fields, and writes them all back when the set button is pressed. Brightness values, the radio
 * choice, lux and the per-screen enable flag are kept per screen number: screen 0 uses the bare
 * keys and screen n appends n to each key, while the other flags are shared by all screens.
 * Saving, and the end of each brightness drag, start MyService with a SERVICE_STATUS extra, using
 * a foreground start on Oreo. Options tied to root are read, written and enabled only when isRoot
 * succeeds. Rows for missing usage, overlay and write-settings permissions are rebuilt on every
 * resume.
 */
package com.jp.ssipa.cosmoctl;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

/**
 * All edited state lives in static fields, so the spinner listener, the check box listeners,
 * mainActivityDraw and the save button share one copy, and that copy outlives any single activity
 * instance.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Container for the permission rows; onResume empties it and refills it.
     */
    LinearLayout layout = null ;


    /**
     * Its position is used directly as screen_no, so item order must match the screen numbers used
     * in the preference keys.
     */
    static Spinner spinner_Settings  = null;

    /**
     * One of 9, 0, 1 or 2, matching radioButton_icon, radioButton00, radioButton01 and
     * radioButton02; 9 is also the default when nothing is stored.
     */
    static int radiobutton_no = 9 ;

    /**
     * brightness_01_S is the upper value and brightness_02_S the lower one: seekBarCtl keeps 02
     * between brightness_S_min and 01, and keeps 01 between 02 and 256.
     */
    static int brightness_01_S = 256 ;
    /**
     * K values run from 0 to 5, because the K bars get a max of 5 and are moved in steps of 1.
     */
    static int brightness_01_K = 0 ;
    static int brightness_02_S = 256 ;
    static int brightness_02_K = 1 ;

    /**
     * Read from and written back to preferences for the current screen; no control on this screen
     * changes it.
     */
    static int lux = 0 ;

    /**
     * Step for both S bars: 8 normally, 1 when nocheck_check is set; chosen again on each
     * onResume.
     */
    static int brightness_step = 8 ;
    /**
     * Lowest value allowed for brightness_02_S: 8 when the brightness mode branch in onResume runs
     * and nocheck_check is off, otherwise 0.
     */
    static int brightness_S_min = 0 ;

    /**
     * Current screen number; 0 selects the bare preference keys and any higher number is appended
     * to them.
     */
    static int screen_no = 0 ;

    /**
     * Per-screen enable flag; screen 0 is forced to true, and saving a screen with it false sends
     * the selection back to screen 0.
     */
    static boolean spinner_check = false ;
    static boolean uptime_check = false ;
    static boolean autorotate_check = false ;
    static boolean backlight_check = false ;

    static boolean backlight_k_check = false ;

    /**
     * Root-only flags: they are loaded, saved and enabled only when isRoot succeeds, so without
     * root they keep whatever value they already hold in memory.
     */
    static boolean CoDi_on_open_check = false ;
    static boolean CoDi_on_close_check = false ;
    static boolean stop_err_vibe_check = false ;
    /**
     * Defaults to true both here and when read from preferences.
     */
    static boolean CoDi_14_check = true ;

    static boolean media_volume_check = false ;
    static boolean media_volkey_check = false ;
    static boolean media_player_check = false ;

    static boolean sound_mute_check = false ;
    static boolean phone_state_check = false ;
    static boolean voice_call_max_check = false ;

    /**
     * Recomputed on save as true when any screen from 1 to screen_no_max has its SPINNER_CHECK
     * stored as true, and then stored under SHAKE_BRIGHT_CHECK.
     */
    static boolean shake_bright_check = true ;

    static boolean nocheck_check = false ;


    /**
     * Only read and reset here: onResume compares it with PlayStore_num, and the rating dialog
     * stores -1, 0 or -2 into it.
     */
    static int PlayStore_cnt = 0 ;

    /**
     * Message code 1 moves the spinner to position arg1, which fires its selection listener if the
     * position changes; any other code is ignored.
     */
    static Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1) {
                if (spinner_Settings != null) {
                    spinner_Settings.setSelection(msg.arg1);
                }
            }
            return ;
        }
    };



    /**
     * Only inflates the layout; views are looked up and listeners attached in onResume, so this
     * happens again each time the screen comes back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // updateHandler is static and skips a null spinner, so the destroyed screen is let go.
        spinner_Settings = null;
    }



    @Override
    protected void onResume() {
        super.onResume();

        // Reloads every field from preferences on each resume, so unsaved edits from before are
        // replaced by the stored values.
        SharedPreferences pref = getSharedPreferences(cosmoctlCommon.PREFKEY_SETTINGS, Context.MODE_PRIVATE);
        String scrstatus = "" ;

        screen_no = pref.getInt(cosmoctlCommon.SCREEN_NO, 0);

        // Key suffix rule: for screen 2 the key is BRIGHTNESS_01_S + "2"; for screen 0 the suffix
        // stays empty and the bare key is used.
        if(0 < screen_no)
            scrstatus = String.valueOf(screen_no) ;
        brightness_01_S = pref.getInt(cosmoctlCommon.BRIGHTNESS_01_S+scrstatus, 256);
        brightness_01_K = pref.getInt(cosmoctlCommon.BRIGHTNESS_01_K+scrstatus, 0);
        brightness_02_S = pref.getInt(cosmoctlCommon.BRIGHTNESS_02_S+scrstatus, 256);
        brightness_02_K = pref.getInt(cosmoctlCommon.BRIGHTNESS_02_K+scrstatus, 1);

        radiobutton_no = pref.getInt(cosmoctlCommon.RADIOBUTTON_NO+scrstatus, 9);
        lux = pref.getInt(cosmoctlCommon.LUX+scrstatus, 0);
        spinner_check = pref.getBoolean(cosmoctlCommon.SPINNER_CHECK+scrstatus, false);
        // Screen 0 is always enabled, whatever was stored for it.
        if(0 == screen_no)
            spinner_check = true ;

        // These flags are shared by all screens, so they are read without the suffix.
        uptime_check = pref.getBoolean(cosmoctlCommon.UPTIME_CHECK, false);
        autorotate_check = pref.getBoolean(cosmoctlCommon.AUTOROTATE_CHECK, false);
        backlight_check = pref.getBoolean(cosmoctlCommon.BACKLIGHT_CHECK, false);
        // Each isRoot call starts an su process, so every guarded read below runs that check
        // again.
        if(isRoot())
            backlight_k_check = pref.getBoolean(cosmoctlCommon.BACKLIGHT_K_CHECK, false);


        if(isRoot())
            CoDi_on_open_check = pref.getBoolean(cosmoctlCommon.CODI_ON_OPEN_CHECK, false);
        if(isRoot())
            CoDi_on_close_check = pref.getBoolean(cosmoctlCommon.CODI_ON_CLOSE_CHECK, false);
        if(isRoot())
            stop_err_vibe_check = pref.getBoolean(cosmoctlCommon.STOP_ERR_VIBE_CHECK, false);
        if(isRoot())
            CoDi_14_check = pref.getBoolean(cosmoctlCommon.CODI_14_CHECK, true) ;

        media_volume_check = pref.getBoolean(cosmoctlCommon.MEDIA_VOLUME_CHECK, false);
        if(isRoot())
            media_volkey_check = pref.getBoolean(cosmoctlCommon.MEDIA_VOLKEY_CHECK, false);
        media_player_check = pref.getBoolean(cosmoctlCommon.MEDIA_PLAYER_CHECK, true);

        sound_mute_check = pref.getBoolean(cosmoctlCommon.SOUND_MUTE_CHECK, false);
        phone_state_check = pref.getBoolean(cosmoctlCommon.PHONE_STATE_CHECK, false);
        voice_call_max_check = pref.getBoolean(cosmoctlCommon.VOICE_CALL_MAX_CHECK, false);

        nocheck_check = pref.getBoolean(cosmoctlCommon.NOCHECK_CHECK, false);

        PlayStore_cnt = pref.getInt(cosmoctlCommon.PLAYSTORE_CNT, 0);
        // Shows the rating dialog once the stored counter reaches PlayStore_num.
        if(PlayStore_cnt >= cosmoctlCommon.PlayStore_num) {
            goGooglePlayStore();
        }


        // Reset first so a device that fails the condition below gets a lower bound of 0.
        brightness_S_min = 0 ;
        // On devices that are not KitKat, or are rooted, the brightness mode is set to manual; if
        // the write throws it is only logged and the lower bound is still raised.
        if (!cosmoctlCommon.isKitKat || isRoot()) {
            try {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            } catch (Exception e) {
                cosmoctlCommon.debugLog(cosmoctlCommon.stacktraceToString(e));
            }
            // nocheck_check removes both the lower bound of 8 here and the snapping to steps of 8
            // below.
            if(!nocheck_check) {
                brightness_S_min = 8 ;
            }
        }


        if(nocheck_check) {
            brightness_step = 1 ;
        }else{
            brightness_step = 8 ;
        }



        // The spinner is positioned before its listener is attached further down; the first draw
        // comes from the mainActivityDraw call below.
        spinner_Settings = (Spinner)findViewById(R.id.spinner1);

        spinner_Settings.setSelection(screen_no);


        final SeekBar seekBar_S_01 = (SeekBar) findViewById(R.id.seekbar_brightness_01_S);
        final SeekBar seekBar_K_01 = (SeekBar) findViewById(R.id.seekbar_brightness_01_K);
        final SeekBar seekBar_S_02 = (SeekBar) findViewById(R.id.seekbar_brightness_02_S);
        final SeekBar seekBar_K_02 = (SeekBar) findViewById(R.id.seekbar_brightness_02_K);

        final CheckBox uptime_checkBox = (CheckBox) findViewById(R.id.uptime_check);
        final CheckBox autorotate_checkBox = (CheckBox) findViewById(R.id.autorotate_check);
        final CheckBox backlight_checkBox = (CheckBox) findViewById(R.id.backlight_check);
        final CheckBox backlight_k_checkBox = (CheckBox) findViewById(R.id.backlight_k_check);

        final CheckBox CoDi_on_open_checkBox = (CheckBox) findViewById(R.id.CoDi_on_open_check);
        final CheckBox CoDi_on_close_checkBox = (CheckBox) findViewById(R.id.CoDi_on_close_check);

        final CheckBox stop_err_vibe_checkBox = (CheckBox) findViewById(R.id.stop_err_vibe_check);
        final CheckBox CoDi_14_checkBox = (CheckBox) findViewById(R.id.CoDi_14_check);

        final CheckBox media_volume_checkBox = (CheckBox) findViewById(R.id.media_volume_check);
        final CheckBox media_volkey_checkBox = (CheckBox) findViewById(R.id.media_volkey_check);
        final CheckBox media_player_checkBox = (CheckBox) findViewById(R.id.media_player_check);

        final CheckBox sound_mute_checkBox = (CheckBox) findViewById(R.id.sound_mute_check);
        final CheckBox phone_state_checkBox = (CheckBox) findViewById(R.id.phone_state_check);
        final CheckBox voice_call_max_checkBox = (CheckBox) findViewById(R.id.voice_call_max_check);

        final CheckBox spinner_checkBox = (CheckBox) findViewById(R.id.spinner_check);
        final RadioGroup radioGroup = (RadioGroup)findViewById(R.id.RadioGroup);



        // Pushes the fields just read into the views, so it has to run after all the reads above.
        mainActivityDraw(seekBar_S_01, seekBar_K_01, seekBar_S_02, seekBar_K_02,
                         uptime_checkBox, autorotate_checkBox, backlight_checkBox, backlight_k_checkBox,
                         CoDi_on_open_checkBox, CoDi_on_close_checkBox, stop_err_vibe_checkBox,
                         CoDi_14_checkBox,
                         media_volume_checkBox, media_volkey_checkBox,media_player_checkBox,
                         sound_mute_checkBox,phone_state_checkBox,voice_call_max_checkBox,
                         spinner_checkBox,
                         radioGroup);

        // Without root the root-only boxes are disabled and labelled, and both K bars are locked,
        // so their fields cannot change from this screen.
        if(!isRoot()) {
            backlight_k_checkBox.setText(R.string.Check_box_title_root);
            backlight_k_checkBox.setEnabled(false);

            CoDi_on_open_checkBox.setEnabled(false);
            CoDi_on_open_checkBox.setText(getResources().getString(R.string.Check_box_CoDi_on_open_title) + " " + getResources().getString(R.string.Check_box_title_root));
            CoDi_on_close_checkBox.setEnabled(false);
            CoDi_on_close_checkBox.setText(getResources().getString(R.string.Check_box_CoDi_on_close_title) + " " + getResources().getString(R.string.Check_box_title_root));

            stop_err_vibe_checkBox.setEnabled(false);
            CoDi_14_checkBox.setEnabled(false);

            media_volkey_checkBox.setEnabled(false);
            media_volkey_checkBox.setText(getResources().getString(R.string.Check_box_media_volkey_title) + " " + getResources().getString(R.string.Check_box_title_root));

            TextView sound_mute_title = (TextView) findViewById(R.id.sound_mute_title);
            sound_mute_title.setText(R.string.sound_mute_unroot_title);


            seekBar_K_01.setEnabled(false);
            seekBar_K_02.setEnabled(false);

        }


        // Changing the screen reloads every field from preferences with the new suffix and
        // redraws, so edits made on the previous screen are lost unless set was pressed first.
        spinner_Settings.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Same suffix rule as in onResume.
                        String scrstatus = "" ;

                        screen_no = position ;

                        if(0 < screen_no)
                            scrstatus = String.valueOf(screen_no) ;

                        SharedPreferences pref = getSharedPreferences(cosmoctlCommon.PREFKEY_SETTINGS, Context.MODE_PRIVATE);
                        brightness_01_S = pref.getInt(cosmoctlCommon.BRIGHTNESS_01_S+scrstatus, 256);
                        brightness_01_K = pref.getInt(cosmoctlCommon.BRIGHTNESS_01_K+scrstatus, 0);
                        brightness_02_S = pref.getInt(cosmoctlCommon.BRIGHTNESS_02_S+scrstatus, 256);
                        brightness_02_K = pref.getInt(cosmoctlCommon.BRIGHTNESS_02_K+scrstatus, 1);

                        radiobutton_no = pref.getInt(cosmoctlCommon.RADIOBUTTON_NO+scrstatus, 9);
                        lux = pref.getInt(cosmoctlCommon.LUX+scrstatus, 0);

                        uptime_check = pref.getBoolean(cosmoctlCommon.UPTIME_CHECK, false);
                        autorotate_check = pref.getBoolean(cosmoctlCommon.AUTOROTATE_CHECK, false);
                        backlight_check = pref.getBoolean(cosmoctlCommon.BACKLIGHT_CHECK, false);
                        if(isRoot())
                            backlight_k_check = pref.getBoolean(cosmoctlCommon.BACKLIGHT_K_CHECK, false);

                        if(isRoot())
                            CoDi_on_open_check = pref.getBoolean(cosmoctlCommon.CODI_ON_OPEN_CHECK, false);
                        if(isRoot())
                            CoDi_on_close_check = pref.getBoolean(cosmoctlCommon.CODI_ON_CLOSE_CHECK, false);
                        if(isRoot())
                            stop_err_vibe_check = pref.getBoolean(cosmoctlCommon.STOP_ERR_VIBE_CHECK, false);
                        if(isRoot())
                            CoDi_14_check = pref.getBoolean(cosmoctlCommon.CODI_14_CHECK, true) ;

                        media_volume_check = pref.getBoolean(cosmoctlCommon.MEDIA_VOLUME_CHECK, false);
                        if(isRoot())
                            media_volkey_check = pref.getBoolean(cosmoctlCommon.MEDIA_VOLKEY_CHECK, false);
                        media_player_check = pref.getBoolean(cosmoctlCommon.MEDIA_PLAYER_CHECK, true) ;

                        sound_mute_check = pref.getBoolean(cosmoctlCommon.SOUND_MUTE_CHECK, false);
                        phone_state_check = pref.getBoolean(cosmoctlCommon.PHONE_STATE_CHECK, false);
                        voice_call_max_check = pref.getBoolean(cosmoctlCommon.VOICE_CALL_MAX_CHECK, false);

                        // Same rule as in onResume: screen 0 is always enabled.
                        if(screen_no == 0)
                            spinner_check = true ;
                        else
                            spinner_check = pref.getBoolean(cosmoctlCommon.SPINNER_CHECK+scrstatus, false);

                        mainActivityDraw(seekBar_S_01, seekBar_K_01, seekBar_S_02, seekBar_K_02,
                                         uptime_checkBox, autorotate_checkBox, backlight_checkBox,backlight_k_checkBox,
                                         CoDi_on_open_checkBox, CoDi_on_close_checkBox, stop_err_vibe_checkBox,
                                         CoDi_14_checkBox,
                                         media_volume_checkBox, media_volkey_checkBox,media_player_checkBox,
                                         sound_mute_checkBox,phone_state_checkBox,voice_call_max_checkBox,
                                         spinner_checkBox,
                                         radioGroup);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

        // The upper bar is held between the current brightness_02_S and 256; going below the lower
        // value snaps it back up with warning_lower. The snapped value is then sent to the service
        // as a TEST_S value.
        seekBar_S_01.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                brightness_01_S = seekBarCtl(seekBar, brightness_02_S, 256, brightness_step, R.id.brightness_01_S_value, 1);
                testValue("TEST_S", brightness_01_S);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
        });

        seekBar_S_02.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The lower bar is held between brightness_S_min and brightness_01_S, with
                // warning_higher when clamped down. Example with step 8, min 8 and upper 200:
                // progress 5 gives (5.9/8) = 0, so 0, then it is raised to 8.
                brightness_02_S = seekBarCtl(seekBar,brightness_S_min, brightness_01_S, brightness_step, R.id.brightness_02_S_value, 2);
                // With nocheck_check set, the lower value is not sent to the service as a test.
                if(!nocheck_check)
                    testValue("TEST_S", brightness_02_S);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
        });


        seekBar_K_01.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // K bars use the range 0 to 5 in steps of 1, and warning 0 means no toast on
                // clamping.
                brightness_01_K = seekBarCtl(seekBar, 0, 5, 1, R.id.brightness_01_K_value, 0);
                testValue("TEST_K", brightness_01_K);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
        });

        seekBar_K_02.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                brightness_02_K = seekBarCtl(seekBar, 0, 5, 1, R.id.brightness_02_K_value, 0);
                testValue("TEST_K", brightness_02_K);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
        });

        // Check boxes only update their field; nothing is stored until the set button is pressed.
        uptime_checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uptime_check=((CheckBox) view).isChecked();
            }
        });

        autorotate_checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autorotate_check=((CheckBox) view).isChecked();
            }
        });

        backlight_checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backlight_check=((CheckBox) view).isChecked();
            }
        });

        backlight_k_checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backlight_k_check=((CheckBox) view).isChecked();
            }
        });

        // The close option depends on the open option: clearing open also clears and disables
        // close, the same rule mainActivityDraw applies on every redraw.
        CoDi_on_open_checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoDi_on_open_check=((CheckBox) view).isChecked();
                if(CoDi_on_open_check){
                    CoDi_on_close_checkBox.setEnabled(true);
                }else{
                    CoDi_on_close_check = false ;
                    CoDi_on_close_checkBox.setChecked(false);
                    CoDi_on_close_checkBox.setEnabled(false);
                }
                // The help text is built from these flags, so it is rebuilt after each change.
                TextView CoDi_help = (TextView) findViewById(R.id.CoDi_help);
                CoDi_help.setText(CoDiHelp());

            }
        });

        CoDi_on_close_checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoDi_on_close_check=((CheckBox) view).isChecked();
                TextView CoDi_help = (TextView) findViewById(R.id.CoDi_help);
                CoDi_help.setText(CoDiHelp());

            }
        });

        stop_err_vibe_checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stop_err_vibe_check=((CheckBox) view).isChecked();
                TextView CoDi_help = (TextView) findViewById(R.id.CoDi_help);
                CoDi_help.setText(CoDiHelp());

            }
        });

        CoDi_14_checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoDi_14_check=((CheckBox) view).isChecked();
                TextView CoDi_help = (TextView) findViewById(R.id.CoDi_help);
                CoDi_help.setText(CoDiHelp());
            }
        });

        media_volume_checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                media_volume_check=((CheckBox) view).isChecked();
            }
        });


        // The volume key flag feeds both help texts, so both are rebuilt.
        media_volkey_checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                media_volkey_check=((CheckBox) view).isChecked();
                TextView CoDi_help = (TextView) findViewById(R.id.CoDi_help);
                CoDi_help.setText(CoDiHelp());

                TextView media_operate_help_helpView = (TextView) findViewById(R.id.media_operate_help);
                media_operate_help_helpView.setText(mediaOperateHelp());
            }
        });

        // The player flag only changes the media help text.
        media_player_checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                media_player_check=((CheckBox) view).isChecked();

                TextView media_operate_help_helpView = (TextView) findViewById(R.id.media_operate_help);
                media_operate_help_helpView.setText(mediaOperateHelp());
            }
        });

        sound_mute_checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sound_mute_check=((CheckBox) view).isChecked();
            }
        });

        phone_state_checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone_state_check=((CheckBox) view).isChecked();
            }
        });

        voice_call_max_checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voice_call_max_check=((CheckBox) view).isChecked();
            }
        });

        spinner_checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner_check=((CheckBox) view).isChecked();
            }
        });


        // Maps the checked button id to 9, 0, 1 or 2; any other id leaves radiobutton_no as it
        // was.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                RadioButton radioButton = (RadioButton)findViewById(checkId);
                if (radioButton.isChecked()) {
                    if(R.id.radioButton_icon == checkId)
                        radiobutton_no = 9 ;
                    if(R.id.radioButton00 == checkId)
                        radiobutton_no = 0 ;
                    if(R.id.radioButton01 == checkId)
                        radiobutton_no = 1 ;
                    if(R.id.radioButton02 == checkId)
                        radiobutton_no = 2 ;
                }
            }
        });


        Button set_btn = (Button) findViewById(R.id.set_btn);
        set_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes every field under the current screen's suffix, plus the shared flags
                // without a suffix.
                SharedPreferences pref = getSharedPreferences(cosmoctlCommon.PREFKEY_SETTINGS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();

                String scrstatus = "" ;

                // Stored first; it is overwritten with 0 below if this screen is saved as
                // disabled.
                editor.putInt(cosmoctlCommon.SCREEN_NO, screen_no);

                if(0 < screen_no)
                    scrstatus = String.valueOf(screen_no) ;
                editor.putInt(cosmoctlCommon.BRIGHTNESS_01_S+scrstatus, brightness_01_S);
                editor.putInt(cosmoctlCommon.BRIGHTNESS_01_K+scrstatus, brightness_01_K);
                editor.putInt(cosmoctlCommon.BRIGHTNESS_02_S+scrstatus, brightness_02_S);
                editor.putInt(cosmoctlCommon.BRIGHTNESS_02_K+scrstatus, brightness_02_K);
                editor.putInt(cosmoctlCommon.RADIOBUTTON_NO+scrstatus, radiobutton_no);
                editor.putInt(cosmoctlCommon.LUX+scrstatus, lux);
                editor.putBoolean(cosmoctlCommon.SPINNER_CHECK+scrstatus, spinner_check);

                editor.putBoolean(cosmoctlCommon.UPTIME_CHECK, uptime_check);
                editor.putBoolean(cosmoctlCommon.AUTOROTATE_CHECK, autorotate_check);
                editor.putBoolean(cosmoctlCommon.BACKLIGHT_CHECK, backlight_check);
                // Root-only keys are written only with root, so a run without root leaves the
                // stored values untouched.
                if(isRoot())
                    editor.putBoolean(cosmoctlCommon.BACKLIGHT_K_CHECK, backlight_k_check);

                if(isRoot())
                    editor.putBoolean(cosmoctlCommon.CODI_ON_OPEN_CHECK, CoDi_on_open_check);
                if(isRoot())
                    editor.putBoolean(cosmoctlCommon.CODI_ON_CLOSE_CHECK, CoDi_on_close_check);
                if(isRoot())
                    editor.putBoolean(cosmoctlCommon.STOP_ERR_VIBE_CHECK, stop_err_vibe_check);
                if(isRoot())
                    editor.putBoolean(cosmoctlCommon.CODI_14_CHECK, CoDi_14_check) ;

                editor.putBoolean(cosmoctlCommon.MEDIA_VOLUME_CHECK, media_volume_check);
                if(isRoot())
                    editor.putBoolean(cosmoctlCommon.MEDIA_VOLKEY_CHECK, media_volkey_check);
                editor.putBoolean(cosmoctlCommon.MEDIA_PLAYER_CHECK, media_player_check);

                editor.putBoolean(cosmoctlCommon.SOUND_MUTE_CHECK, sound_mute_check);
                editor.putBoolean(cosmoctlCommon.PHONE_STATE_CHECK, phone_state_check);
                editor.putBoolean(cosmoctlCommon.VOICE_CALL_MAX_CHECK, voice_call_max_check);

                // A screen saved with spinner_check off keeps its values stored under its own
                // suffix, but the selected screen goes back to 0 and the user is warned.
                if (!spinner_check) {
                    screen_no = 0;
                    editor.putInt(cosmoctlCommon.SCREEN_NO, screen_no);
                    spinner_Settings.setSelection(screen_no);
                    showToast(R.string.warning_subfalse);
                }


                // Committed before the loop because the loop reads the flags back through pref,
                // which only reflects committed values.
                editor.commit();

                shake_bright_check = false;
                // Example: with screen_no_max 3 and only SPINNER_CHECK + "2" stored as true, the
                // result is true; with none of screens 1 to 3 true it stays false. Screen 0 is not
                // checked.
                for(int i=1 ; i <= cosmoctlCommon.screen_no_max ; i++){
                    if (pref.getBoolean(cosmoctlCommon.SPINNER_CHECK+String.valueOf(i), false)) {
                        shake_bright_check = true ;
                    }
                }
                editor.putBoolean(cosmoctlCommon.SHAKE_BRIGHT_CHECK, shake_bright_check);
                editor.commit();


                // Asks MyService to apply the saved settings with SERVICE_STATUS SET; Oreo and
                // later start it through startForegroundService.
                Intent serviceIntent = new Intent(MainActivity.this,MyService.class);
                serviceIntent.putExtra("SERVICE_STATUS","SET");

                if(cosmoctlCommon.isOREO)
                    startForegroundService(serviceIntent);
                else
                    startService(serviceIntent);
            }
        });


        LayoutInflater layoutInflater = LayoutInflater.from(this);

        // Emptied on every resume so rows are not added twice when the screen comes back.
        layout = (LinearLayout) findViewById(R.id.activity_main_permission_row);
        layout.removeAllViews();

        // A row is added only for a permission not yet granted; coming back from the settings page
        // runs onResume again, which drops the row once the permission is granted.
        if(!isUsageStatsAllowed()){
            LinearLayout row = (LinearLayout)layoutInflater.inflate(R.layout.activity_main_permission_row, null);
            TextView permission_help = (TextView) row.findViewById(R.id.permission_help);
            permission_help.setText(R.string.usage_help);
            if(isUsageStatsAllowed())
                ((TextView) row.findViewById(R.id.permission_btn)).setText(R.string.Button_allowed_title);
            else
                ((TextView) row.findViewById(R.id.permission_btn)).setText(R.string.Button_denied_title);
            row.findViewById(R.id.permission_btn).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // Opens the general usage access list, not a page for this package.
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivity(intent);
                }
            });
            layout.addView(row);
        }

        if(!isSystemAlertWindowAllowed()){
            LinearLayout row = (LinearLayout)layoutInflater.inflate(R.layout.activity_main_permission_row, null);
            TextView permission_help = (TextView) row.findViewById(R.id.permission_help);
            permission_help.setText(R.string.overlay_help);
            if(isSystemAlertWindowAllowed())
                ((TextView) row.findViewById(R.id.permission_btn)).setText(R.string.Button_allowed_title);
            else
                ((TextView) row.findViewById(R.id.permission_btn)).setText(R.string.Button_denied_title);
            row.findViewById(R.id.permission_btn).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // Opens the overlay permission page for this package; the result is checked on
                    // the next onResume.
                    SystemAlertWindowAllowed();
                }
            });
            layout.addView(row);
        }

        if(!isWriteSettingsAllowed()){
            LinearLayout row = (LinearLayout)layoutInflater.inflate(R.layout.activity_main_permission_row, null);
            TextView permission_help = (TextView) row.findViewById(R.id.permission_help);
            permission_help.setText(R.string.writeset_help);
            if(isWriteSettingsAllowed())
                ((TextView) row.findViewById(R.id.permission_btn)).setText(R.string.Button_allowed_title);
            else
                ((TextView) row.findViewById(R.id.permission_btn)).setText(R.string.Button_denied_title);
            row.findViewById(R.id.permission_btn).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // Opens the write-settings page for this package; onResume checks the result
                    // again.
                    WriteSettingsAllowed();
                }
            });
            layout.addView(row);
        }



        // The three exclusion buttons open the same SettingExcludeForeActivity and differ only in
        // the PREF_KEY extra: PREFKEY_EXCLUDE, PREFKEY_MEDIA or PREFKEY_EXCLUDE_BK.
        Button autorotate_btn = (Button) findViewById(R.id.autorotate_btn);
        autorotate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName("com.jp.ssipa.cosmoctl", "com.jp.ssipa.cosmoctl.SettingExcludeForeActivity");
                intent.putExtra("PREF_KEY", cosmoctlCommon.PREFKEY_EXCLUDE);
                startActivity(intent);
            }
        });

        Button media_volume_btn = (Button) findViewById(R.id.media_volume_btn);
        media_volume_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName("com.jp.ssipa.cosmoctl", "com.jp.ssipa.cosmoctl.SettingExcludeForeActivity");
                intent.putExtra("PREF_KEY", cosmoctlCommon.PREFKEY_MEDIA);
                startActivity(intent);
            }
        });

        Button backlight_btn = (Button) findViewById(R.id.backlight_btn);
        backlight_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Unlike the other buttons, this one opens SettingActivity and passes no extra.
                intent.setClassName("com.jp.ssipa.cosmoctl", "com.jp.ssipa.cosmoctl.SettingActivity");
                startActivity(intent);
            }
        });

        Button backlight_k_btn = (Button) findViewById(R.id.backlight_k_btn);
        backlight_k_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName("com.jp.ssipa.cosmoctl", "com.jp.ssipa.cosmoctl.SettingExcludeForeActivity");
                intent.putExtra("PREF_KEY", cosmoctlCommon.PREFKEY_EXCLUDE_BK);
                startActivity(intent);
            }
        });


    }


    //オプションメニュー作成時の処理 ※戻り値がtrueでないと表示されない
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    //オプションメニュー選択時の処理
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // action_rating opens the rating dialog; menu_version is consumed without any action.
        switch(item.getItemId()) {
            case (R.id.action_rating):
                goGooglePlayStore();
                return true;
            case R.id.menu_version:
                return true;
            default:return super.onOptionsItemSelected(item);
        }
    }






    // Snaps the progress to a multiple of step, clamps it to [min, max] and shows the value.
    public int seekBarCtl(SeekBar seekBar, int min, int max, int step, int ret, int warning) {

        int value = 0 ;
        // Adding 0.9 and then truncating still rounds down to the step below: with step 8,
        // progress 23 gives 23.9/8 = 2.98, so 2 and then 16; progress 256 gives 32 and then 256.
        // With step 1 the progress is kept as it is.
        value = (int)((seekBar.getProgress()+0.9)/step) * step;

        // The value cannot go past the bar's own max.
        if(seekBar.getMax()<value)
            value = seekBar.getMax();

        // max is applied before min, so if min is above max the result is min; for the upper bar
        // that means it never ends below the lower one.
        if(max<value) {
            value = max ;
            // warning 2 warns only on the upper clamp, 1 only on the lower clamp, and 0 never.
            if(warning==2)
                showToast(R.string.warning_higher);
        }

        if(value<min) {
            value = min ;
            if(warning==1)
                showToast(R.string.warning_lower);
        }

        // Writes the snapped value back so the thumb jumps to it, and shows it in the TextView
        // whose id is ret.
        seekBar.setProgress(value);
        TextView ret_txt = (TextView) findViewById(ret);
        ret_txt.setText(Integer.toString(value));

        return value;
    }

    /**
     * Copies the static fields into the given views and refreshes both help texts; it only reads
     * fields, so callers must load them first.
     */
    public void mainActivityDraw(SeekBar seekBar_S_01, SeekBar seekBar_K_01, SeekBar seekBar_S_02, SeekBar seekBar_K_02,
                                 CheckBox uptime_checkBox, CheckBox autorotate_checkBox, CheckBox backlight_checkBox, CheckBox backlight_k_checkBox,
                                 CheckBox CoDi_on_open_checkBox, CheckBox CoDi_on_close_checkBox, CheckBox stop_err_vibe_checkBox,
                                 CheckBox CoDi_14_checkBox,
                                 CheckBox media_volume_checkBox, CheckBox media_volkey_checkBox, CheckBox media_player_checkBox,
                                 CheckBox sound_mute_checkBox, CheckBox phone_state_checkBox, CheckBox voice_call_max_checkBox,
                                 CheckBox spinner_checkBox,
                                 RadioGroup radioGroup){


        TextView Uptime_text = (TextView) findViewById(R.id.uptime_txt);
        // The uptime text is rebuilt on every draw, which happens on each resume and each screen
        // change.
        Uptime_text.setText(cosmoctlCommon.uptime());

        TextView Brightness_value01_S = (TextView) findViewById(R.id.brightness_01_S_value);
        Brightness_value01_S.setText(Integer.toString(brightness_01_S));
        // Max is set before progress, since SeekBar limits progress to the current max and 256
        // would otherwise be cut down.
        seekBar_S_01.setMax(256);
        seekBar_S_01.setProgress(brightness_01_S);

        TextView Brightness_value01_K = (TextView) findViewById(R.id.brightness_01_K_value);
        Brightness_value01_K.setText(Integer.toString(brightness_01_K));
        seekBar_K_01.setMax(5);
        seekBar_K_01.setProgress(brightness_01_K);

        TextView Brightness_value02_S = (TextView) findViewById(R.id.brightness_02_S_value);
        Brightness_value02_S.setText(Integer.toString(brightness_02_S));
        seekBar_S_02.setMax(256);
        seekBar_S_02.setProgress(brightness_02_S);

        TextView Brightness_value02_K = (TextView) findViewById(R.id.brightness_02_K_value);
        Brightness_value02_K.setText(Integer.toString(brightness_02_K));
        seekBar_K_02.setMax(5);
        seekBar_K_02.setProgress(brightness_02_K);

        TextView CoDi_on_close_txt_help = (TextView) findViewById(R.id.CoDi_on_close_txt_help);
        // Makes links inside this help text clickable.
        CoDi_on_close_txt_help.setMovementMethod(LinkMovementMethod.getInstance());

        TextView CoDi_help = (TextView) findViewById(R.id.CoDi_help);
        CoDi_help.setText(CoDiHelp());

        TextView media_operate_help_helpView = (TextView) findViewById(R.id.media_operate_help);
        media_operate_help_helpView.setText(mediaOperateHelp());

        uptime_checkBox.setChecked(uptime_check);
        autorotate_checkBox.setChecked(autorotate_check);
        backlight_checkBox.setChecked(backlight_check);
        backlight_k_checkBox.setChecked(backlight_k_check);

        CoDi_on_open_checkBox.setChecked(CoDi_on_open_check);
        CoDi_on_close_checkBox.setChecked(CoDi_on_close_check);

        stop_err_vibe_checkBox.setChecked(stop_err_vibe_check);
        CoDi_14_checkBox.setChecked(CoDi_14_check);

        media_volume_checkBox.setChecked(media_volume_check);
        media_volkey_checkBox.setChecked(media_volkey_check);
        media_player_checkBox.setChecked(media_player_check);

        sound_mute_checkBox.setChecked(sound_mute_check);
        phone_state_checkBox.setChecked(phone_state_check);
        voice_call_max_checkBox.setChecked(voice_call_max_check);

        // Same dependency as in the open check box handler: without open, close is cleared and
        // disabled.
        if(CoDi_on_open_check){
            CoDi_on_close_checkBox.setEnabled(true);
        }else{
            CoDi_on_close_check = false ;
            CoDi_on_close_checkBox.setChecked(false);
            CoDi_on_close_checkBox.setEnabled(false);
        }

        spinner_checkBox.setChecked(spinner_check);

        // Screen 0 is always enabled, so its check box is locked.
        if(screen_no == 0)
            spinner_checkBox.setEnabled(false);
        else
            spinner_checkBox.setEnabled(true);

        // Any value other than 9, 0, 1 and 2 leaves the group's checked button as it was.
        if (radiobutton_no == 9)
            radioGroup.check(R.id.radioButton_icon);
        if (radiobutton_no == 0)
            radioGroup.check(R.id.radioButton00);
        if (radiobutton_no == 1)
            radioGroup.check(R.id.radioButton01);
        if (radiobutton_no == 2)
            radioGroup.check(R.id.radioButton02);

    }

    /**
     * Joins help strings according to the current flags. Example: open on, close on, stop_err_vibe
     * off and CoDi_14 on gives CoDi_2 + CoDi_4 + CoDi_5 + getkey_14; with open and volkey both
     * off, only CoDi_1 is shown.
     */
    public String CoDiHelp(){
        String CoDi_help = "" ;

        if(!CoDi_on_open_check && !media_volkey_check){
            CoDi_help += getResources().getString(R.string.CoDi_1_help);
        }

        if(CoDi_on_open_check){
            CoDi_help += getResources().getString(R.string.CoDi_2_help);
            if(CoDi_on_close_check){
                CoDi_help += getResources().getString(R.string.CoDi_4_help);
            }else{
                CoDi_help += getResources().getString(R.string.CoDi_3_help);
            }
            CoDi_help += getResources().getString(R.string.CoDi_5_help);
        }
        if(media_volkey_check){
            CoDi_help += getResources().getString(R.string.media_operate_2_help);
        }


        // The key hint is added only when open or volkey is on; with stop_err_vibe_check it is
        // replaced by a bare newline.
        if(CoDi_on_open_check || media_volkey_check) {
            if (stop_err_vibe_check) {
                CoDi_help += "\n";
            } else {
                if (CoDi_14_check) {
                    CoDi_help += getResources().getString(R.string.getkey_14_help);
                } else {
                    CoDi_help += getResources().getString(R.string.getkey_help);
                }
            }
        }


        return CoDi_help;
    }

    /**
     * Joins media help strings according to the current flags. Example: volkey off with player on
     * gives media_operate_1, 3, 4_1, 4_2 and 5, then 6 or 7 as below; volkey on with player off
     * gives an empty string.
     */
    public String mediaOperateHelp(){
        String mediahelp = "" ;

        if(!media_volkey_check){
            mediahelp += getResources().getString(R.string.media_operate_1_help);
        }

        if(media_player_check){
            if(!media_volkey_check){
                mediahelp += getResources().getString(R.string.media_operate_3_help);
            }

            if(!media_volkey_check)
                mediahelp += getResources().getString(R.string.media_operate_4_1_help);

            mediahelp += getResources().getString(R.string.media_operate_4_2_help);

        }

        if(!media_volkey_check || media_player_check)
            mediahelp += getResources().getString(R.string.media_operate_5_help);


        if(media_player_check){
            // Rooted V19 models get both 7 and 6, rooted other models get neither, and devices
            // without root get only 6.
            if(isRoot() && cosmoctlCommon.modelversion.contains("V19")){
                mediahelp += getResources().getString(R.string.media_operate_7_help);
            }
            if(!isRoot() || cosmoctlCommon.modelversion.contains("V19"))
                mediahelp += getResources().getString(R.string.media_operate_6_help);
        }

        return mediahelp;
    }

    /**
     * Sends one value to MyService under TESTVALUE with the given SERVICE_STATUS; the seek bars
     * pass TEST_S or TEST_K at the end of each drag.
     */
    public void testValue(String test,int value){
        Intent serviceIntent = new Intent(MainActivity.this,MyService.class);
        serviceIntent.putExtra("SERVICE_STATUS",test);
        serviceIntent.putExtra("TESTVALUE",value);

        if(cosmoctlCommon.isOREO)
            startForegroundService(serviceIntent);
        else
            startService(serviceIntent);
    }

    public void showToast(int stringId){
        // Resolves a string resource id and shows it briefly.
        Toast.makeText(this, getResources().getString(stringId), Toast.LENGTH_SHORT).show();
    }

    public void showToastS(String string){
        // Same as showToast, but takes the text itself.
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    // Treats the device as rooted when "su" can be started.
    public boolean isRoot() {
        boolean rootFlag = false;
        try {
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec("su");
            // The process is destroyed at once: the result depends only on whether exec threw, not
            // on whether root access is granted.
            process.destroy();

            rootFlag = true;
        } catch(IOException e) {
            rootFlag = false;
        }
        return rootFlag;
    }


    /**
     * Each button stores a different counter value: never stores -1, skip stores 0, and ok stores
     * -2 after opening the store page for this package.
     */
    public void goGooglePlayStore(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.dialog_title);
        builder.setMessage(R.string.dialog_msg);
        builder.setNegativeButton(R.string.dialog_ng, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A negative value stays below PlayStore_num as long as that number is not
                // negative, so onResume does not show the dialog again.
                SharedPreferences pref = getSharedPreferences(cosmoctlCommon.PREFKEY_SETTINGS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(cosmoctlCommon.PLAYSTORE_CNT, -1);
                editor.commit();
            }
        });
        builder.setNeutralButton(R.string.dialog_skip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences pref = getSharedPreferences(cosmoctlCommon.PREFKEY_SETTINGS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // Puts the counter back to 0, so the dialog returns once it reaches PlayStore_num
                // again.
                editor.putInt(cosmoctlCommon.PLAYSTORE_CNT, 0);
                editor.commit();
            }
        });
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ getPackageName()));
                startActivity(intent);

                SharedPreferences pref = getSharedPreferences(cosmoctlCommon.PREFKEY_SETTINGS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(cosmoctlCommon.PLAYSTORE_CNT, -2);
                editor.commit();
            }
        });
        builder.show();

        // Removes the rating notification channel whenever the dialog is shown, whatever the user
        // then picks. Channels exist from Oreo on.
        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        if(cosmoctlCommon.isOREO)
            manager.deleteNotificationChannel(cosmoctlCommon.channelId2);
    }


    /**
     * Only MODE_ALLOWED counts as granted; a default, ignored or errored mode returns false.
     */
    public boolean isUsageStatsAllowed() {
        AppOpsManager aom = (AppOpsManager)getSystemService(APP_OPS_SERVICE);
        int mode = aom.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Same check as isUsageStatsAllowed, for the overlay operation.
     */
    public boolean isSystemAlertWindowAllowed() {
        AppOpsManager aom = (AppOpsManager)getSystemService(APP_OPS_SERVICE);
        int mode = aom.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), getPackageName());
        return (mode == AppOpsManager.MODE_ALLOWED);
  }

    /**
     * Same check, for the write-settings operation that the manual brightness mode write in
     * onResume depends on.
     */
    public boolean isWriteSettingsAllowed() {
        AppOpsManager aom = (AppOpsManager)getSystemService(APP_OPS_SERVICE);
        int mode = aom.checkOpNoThrow(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), getPackageName());
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Opens the overlay permission page for this package; the result is checked on the next
     * onResume.
     */
    public void SystemAlertWindowAllowed(){
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Opens the write-settings page for this package; the result is checked on the next onResume.
     */
    public void WriteSettingsAllowed(){
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }



}
