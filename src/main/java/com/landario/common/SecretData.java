package com.landario.common;

import com.landario.ruvie.BuildConfig;

/**
 * The debug menu's key: "<site code>-<app id>". Its part before the first '-' is the signed-in
 * site's code, which Settings asks for before it opens the hidden menu.
 */
public class SecretData {
    private static final SecretData instance = new SecretData();

    public static SecretData getInstance() {
        return instance;
    }

    public String getSecretKey() {
        return Constant.siteCode + "-" + BuildConfig.APPLICATION_ID;
    }
}
