/*
 * Holds the API base URL, which the root_url system property can override.
 */
package com.peltario.swaasaplatform;

public class AppConstants {
    public static final String root_url = System.getProperty("root_url", "https://sandbox.coughapi.example/api/");
    public static final int RECORDING_VISUALIZATION_INTERVAL = 13;
}
