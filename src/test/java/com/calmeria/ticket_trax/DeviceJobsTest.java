/*
 * Checks MyNativeActivity's device-info, location, battery and soft-keyboard calls against states
 * set with Host.device. On a generic phone the serial number is the device id if there is one,
 * else the Wi-Fi MAC plus the first three Bluetooth MAC bytes, else null. The first value found is
 * kept for the life of the activity. The GPS tests cover provider choice and show that no fix is
 * reported while location is disabled. The battery tests map status and plug type to a state of 1,
 * 2 or 3 and to the AC and USB flags.
 */
package com.calmeria.ticket_trax;

import static com.calmeria.ticket_trax.host.Host.device;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calmeria.ticket_trax.host.Host;
import com.calmeria.ticket_trax.host.devices.KeyboardDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device info, GPS, power and battery, soft keyboard. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    @Test
    public void deviceInfoGivesBrandModelAndTerminalSerial() throws Exception {
        MyNativeActivity a = Host.start();
        device("phone brand Pax model A920 serial 0820abc id 111");
        // The brand comes back upper-cased.
        assertEquals("PAX", a.deviceInfoGetManufacturerName());
        assertEquals("A920", a.deviceInfoGetModelNumber());
        assertEquals("0820abc", a.deviceInfoGetSerialNumber());
    }

    @Test
    public void genericSerialIsDeviceIdElseMacsElseNullAndKept() throws Exception {
        MyNativeActivity a = Host.start();
        device("phone brand google serial 0820 id none wifi none bt none");
        assertNull(a.deviceInfoGetSerialNumber());
        device("phone wifi 01:23:45:67:89:ab bt aa:bb:cc:dd:ee:ff");
        // Colons are dropped and hex is upper-cased: "0123456789AB" plus "AABBCC", the first three
        // Bluetooth bytes, gives 18 characters.
        assertEquals("0123456789ABAABBCC", a.deviceInfoGetSerialNumber());
        device("phone id 35693803ab wifi none");
        // A device id that appears later does not replace the serial already found.
        assertEquals("0123456789ABAABBCC", a.deviceInfoGetSerialNumber());

        // A fresh activity looks again, and an id present from the start wins, upper-cased.
        a = Host.start();
        device("phone id 35693803ab");
        assertEquals("35693803AB", a.deviceInfoGetSerialNumber());
    }

    @Test
    public void genericSerialWithoutBluetoothIsTheWifiMac() throws Exception {
        MyNativeActivity a = Host.start();
        device("phone brand google id none wifi 01:23:45:67:89:ab bt absent");
        // With Bluetooth absent rather than off, the Wi-Fi MAC alone is the serial.
        assertEquals("0123456789AB", a.deviceInfoGetSerialNumber());
    }

    @Test
    public void gpsGivesFixFromEnabledProvider() throws Exception {
        MyNativeActivity a = Host.start();
        a.GPSInitialize();
        device("gps off gps");
        device("gps on network");
        // Available with one provider on, here network while GPS is off.
        assertTrue(a.GPSIsAvailable());
        a.GPSEnable();
        // Enabled but with no fix yet, the status is false.
        assertFalse(a.GPSGetStatus());
        device("gps fix network 48.5 2.25 1.5");
        assertTrue(a.GPSGetStatus());
        // Latitude, longitude and the third value come back unchanged, to within 1e-9.
        assertArrayEquals(new double[] {48.5, 2.25, 1.5}, a.GPSGetLocation(), 1e-9);
        a.GPSDisable();
        device("gps fix network 10 20");
        // After GPSDisable, new fixes no longer set the status.
        assertFalse(a.GPSGetStatus());
    }

    @Test
    public void gpsPrefersNetworkThenFallsBackToGpsAndNeedsAProvider() throws Exception {
        MyNativeActivity a = Host.start();
        a.GPSInitialize();
        device("gps off network");
        device("gps off gps");
        assertFalse(a.GPSIsAvailable());
        a.GPSEnable();
        device("gps on gps");
        device("gps fix gps 1 2");
        // Enabling with no provider on starts nothing; a provider switched on afterwards goes
        // unused until GPSEnable is called again.
        assertFalse(a.GPSGetStatus());
        assertNull(a.GPSGetLocation());

        device("gps on network");
        a.GPSEnable();
        device("gps fix gps 3 4");
        device("gps fix network 5 6");
        // With network on, the network fix is the one reported even though a GPS fix also arrived.
        assertEquals(5, a.GPSGetLocation()[0], 0);
        device("gps off network");
        a.GPSEnable();
        device("gps fix gps 7 8");
        // With network off, enabling again falls back to the GPS provider.
        assertEquals(7, a.GPSGetLocation()[0], 0);
    }

    @Test
    public void batteryBroadcastGivesSourceChargeAndState() throws Exception {
        MyNativeActivity a = Host.start();
        device("battery charging usb 57");
        assertTrue(a.isPowerBatteryOnUSBCheck());
        assertFalse(a.isPowerBatteryOnACCheck());
        assertEquals(57, a.getPowerBatteryCharge());
        // A charging battery gives state 3 and the charge percent as set.
        assertEquals(3, a.getPowerBatteryState());
    }

    @Test
    public void batteryStatusesAndPlugTypes() throws Exception {
        MyNativeActivity a = Host.start();
        // Each pair maps a status and plug type to expected state, AC flag and USB flag; full
        // gives 1, charging 3, and discharging, unknown and not-charging 2, while a wireless plug
        // sets neither flag.
        String[][] cases = {{"full ac", "1 true false"}, {"discharging none", "2 false false"},
                {"unknown wireless", "2 false false"}, {"charging ac", "3 true false"},
                {"notcharging usb", "2 false true"}};
        for (String[] c : cases) {
            device("battery " + c[0] + " 50");
            // The case string is the failure message, so a mismatch names the status and plug that
            // broke.
            assertEquals(c[0], c[1], a.getPowerBatteryState() + " " + a.isPowerBatteryOnACCheck()
                    + " " + a.isPowerBatteryOnUSBCheck());
        }
    }

    @Test
    public void softKeyboardShowsWithInputTypeAndHides() throws Exception {
        MyNativeActivity a = Host.start();
        // Mode 1 shows the keyboard with input type 2 (numeric class) and mode 2 with type 0; each
        // call runs through Host.call.
        Host.call(() -> { a.enableSoftKeyboard(1); return null; });
        assertEquals("shown, input type 2", KeyboardDevice.state());
        Host.call(() -> { a.enableSoftKeyboard(2); return null; });
        assertEquals("shown, input type 0", KeyboardDevice.state());
        Host.call(() -> { a.disableSoftKeyboard(); return null; });
        assertEquals("hidden", KeyboardDevice.state());
    }
}
