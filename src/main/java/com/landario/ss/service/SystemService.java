/*
 * Wraps the native smartHomeSS library to read and change home security modes. Queries and updates
 * go through CallCV with a command name, dbName, serverAddress and SQL text. Mode-change events go
 * through CallMM with a numeric condition. Callers get the shared instance from getInstence and
 * must call setServer first, or both connection values are passed as null. Native results use "-1"
 * to mark failure, and query results are split on '&' with field 1 holding the value.
 */
package com.landario.ss.service;

import android.text.TextUtils;

import com.landario.common.Log;

public class SystemService {
    static {
        // Runs once when the class initializes, before any native method can be called.
        System.loadLibrary("smartHomeSS");
    }

    private static SystemService instance;

    private String serverAddress;
    private String dbName;

    /**
     * These are passed to CallMM as the condition for setting or unsetting away mode and in-home
     * mode.
     */
    private static int awaySetCode = 0x15;
    private static int awayUnsetCode = 0x16;
    private static int inHomeSetCode = 0x17;
    private static int inHomeUnsetCode = 0x18;

    // native Function List
    public static native String CallCV(String[] szQuery);
    public static native int CallMM(String[] szQuery);

    /**
     * Created on the first call and reused afterwards.
     */
    public static SystemService getInstence() {
        if (instance == null)
            instance = new SystemService();

        return instance;
    }

    private String queryDb(String query) {
        String[] arrayQuery = new String[4];

        arrayQuery[0] = "getMySqlDBInfo";
        arrayQuery[1] = dbName;
        arrayQuery[2] = serverAddress;
        arrayQuery[3] = query;

        return CallCV(arrayQuery);
    }

    /**
     * The separator is wrapped in a regex character class, so "[&]" splits "x&1" into ["x", "1"].
     * An empty result returns null, and any exception, such as a null result, also returns null.
     */
    private String[] splitResult(final String result, final String split) {
        try {
            if (!result.equalsIgnoreCase(""))
                return TextUtils.split(result, "[" + split + "]");
            else
                return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String updateDb(String query) {
        String[] arrayQuery = new String[4];

        arrayQuery[0] = "setMySqlDBInfo";
        arrayQuery[1] = dbName;
        arrayQuery[2] = serverAddress;
        arrayQuery[3] = query;

        return CallCV(arrayQuery);
    }

    /**
     * Returns 1 when field 1 parses to 1 and 0 for any other number. It returns -1 for a null or
     * "-1" result or an empty split. For example, "a&1" gives 1 and "a&0" gives 0.
     */
    public int getAwayMode() {
        final String result = queryDb("call proc_security_info()");

        if (result != null && !result.equalsIgnoreCase("-1")) {
            final String[] res = splitResult(result, "&");
            if (res == null) return -1;

            if (Integer.valueOf(res[1]) == 1) {
                return 1;
            } else {
                return 0;
            }
        }
        return -1;
    }

    public int getInHomeMode() {
        final String result = queryDb("SELECT si_prevent FROM tbl_security_inhome");

        if (result != null && !result.equalsIgnoreCase("-1")) {
            final String[] res = splitResult(result, "&");
            if (res == null) return -1;

            // Unlike getAwayMode, this returns the parsed number as is, not folded to 0 or 1.
            return Integer.valueOf(res[1]);
        } else {
            return -1;
        }
    }

    /**
     * "Supported" here only means the query returned something other than null or "-1"; the
     * content is never parsed.
     */
    public boolean isSupportAwayMode() {
        final String result = queryDb("call proc_security_info()");

        if (result == null) {
            return false;
        }
        if (result.equalsIgnoreCase("-1")) {
            Log.e("GoOut Set check. Failed.~~~~~~~~~~~~ ");
            return false;
        }
        else {
            return true;
        }
    }

    public boolean isSupportSensorMode() {
        final String result = queryDb("SELECT si_prevent FROM tbl_security_inhome");

        if (result == null) {
            return false;
        }
        if (result.equalsIgnoreCase("-1")) {
            Log.e("Security Set check. fail................!! ");
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Returns the native int as a string, so callers compare it against "-1" to detect failure.
     */
    public String reqCheckEvent(int condition, String strAddress) {
        return String.valueOf(CallMM(new String[] {"reqCheckEvent", dbName, serverAddress, String.valueOf(condition), strAddress}));
    }

    /**
     * Sends exactly one event code per call and returns true unless CallMM answered -1. The log
     * line always prints the initial "0".
     */
    public boolean setAwayMode(boolean onoff) {
        String strRet = "0";

        Log.d("condition : " + onoff);
        Log.d("strRet=" + strRet);

        if (onoff) {
            strRet = reqCheckEvent(awaySetCode, "");

            if (!strRet.equalsIgnoreCase("-1"))
                return true;
        }
        else {
            strRet = reqCheckEvent(awayUnsetCode, "");

            if (!strRet.equalsIgnoreCase("-1"))
                return true;
        }

        return false;
    }

    /**
     * The table update runs first, and the event is sent only if the update did not return "-1".
     * Both steps must succeed for true. If the update succeeds but the event fails, the table
     * stays changed.
     */
    public boolean setInHomeMode(boolean onoff) {
        String       strQuery;
        String strRet="0";

        if (onoff)
        {
            strQuery = "UPDATE tbl_security_inhome SET si_prevent = 1";
            strRet = updateDb(strQuery);
        }
        else
        {
            strQuery = "UPDATE tbl_security_inhome SET si_prevent = 0";
            strRet = updateDb(strQuery);
        }

        if (!strRet.equalsIgnoreCase("-1"))
        {
            if (onoff)
            {
                strRet = reqCheckEvent(inHomeSetCode,"");

                if(!strRet.equalsIgnoreCase("-1"))
                    return true;
            }
            else
            {
                strRet = reqCheckEvent(inHomeUnsetCode,"");

                if(!strRet.equalsIgnoreCase("-1"))
                    return true;
            }
        }

        return false;
    }

    /**
     * Away mode is handled first. If it is on and both the update and the event succeed, this
     * returns true at once without looking at in-home mode. If that path fails, it falls through
     * to the in-home step. When neither mode reads as 1, the result is false.
     */
    public boolean setOffMode() {
        boolean isSuccess = false;

        String strQuery;
        String strRet;

        if (getAwayMode() == 1) {
            strQuery = "UPDATE tbl_security SET s_outing = 0";

            strRet = updateDb(strQuery);
            if (!strRet.equalsIgnoreCase("-1")) {
                strRet = reqCheckEvent(awayUnsetCode, "");

                if (!strRet.equalsIgnoreCase("-1"))
                    return true;
            }
        }

        if (getInHomeMode() == 1) {
            strQuery = "UPDATE tbl_security_inhome SET si_prevent = 0";
            strRet = updateDb(strQuery);

            if (!strRet.equalsIgnoreCase("-1")) {
                strRet = reqCheckEvent(inHomeUnsetCode, "");

                if (!strRet.equalsIgnoreCase("-1"))
                    isSuccess = true;
                else
                    isSuccess = false;
            }
        }

        return isSuccess;
    }

    /**
     * Must be called before any query, update or event; these values are sent with every native
     * call.
     */
    public void setServer(String server, String dbName) {
        this.serverAddress = server;
        this.dbName = dbName;
    }
}
