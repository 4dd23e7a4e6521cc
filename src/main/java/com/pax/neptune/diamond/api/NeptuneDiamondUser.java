/*
 * Lazily created singleton that hands out the device IDAL, loading it from the shared dex on first
 * use and caching it afterwards.
 */
package com.pax.neptune.diamond.api;

import android.content.Context;

import com.pax.dal.IDAL;

public class NeptuneDiamondUser {
    private IDAL dal;
    private static NeptuneDiamondUser neptuneDiamondUser;

    private NeptuneDiamondUser(){

    }

    public synchronized static NeptuneDiamondUser getInstance(){
        if(neptuneDiamondUser == null){
            neptuneDiamondUser = new NeptuneDiamondUser();
        }
        return neptuneDiamondUser;
    }

    public IDAL getDal(Context context) throws Exception {
        // The service check runs on every call, even when the cached IDAL is returned, so a
        // missing provider still throws or ends the process.
        Utils.checkNeptuneLiteService(context);
        if (dal != null) {
            return dal;
        }
        dal = Utils.loadDalDex(context);
        return dal;
    }
}
