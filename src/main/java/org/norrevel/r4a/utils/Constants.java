package org.norrevel.r4a.utils;

/**
 * Name of the shared-preferences file (SETTINGS) and the keys stored in it.
 */
public class Constants {

    public static String SETTINGS = "SETTINGS";
    public static String TOKEN = "TOKEN";
    public static String ORGANIZATION = "ORGANIZATION";
    public static String USER = "USER";
    public static String FARMERS = "FARMERS";
    // The server address; R.string.server_url when unset
    public static String SERVER = "server";
    // The account TestJob logs in with
    public static String EMAIL = "email";
    public static String PASSWORD = "password";


}
