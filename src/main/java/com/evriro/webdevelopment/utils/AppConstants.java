/*
 * Holds the app version code as a public, reassignable static string.
 */
package com.evriro.webdevelopment.utils;

public class AppConstants {
    public static String versionCode = "52";
}
