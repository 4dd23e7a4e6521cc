/* Stand-in for PAX's DAL (device access layer) IDAL: the terminal's device services. The library
 * only passes it on, so it declares no members here. */
package com.pax.dal;

public interface IDAL {
}
