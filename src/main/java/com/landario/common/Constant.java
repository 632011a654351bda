package com.landario.common;

public class Constant {
    /** The signed-in site's code; set at sign-in and read by the screens that differ per site. */
    public static String siteCode = "";
}
