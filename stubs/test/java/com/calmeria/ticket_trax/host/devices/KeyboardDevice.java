/*
 * Host side: stands in for the input method. It prints "keyboard hidden" or "keyboard shown, input
 * type N" (N the EditorInfo input type the focused view asks for) when that changes, and on
 * "device keyboard state".
 */
package com.calmeria.ticket_trax.host.devices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.calmeria.ticket_trax.host.Host;
import com.calmeria.ticket_trax.host.HostDevice;

public class KeyboardDevice implements HostDevice {
    @Override
    public void attach(Application app) {
        shadowOf(app.getSystemService(InputMethodManager.class))
                .setSoftInputVisibilityHandler(v -> Host.println("keyboard " + state()));
    }

    @Override
    public void handle(String[] a) {
        Host.println("keyboard " + state());
    }

    public static String state() {
        Activity a = Host.activity();
        if (!shadowOf(a.getSystemService(InputMethodManager.class)).isSoftInputVisible())
            return "hidden";
        EditorInfo info = new EditorInfo();
        a.getWindow().getDecorView().findFocus().onCreateInputConnection(info);
        return "shown, input type " + info.inputType;
    }
}
