/* Stand-in for the PAX POSLink SDK's POSLinkCommSettingListenerManager: keeps the listeners that
 * hear of each CommSetting set through PosLink. */
package com.pax.poslink.setting;

import com.pax.poslink.CommSetting;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class POSLinkCommSettingListenerManager {

    public interface POSLinkCommSettingListener {
        void onSet(CommSetting setting);
    }

    private static final List<POSLinkCommSettingListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addListener(POSLinkCommSettingListener listener) {
        LISTENERS.add(listener);
    }

    public static void notifySet(CommSetting setting) {
        for (POSLinkCommSettingListener listener : LISTENERS) {
            listener.onSet(setting);
        }
    }
}
