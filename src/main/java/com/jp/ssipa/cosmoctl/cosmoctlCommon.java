/*
 * Gathers shared constants and small helpers: preference key names with some default values,
 * device and Android version flags read once from Build at class load, newline-terminated shell
 * command strings that write to input device nodes, and vibration arrays. debugLog always logs to
 * logcat, and also appends a timestamped line to a file on external storage, but only when that
 * file already exists. The other helpers check for the keyboard data files, format the uptime and
 * turn stack traces into text.
 */
package com.jp.ssipa.cosmoctl;

import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class cosmoctlCommon {
	
	public final static String PREFKEY_SETTINGS 	= "PREFKEY_SETTINGS";
	public final static String PREFKEY_EXCLUDE 	= "PREFKEY_EXCLUDE_V2";
	public final static String PREFKEY_EXCLUDE_BK 	= "PREFKEY_EXCLUDE_BK";

	public final static String PLAYSTORE_CNT		= "PLAYSTORE_CNT";

	public final static String PREFKEY_MEDIA 		= "PREFKEY_MEDIA_VOLUME";
	public final static String MEDIA_VOLKEY_CHECK 	= "MEDIA_VOLKEY_CHECK";
	public final static String MEDIA_PLAYER_CHECK 	= "MEDIA_PLAYER_CHECK";
	public final static String MEDIA_VOLUME_CHECK	= "MEDIA_VOLUME_CHECK";
	public final static String SOUND_MUTE_CHECK	= "SOUND_MUTE_CHECK";

	public final static String LUX_MAX				= "LUX_MAX";
	public final static int	LUX_MAX_DEF			= 7500;
	public final static String LUX					= "LUX";
	public final static String LUX_ACCURACY		= "LUX_ACCURACY";
	public final static int	LUX_ACCURACY_DEF	= 5;

	public final static String SHAKE_BRIGHT_CHECK	= "SHAKE_BRIGHT_CHECK";
	
	public final static String SHAKE_THRESHOLD     = "SHAKE_THRESHOLD";
 	final public static int SHAKE_THRESHOLD_DEF = 25;
	public final static String SHAKE_TIME 			= "SHAKE_TIME";
	public final static int	SHAKE_TIME_DEF 		= 600;

	public final static String BRIGHTNESS_01_S 	= "BRIGHTNESS_01_S";
	public final static String BRIGHTNESS_02_S 	= "BRIGHTNESS_02_S";
	public final static String BRIGHTNESS_01_K 	= "BRIGHTNESS_01_K";
	public final static String BRIGHTNESS_02_K 	= "BRIGHTNESS_02_K";

	public final static String SCREEN_NO	 		= "SCREEN_NO";
	public final static int	screen_no_max		= 2;

	public final static String RADIOBUTTON_NO 		= "RADIOBUTTON_NO";

	public final static String SPINNER_CHECK 		= "SPINNER_CHECK";
	public final static String AUTOROTATE_CHECK 	= "AUTOROTATE_CHECK";
	public final static String BACKLIGHT_CHECK     = "BACKLIGHT_CHECK";
	public final static String BACKLIGHT_K_CHECK   = "BACKLIGHT_K_CHECK";

	public final static String CODI_ON_OPEN_CHECK   = "CODI_ON_OPEN_CHECK";
	public final static String CODI_ON_CLOSE_CHECK  = "CODI_ON_CLOSE_CHECK";

	public final static String PHONE_STATE_CHECK   = "PHONE_STATE_CHECK";
	public final static String UPTIME_CHECK 		= "UPTIME_CHECK";
	public final static String VOICE_CALL_MAX_CHECK= "VOICE_CALL_MAX_CHECK";

	public final static String DEBUG_CHECK			= "DEBUG_CHECK";
	public final static String STOP_ERR_VIBE_CHECK	= "STOP_ERR_VIBE_CHECK";
	public final static String CODI_14_CHECK 		= "CODI_14_CHECK";
	public final static String NOCHECK_CHECK 		= "NOCHECK_CHECK";

	/**
	 * These flags are fixed at class initialisation; 19, 21 and 26 are the API levels of KitKat,
	 * Lollipop and Oreo.
	 */
	public final static boolean isKitKat 	= ( android.os.Build.VERSION.SDK_INT >= 19 );
	public final static boolean isLOLLIPOP = ( android.os.Build.VERSION.SDK_INT >= 21 );
	public final static boolean isOREO		= ( android.os.Build.VERSION.SDK_INT >= 26 );
	
	public final static String modelname = Build.MODEL;
	public final static String modelversion = Build.DISPLAY;
	/**
	 * This model test matches any name containing the substring, while the next two need an exact
	 * match.
	 */
	public final static boolean isGEMINI  = modelname.contains("Gemini");
	public final static boolean isCOSMO  = modelname.equals("Cosmo_Communicator");
	public final static boolean isASTRO  = modelname.equals("Astro_Slide_5G_Transformer");


	public final static String channelId1		= "com.jp.ssipa.cosmoctl";
	public final static String channelId2		= "com.jp.ssipa.cosmoctl_googleplay";

	public final static int PlayStore_num=200;

	public static void debugLog(String s)
	{
		String TAG2 = "cosmoctl ";
		Log.v(TAG2,s);

		String PATH=Environment.getExternalStorageDirectory() + "/cosmoctl.log";

		// Append to the log file only when it already exists
		File file = new File(PATH);
		// File logging is opt-in: nothing is written, and no file is created, unless the log file
		// has already been made by some other means.
		if(file.exists()) {
			file.getParentFile().mkdir();

			Calendar calendar = Calendar.getInstance();

			// フォーマッタを生成
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss SSS");

			// The true flag opens in append mode; try-with-resources also closes the stream if the
			// write throws.
			try (FileOutputStream fos = new FileOutputStream(file, true)) {
				OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
				BufferedWriter bw = new BufferedWriter(osw);

				bw.write(sdf.format(calendar.getTime()) + " " + s);
				// A message that already ends in a newline is not given a second one, so each
				// entry ends with a single line break.
				if (!s.endsWith("\n"))
					bw.write("\n");
				bw.flush();
				bw.close();
			} catch (Exception e) {
				// Write failures are only reported to logcat and never reach the caller.
				Log.e(TAG2, "log file write failed", e);
			}
		}
	}

	/**
	 * The sendevent arguments are type, code and value: type 0 code 0 is the sync report, type 1
	 * is a key event, 164 is the Linux play/pause key code, and values 1 and 0 are press and
	 * release.
	 */
	public final static String PLAY_0= "sendevent /dev/input/event0 0   0 0\n";
	public final static String PLAY_1= "sendevent /dev/input/event0 1 164 1\n";
	public final static String PLAY_2= "sendevent /dev/input/event0 1 164 0\n";

	/**
	 * The order is press, sync, release, sync, so the device sees one complete key tap.
	 */
	public final static String MEDIAPLAY_PAUSE=	PLAY_1 + PLAY_0 + PLAY_2 + PLAY_0;

	/**
	 * dd copies the prepared file bytes straight into the event3 node, so these commands depend on
	 * the files that checkKbFast looks for.
	 */
	public final static String KB_ON_FAST ="dd if=/data/data/com.jp.ssipa.cosmoctl/files/cosmoctl_kbon  of=/dev/input/event3\n";
	public final static String KB_OFF_FAST="dd if=/data/data/com.jp.ssipa.cosmoctl/files/cosmoctl_kboff of=/dev/input/event3\n";

	public static boolean checkKbFast()
	{
		// Both files must exist; if either is missing the result is false.
		if( ( new File("/data/data/com.jp.ssipa.cosmoctl/files/cosmoctl_kbon")).exists() &&
			( new File("/data/data/com.jp.ssipa.cosmoctl/files/cosmoctl_kboff")).exists() )
			return true;
		return false;
	}

	public static String uptime()
	{
		// Worked example: 90061000 ms gives 1501 minutes and 25 hours, so the result is " 1d 1h 1m
		// ( 25h )", because 1501 - 1440 - 60 = 1.
		long minutes=SystemClock.uptimeMillis()/60000L;
		long hours=minutes/60;
		return " " + (hours/24) + "d " + (hours%24) + "h " + (minutes-(hours/24)*24*60-60*(hours%24)) + "m ( " + hours + "h )";
	}

	public static String stacktraceToString(Exception e)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The trace is printed into the in-memory writer rather than to stderr; the flush makes
		// sure all of it is in sw before it is returned.
		e.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * Every array opens with 0; array 0 has three 130 entries, array 1 has five, and array 2
	 * starts with a 260 entry.
	 */
	public final static long[] vibe_array_0={0,  130,130,130};
	public final static long[] vibe_array_1={0,  130,130,130,130,130};
	public final static long[] vibe_array_2={0,  260,130,130};


}
