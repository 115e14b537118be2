package com.jp.ssipa.cosmoctl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.hardware.Sensor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * cosmoctlCommon reads Build.MODEL once, when it loads. The instrumented package named here
 * matches no class: it only gives this test a class loader of its own, where the model is set
 * before cosmoctlCommon loads.
 */
@Config(instrumentedPackages = "cosmo.model")
public class CosmoRotationTest extends ServiceTestBase {

    @Test
    public void job15_job24_lyingFlatForcesLandscapeOnTheCosmo() {
        ShadowBuild.setModel("Cosmo_Communicator");
        assertTrue(cosmoctlCommon.isCOSMO);
        pref.edit().putBoolean("AUTOROTATE_CHECK", true).putInt("PLAYSTORE_CNT", 5).commit();
        Sensor rotation = sensor(Sensor.TYPE_ROTATION_VECTOR);
        MyService s = start("SET");

        send(rotation, 0f, 0.5f, 0.5f); // rot1 360, rot2 45: flat, top edge away
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, overlays(s).get(0).screenOrientation);
        assertEquals(5, pref.getInt("PLAYSTORE_CNT", 0)); // only a change of rota counts

        RuntimeEnvironment.setQualifiers("land");
        send(rotation, -0.5f, -0.1f, 0.5f); // rot1 101: turned a quarter
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, overlays(s).get(0).screenOrientation);
        assertEquals(1, overlays(s).size());
        assertEquals(6, pref.getInt("PLAYSTORE_CNT", 0));
        send(rotation, -0.5f, -0.1f, 0.5f);
        assertEquals(6, pref.getInt("PLAYSTORE_CNT", 0));
    }
}
