/*
 * Version values that Utils packs into the level check sent to the provider service.
 */
package com.pax.neptune.diamond.api;

public class Constants {
    public static final String VERSION_NAME = "20180208";
    public static final int VERSION_SUB = 0;
}
