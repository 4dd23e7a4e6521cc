/*
 * Static helpers for device checks, hex parsing, random digit strings, blocking pauses and
 * one-line files that remember paired peripheral addresses. Each save/get pair writes and reads
 * the same file name under a caller-given path, so a value saved with savePariedPrinter is
 * returned by getPairedPrinter for the same path.
 */
package com.calmeria.ticket_trax.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

public class Utils {

    public static boolean isBLESupported(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the sticky battery-changed intent without registering a receiver and scales the level
     * to a percentage. For example, rawLevel 7 with scale 50 gives 14 and returns false, while 10
     * of 100 gives 10 and returns true.
     */
    public static boolean isBatterLow(Context context) {

        Intent batteryIntent = context.registerReceiver(null, new IntentFilter (Intent.ACTION_BATTERY_CHANGED));
        int rawLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        int level = (rawLevel * 100) / scale;

        return (level <= 10);
    }

    /**
     * Each call yields six decimal digits appended as text, leading zeros included, so a result
     * such as "004917" is possible.
     */
    public static String randomNumber() {
        String num = "";
        for (int i=0; i<6; i++) {
            num = num + new Random().nextInt(10);
        }
        return num;
    }

    /**
     * Parses two hex characters per byte, and an odd trailing character is dropped, so "0A1"
     * yields the single byte 0x0A. Null or empty input gives an empty array, and a non-hex pair
     * throws NumberFormatException.
     */
    public static byte[] hexToByteArray(String hexStr) {
        if (hexStr == null)
            hexStr = "";
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        for (int i=0; i<hexStr.length()-1; i+=2)
            bao.write( Integer.parseInt(hexStr.substring(i, i+2), 16));
        return bao.toByteArray();
    }

    public static byte[] hexToByteArray(String hexStr, int sizeByteArray) {
        if (hexStr == null)
            hexStr = "";
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        for (int i=0; i<hexStr.length()-1; i+=2)
            bao.write( Integer.parseInt(hexStr.substring(i, i+2), 16));
        byte[] buffer = bao.toByteArray();
        // copyOfRange pads with zero bytes or truncates, so "0A1B" with size 4 gives 0A 1B 00 00,
        // and with size 1 gives 0A.
        buffer = Arrays.copyOfRange(buffer,0,sizeByteArray);
        return buffer;
    }

    /**
     * Overwrites the file with the address alone, and failures are printed rather than thrown. The
     * path is joined to the file name by plain concatenation, so a directory path needs its
     * trailing separator.
     */
    public static void savePariedMagReader(String mCurrentPath, String address) {
        try (FileWriter writer = new FileWriter(mCurrentPath + Constants.MAGREADER_FILENAME)) {
            writer.write(address);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the last line of the file, or null when the file is missing, unreadable or empty.
     */
    public static String getPairedMagReader(String mCurrentPath) {
        File myFile = new File(mCurrentPath + Constants.MAGREADER_FILENAME);
        String myData = null;
        try (BufferedReader br = new BufferedReader(new FileReader(myFile))) {
            String aDataRow = "";
            while ((aDataRow = br.readLine()) != null) {
                myData = aDataRow;
            }
        } catch (IOException e) {}
        return myData;
    }

    public static void savePariedPrinter(String mCurrentPath, String address) {
        try (FileWriter writer = new FileWriter(mCurrentPath + Constants.PRINTER_FILENAME)) {
            writer.write(address);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getPairedPrinter(String mCurrentPath) {
        File myFile = new File(mCurrentPath + Constants.PRINTER_FILENAME);
        String myData = null;
        try (BufferedReader br = new BufferedReader(new FileReader(myFile))) {
            String aDataRow = "";
            while ((aDataRow = br.readLine()) != null) {
                myData = aDataRow;
            }
        } catch (IOException e) {}
        return myData;
    }

    /**
     * Blocks the calling thread; an interrupt ends the sleep early and is only printed.
     */
    public static void setPause(long timeMillis) {
        try {
            Thread.sleep(timeMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
