/*
 * Supplies the brand, the model and a serial number for the running device. getDeviceSerialNumber
 * returns the cached mDeviceSerialNumber if one exists. Otherwise it chooses by brand: when the
 * uppercased brand contains one of six listed substrings it takes Build.SERIAL, and for any other
 * brand it tries the telephony device id, then a value built from the Wi-Fi and Bluetooth MAC
 * addresses, and uppercases the result. Every successful path stores its value in
 * mDeviceSerialNumber, so later calls on the same instance return it unchanged.
 */
package com.calmeria.ticket_trax.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInfo {
    private Context mAppContext = null ;
    /**
     * Cached serial number, where null means none found yet. If the generic path finds nothing,
     * this stays null and the next call tries every source again.
     */
    private String  mDeviceSerialNumber = null;

    public DeviceInfo( Context context )
    {
        mAppContext = context;
    }

    public String getDeviceManufacturerName() { return( Build.BRAND.toUpperCase()); }
    public String getDeviceModelNumber() { return( Build.MODEL); }
    public String getDeviceSerialNumber() {

        // IF WE HAVE ALREADY GENERATED A SERIALNUMBER THEN JUST RETURN THIS EXISTING VALUE.
        //
        if( mDeviceSerialNumber != null ) {
            return( mDeviceSerialNumber );
        }

        // The brand is uppercased before the checks, so the matching does not depend on the
        // brand's case.
        if( getDeviceManufacturerName().contains( "ALPS" ) ||
                getDeviceManufacturerName().contains("BLUEBIRD") ||
                getDeviceManufacturerName().contains("FLEX") ||
                getDeviceManufacturerName().contains("JANAM") ||
                getDeviceManufacturerName().contains("PAX") ||
                getDeviceManufacturerName().contains("WIZARPOS") )

        {
            return( getDeviceSerialNumber_Terminal());
        } else {
            return( getDeviceSerialNumber_GenericAndroid());
        }
    }

    public String getDeviceSerialNumber_Terminal() {
        // This overwrites the cache even when the method is called directly rather than through
        // getDeviceSerialNumber.
        mDeviceSerialNumber = Build.SERIAL;
        return( mDeviceSerialNumber );
    }

    public String getDeviceSerialNumber_GenericAndroid() {
        // || short-circuits, so the MAC-based value is only built when no telephony id is
        // available.
        if( getRadioSerialNumber() == true ||
                generateDeviceSerialNumber() == true ) {

            if( mDeviceSerialNumber != null ) {
                mDeviceSerialNumber = mDeviceSerialNumber.toUpperCase();
            }
            return( mDeviceSerialNumber );
        }
        return( null );
    }

    private Boolean generateDeviceSerialNumber()
    {
        String wifiMacAddress = getWIFIMACAddress();
        if( wifiMacAddress == null ) {
            return( false );
        } else {
            // REMOVE ALL THE ':' CHARACTERS
            //
            mDeviceSerialNumber = wifiMacAddress.replace( ":", "" );

            String bluetoothMacAddress = getBluetoothMACAddress();
            if( bluetoothMacAddress != null ) {
                // Only the first six characters of the stripped Bluetooth address are appended,
                // giving 12 + 6 = 18 characters in total. Without a Bluetooth adapter the serial
                // is just the 12 Wi-Fi characters.
                mDeviceSerialNumber += bluetoothMacAddress.replace(":", "").substring(0, 6);
            }
        }
        return( true );
    }

    private String getBluetoothMACAddress() {
        // Retrieve the BluetoothManager
        BluetoothManager btMgr =
                (BluetoothManager)mAppContext.getSystemService(Context.BLUETOOTH_SERVICE);

        // Get the active BluetoothAdapter, null on a device without Bluetooth
        BluetoothAdapter adapter = btMgr.getAdapter();
        String btDeviceAddress = ( adapter != null ) ? adapter.getAddress() : null;
        return( btDeviceAddress );
    }

    private Boolean getRadioSerialNumber() {
        // Use the telephony device id when available
        TelephonyManager telephonyManager = ((TelephonyManager) mAppContext.getSystemService( Context.TELEPHONY_SERVICE));
        String deviceId = telephonyManager.getDeviceId();
        if( deviceId != null ) {
            mDeviceSerialNumber = deviceId;
            return( true );
        }
        return( false );
    }

    private String getWIFIMACAddress() {
        // Retrieve the WifiManager
        WifiManager wifiMgr = (WifiManager) mAppContext.getSystemService( Context.WIFI_SERVICE );
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String wifiMacAddress = wifiInfo.getMacAddress();
        return( wifiMacAddress );
    }
}
