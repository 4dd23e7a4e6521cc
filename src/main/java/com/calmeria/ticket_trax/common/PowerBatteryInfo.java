/*
 * Tracks battery and charger state from system broadcasts. The constructor registers an inner
 * receiver with the activity, and each broadcast updates fields that the accessors return. Values
 * stay at their constructor defaults (unknown state, level 0, not charging, level okay) until the
 * first battery-changed broadcast arrives. Because that intent is sticky, the platform delivers it
 * as soon as the receiver is registered.
 */
package com.calmeria.ticket_trax.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.calmeria.ticket_trax.MyNativeActivity;

public class PowerBatteryInfo 
{
 private MyNativeActivity mNativeActivity;
 
 private boolean bACCharge;
 private boolean bUSBCharge;
 /**
  * True while the battery is reported okay; a low-battery broadcast sets it false and a
  * battery-okay broadcast sets it true again.
  */
 private boolean bBatteryLevel;
 
 /**
  * Raw EXTRA_LEVEL value, not scaled to a percentage, and -1 when the broadcast lacks the extra.
  */
 private int iChargeLevel; 
 
 private int iBatteryState;
 
 public PowerBatteryInfo(MyNativeActivity mainActivity)
 {
  bACCharge = false;
  bUSBCharge = false;
  bBatteryLevel = true;
  
  iChargeLevel = 0;

  iBatteryState = Constants.BATTERY_STATE_UNKNOWN;
  
  mNativeActivity = mainActivity;
  
  IntentFilter mIntentFilter = new IntentFilter();
  mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
  mIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
  mIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
  mIntentFilter.addAction(Intent.ACTION_BATTERY_LOW);
  mIntentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
  
  BatteryBroadcastReceiver mBatteryBroadcastReceiver = new BatteryBroadcastReceiver();
  // The receiver reference is kept only in this local variable, so broadcasts are the only path by
  // which the fields change.
  mNativeActivity.registerReceiver(mBatteryBroadcastReceiver, mIntentFilter);
 }
 
 //****************************************************************************
 //Accessor functions
 public boolean isACChargingSource()	    { return bACCharge;    }
 public boolean isUSBChargingSource()	    { return bUSBCharge;   }
 public boolean isBatteryLevel()	        { return bBatteryLevel; }
 
 public int getBatteryCharge() 	            { return iChargeLevel;      }
 public int getBatteryState() 	            { return iBatteryState;      }

 //****************************************************************************
 //BroadcastReceiver
 private class BatteryBroadcastReceiver extends BroadcastReceiver {

  public BatteryBroadcastReceiver()
  {
	  
  }
  
  @Override
  public void onReceive(Context context, Intent intent) 
  {
   String action = intent.getAction();
   
   if(action.equals(Intent.ACTION_BATTERY_CHANGED))
   {
    int charge = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    
    // Unknown status, or a missing extra read as -1, keeps the previous value.
    if(charge == BatteryManager.BATTERY_STATUS_CHARGING)     { iBatteryState = Constants.BATTERY_STATE_CHARGING; 
    }
    if(charge == BatteryManager.BATTERY_STATUS_DISCHARGING)  { iBatteryState = Constants.BATTERY_STATE_DISCHARGING; 
    }
    // NOT_CHARGING is folded into the discharging state, so callers cannot tell the two apart.
    if(charge == BatteryManager.BATTERY_STATUS_NOT_CHARGING) { iBatteryState = Constants.BATTERY_STATE_DISCHARGING; 
    }
    if(charge == BatteryManager.BATTERY_STATUS_FULL)         { iBatteryState = Constants.BATTERY_STATE_CHARGED; 
    }

    // The plugged extra names a single source. For example, BATTERY_PLUGGED_AC sets only
    // bACCharge, while wireless, unplugged (0) or a missing extra (-1) leaves both flags false.
    charge = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
    bUSBCharge = (charge == BatteryManager.BATTERY_PLUGGED_USB    );
    bACCharge  = (charge == BatteryManager.BATTERY_PLUGGED_AC     );
    
    iChargeLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
   }
   
   // Connect and disconnect broadcasts are received but change nothing; the charging source is
   // refreshed only by the next battery-changed broadcast.
   if(action.equals(Intent.ACTION_POWER_CONNECTED))
   {
   }
   
   if(action.equals(Intent.ACTION_POWER_DISCONNECTED))
   {
   }
   
   if(action.equals(Intent.ACTION_BATTERY_LOW))
   {
	bBatteryLevel = false;
   }

   if(action.equals(Intent.ACTION_BATTERY_OKAY))
   {
	bBatteryLevel = true;
   }
  }
 }
}
