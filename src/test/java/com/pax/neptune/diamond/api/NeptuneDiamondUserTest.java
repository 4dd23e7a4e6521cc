/*
 * Checks, under Robolectric, the messages with which getDal of the NeptuneDiamondUser singleton
 * fails. With no Neptune package installed, it asks to install Neptune; once a bare package entry
 * for it exists, it asks to update it instead.
 */
package com.pax.neptune.diamond.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NeptuneDiamondUserTest {

    /**
     * Gives the message of any exception getDal throws, or null when getDal returns normally, so
     * each step is one string comparison.
     */
    static String error(Context context) {
        try {
            NeptuneDiamondUser.getInstance().getDal(context);
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Test
    public void getDalNeedsNeptuneAndOneService() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("PLS INSTALL NEPTUNE", error(context));
        PackageInfo neptune = new PackageInfo();
        neptune.packageName = "com.pax.ipp.neptune";
        // The package is registered with the shadow package manager and declares nothing beyond
        // its name, which turns the install message into the update one.
        shadowOf(context.getPackageManager()).installPackage(neptune);
        assertEquals("PLS UPDATE NEPTUNE", error(context));
    }
}
