/*
 * Starts the activity through Host and checks what start sets up: a SoftKeyboardController view in
 * the content root and a receiver for battery-change broadcasts. It also checks that
 * initializeAndroidLayer answers 1 for types 23, 24 and 17.
 */
package com.calmeria.ticket_trax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.calmeria.ticket_trax.controller.SoftKeyboardController;
import com.calmeria.ticket_trax.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyNativeActivityTest {

    @Test
    public void startAddsKeyboardViewAndRegistersBatteryReceiver() throws Exception {
        MyNativeActivity activity = Host.start();

        ViewGroup content = activity.findViewById(android.R.id.content);
        boolean keyboard = false;
        // Only direct children of the content root are checked, so a keyboard view nested deeper
        // would not count.
        for (int i = 0; i < content.getChildCount(); i++)
            keyboard |= content.getChildAt(i) instanceof SoftKeyboardController;
        assertTrue(keyboard);

        // Searches every receiver registered on the application for one whose intent filter has
        // the battery-changed action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED)));
    }

    @Test
    public void initializeAndroidLayerAnswersPerType() throws Exception {
        MyNativeActivity activity = Host.start();

        // 23 and 24 need no master controller; the generic controller's printer initializes.
        assertEquals(1, (int) Host.call(() -> activity.initializeAndroidLayer(23)));
        assertEquals(1, (int) Host.call(() -> activity.initializeAndroidLayer(24)));
        // Type 17 is also the type PrintersTest uses before enabling its Woosim and BBPos
        // printers.
        assertEquals(1, (int) Host.call(() -> activity.initializeAndroidLayer(17)));
    }
}
