/* Stand-in for PAX's DAL IDALProxy: what the DAL dex's entry class implements; it hands out the DAL. */
package com.pax.dal.proxy;

import com.pax.dal.IDAL;

public interface IDALProxy {
    IDAL getDal();
}
