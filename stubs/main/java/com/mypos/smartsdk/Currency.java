/* Stand-in for the myPOS smart sdk's Currency: the currencies a transaction may be in. */
package com.mypos.smartsdk;

public enum Currency {
    CHF, EUR, GBP
}
