/*
 * Client facade over a native library, loaded in the static block, whose single entry point CallDS
 * takes a command name followed by string arguments and returns a string. A shared instance from
 * getInstence is configured by setServer, and its clientId and authKey are sent with every
 * command, so setServer must run first. Count, item and set methods build positional argument
 * arrays and pass them to CallDS, directly or through callWithCredentials. They then read the
 * reply: "-1" means failure for item reads, "1" means success for most set calls, and &-separated
 * fields make up a data record.
 */
package com.landario.ds.service;

import android.text.TextUtils;

import com.landario.common.Constant;
import com.landario.common.Log;
import com.landario.ruvie.device.EnvSensorData;
import com.landario.ruvie.device.FanSystemData;
import com.landario.ruvie.device.HeatingControllerData;
import com.landario.ruvie.device.LightData;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class DsRemoteService {
    static {
        System.loadLibrary("smartHomeDS");
    }
    /**
     * Reply string that callAndCheckOk treats as success.
     */
    static public final String SOAP_OK = "1";
    static public final String AWAYMODE = "awaymode";
    static public final String LIGHT = "light";
    static public final String GASVALVE = "gasvalve";
    static public final String HEATINGCONTROLLER = "boiler";
    static public final String STANDBYPOWER = "readypower";
    static public final String BUNDLESWITCH = "bundlelight";
    static public final String CURTAIN = "curtain";
    static public final String FANSYSTEM = "fansystem";
    static public final String ENVSENSOR = "envsensor";

    /**
     * Curtain action values; setCurtainClose, setCurtainOpen and setCurtainStop send 0, 1 and 2 in
     * the same argument slot.
     */
    static public final int CURTAINDO_CLOSE = 0;
    static public final int CURTAINDO_OPEN  = 1;
    static public final int CURTAINDO_STOP  = 2;


    static public final int F_CURTAINDO = 0;
    static public final int F_CURTAINANGULAR = 1;
    static public final int F_CURTAINDEVERROR = 2;


    static final ArrayList deviceTypes = new ArrayList();
    static {
        deviceTypes.add(LIGHT);
        deviceTypes.add(GASVALVE);
        deviceTypes.add(HEATINGCONTROLLER);
        deviceTypes.add(BUNDLESWITCH);
        deviceTypes.add(CURTAIN);
        deviceTypes.add(FANSYSTEM);
        deviceTypes.add(ENVSENSOR);

    }

    private static DsRemoteService instence;
    private String authKey;
    private String clientId;
    private String serverUrl;
    private String serverPort;


    /**
     * Arguments are positional: index 0 is the command name and, in every array built here,
     * indices 1 and 2 are clientId and authKey.
     */
    static public native String CallDS(String [] objItem);

    /**
     * Asks for category 1 and expects name=value pairs joined by &; each pair whose value is
     * exactly "support" adds its name. Example: "light=support&curtain=none" yields [light]. A
     * "-1" reply, or one with no &, gives an empty list even if it holds a single supported pair.
     */
    public ArrayList<String> getSupportDevices() {
        ArrayList<String> supportedDevices = new ArrayList<String>();
        final int DEV_CATEGORY = 1;
        String str = CallDS(new String[]{"getDeviceCategoryItem", clientId , authKey, Integer.toString(DEV_CATEGORY)});
        String [] names;
        if (!str.equalsIgnoreCase("-1")) {
            Log.d("str=" + str);
            if (str.contains("&")) {
                names = str.split("&");
                for (String item : names) {
                    if (item.contains("=")) {
                        String[] items = item.split("=");
                        String key = items[0];
                        String value = items[1];
                        Log.d("key=" + key + ", value=" + value);
                        if ("support".equals(value)) {
                            supportedDevices.add(key);
                        }
                    }
                }
                // For site codes GS3 and LS9 the environment sensor is added even when the reply
                // did not list it as supported, but only when the reply was not "-1" and contained
                // an &.
                if (!supportedDevices.contains(ENVSENSOR) &&
                        (Constant.siteCode.equals("GS3") || Constant.siteCode.equals("LS9"))) {
                    supportedDevices.add(ENVSENSOR);
                }
            }
        }
        return supportedDevices;
    }
    /**
     * Lazily creates one shared instance; the credentials stored on it by setServer are used by
     * all later calls.
     */
    static public DsRemoteService getInstence(){
        if (instence == null )
            instence = new DsRemoteService();
        return instence;
    }

    /**
     * Maps the type constants to their count commands; unknown names give 0, and BUNDLESWITCH
     * gives only 0 or 1 from hasBundleLights rather than a count.
     */
    public int getCount(String name) {
        if (LIGHT.equals(name)) {
            return getLightCount();
        } else if (GASVALVE.equals(name)) {
            return getGasValveCount();
        } else if (HEATINGCONTROLLER.equals(name)) {
            return getHeatingControllerCount();
        } else if (BUNDLESWITCH.equals(name)) {
            return hasBundleLights();
        } else if (CURTAIN.equals(name)) {
            return getCurtainCount();
        } else if (FANSYSTEM.equals(name)) {
            return getFansystemCount();
        } else if (ENVSENSOR.equals(name)) {
            return getEnvSensorCount();
        } else {
            return 0;
        }
    }

    public int getLightCount() {
        return callForCount(new String[]{"getLightCount", clientId, authKey});
    }

    private int getGasValveCount() {
        return callForCount(new String[]{"getGasValveCount", clientId, authKey});
    }

    public int getHeatingControllerCount() {
        return callForCount(new String[]{"getBoilerCount", clientId, authKey});
    }

    private int getEnvSensorCount() {
        return callForCount(
                new String[]{"getEnvSensorCount", clientId, authKey});
    }

    private int getCurtainCount() {
        return callForCount(
                new String[]{"getCurtainCount", clientId, authKey});
    }

    private int getFansystemCount() {
        return callForCount(new String[]{"getFansystemCount", clientId, authKey});
    }

    private int hasBundleLights() {
        // 0 이면 false : 없다, 양수면 있다
        int hasBundle = 0;
        int bundleCount = callForCount(new String[]{"getBundleLightCount", clientId, authKey});
        // Any positive count becomes 1; a count of 0, a negative count or an unparseable reply
        // gives 0.
        if (bundleCount > 0) {
            hasBundle = 1;
        }

        return hasBundle;
    }

    /**
     * Parses the reply as an int. A null or non-numeric reply is caught and gives 0, while a "-1"
     * reply parses and is returned as -1.
     */
    private int callForCount(String[] callData) {
        String str = CallDS(callData);
        int count = 0;
        try {
            count = Integer.valueOf(str).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * True only when the reply is exactly "1". Every argument is logged at warn level after the
     * call, and any value equal to authKey is replaced in the log.
     */
    private boolean callAndCheckOk(String[] calldata) {
        String str = CallDS(calldata);
        for (String one : calldata) {
            // the auth key is masked so it never reaches the log
            Log.w("value=" + (one != null && one.equals(authKey) ? "****" : one));
        }
        return SOAP_OK.equals(str);
    }

    // callData: {command, extra parameter count, parameters...}; inserts client id and auth key after the command
    private String callWithCredentials(String[] callData) {
        String[] newCallData = new String[]{callData[0], clientId, authKey};
        // Example: {"getCurtainItem", "1", "5"} grows the 3-slot array to 4 and copies "5" into
        // index 3, giving {"getCurtainItem", clientId, authKey, "5"}. The count at index 1 must be
        // numeric, and callData must hold at least that many parameters after it.
        int nextParameterIndex = Integer.valueOf(callData[1]).intValue();
        newCallData = (String[]) resizeArray(newCallData, newCallData.length + nextParameterIndex);
        for (int i = 0; i < nextParameterIndex; i++) {
            newCallData[(i + 3)] = callData[(i + 2)];
        }
        return CallDS(newCallData);
    }

    /**
     * Builds a new array of the same component type via reflection, so the String[] cast in
     * callWithCredentials holds. A smaller size truncates the copy, and extra slots stay null.
     */
    private Object resizeArray(Object src, int resizedSize) {
        int len = Array.getLength(src);
        Object resizedArr = Array.newInstance(src.getClass().getComponentType(), resizedSize);

        int length = Math.min(len, resizedSize);
        if (length > 0) {
            System.arraycopy(src, 0, resizedArr, 0, length);
        }
        return resizedArr;
    }

    /**
     * Slots are positional: indices 12-18 and 21-30 carry literal strings equal to their own
     * index, which keeps reservationHour at 19, reservationMinute at 20 and the func ordinal at
     * 31. Sending func.ordinal() ties the sent value to the enum's declaration order.
     */
    public boolean setFanSystem(FanSystemData fanSystemData, FanSystemData.Func func) {
        return callAndCheckOk(
                new String[]{"setFansystem", clientId, authKey,
                        fanSystemData.dev, fanSystemData.proto, fanSystemData.intf,
                        fanSystemData.order, String.valueOf(fanSystemData.doPower),
                        String.valueOf(fanSystemData.doAutoFan), String.valueOf(fanSystemData.doFanMode),
                        String.valueOf(fanSystemData.doFanWind), String.valueOf(fanSystemData.doFanReservationSet), "12", "13",
                        "14", "15", "16", "17",
                        "18", String.valueOf(fanSystemData.reservationHour), String.valueOf(fanSystemData.reservationMinute),
                        "21", "22", "23",
                        "24", "25", "26",
                        "27", "28", "29",
                        "30",

                        String.valueOf(func.ordinal())});
    }

    /**
     * Succeeds only on a "1" reply. The last slot is func's ordinal, so reordering LightData.Func
     * changes what is sent.
     */
    public boolean setLight(LightData lightData, LightData.Func func) {
        return callAndCheckOk(new String[]{"setLight", clientId, authKey,
                        String.valueOf(lightData.dev), String.valueOf(lightData.proto), String.valueOf(lightData.intf),
                        String.valueOf(lightData.order),
                        String.valueOf(lightData.dimmableLevel), String.valueOf(lightData.model), String.valueOf(lightData.lightPower),
                        String.valueOf(lightData.lightSwitchMode), String.valueOf(lightData.devError),
                        String.valueOf(func.ordinal())});
    }

    /**
     * Sends the valve record with the action slot fixed at 0, which equals EntryGasValve.CLOSE,
     * and a trailing 0 in the func slot.
     */
    public boolean setGasValveClose(EntryGasValve entryGasValve) {
        return callAndCheckOk(new String[]{"setGasValve", clientId, authKey,
                        String.valueOf(entryGasValve.m_dev), String.valueOf(entryGasValve.m_proto), String.valueOf(entryGasValve.m_intf),
                        String.valueOf(entryGasValve.m_order), String.valueOf(entryGasValve.m_model),
                        String.valueOf(0), String.valueOf(entryGasValve.m_gvAlarm), String.valueOf(entryGasValve.m_gvDevError),
                        String.valueOf(0)});
    }

    /**
     * Each field is sent as the string already held on the data object, in this fixed order,
     * followed by func's ordinal.
     */
    public boolean setHeatingController(HeatingControllerData heatingControllerData, HeatingControllerData.Func func) {

        return callAndCheckOk(new String[]{"setBoiler", clientId, authKey,
                        heatingControllerData.dev, heatingControllerData.proto, heatingControllerData.intf, heatingControllerData.order,
                        heatingControllerData.boilerZoneName, heatingControllerData.boilerRequestedTemperature, heatingControllerData.boilerCurrentTemperature,
                        heatingControllerData.boilerHeatingWaterTemperature,
                        heatingControllerData.model, heatingControllerData.boilerPower, heatingControllerData.boilerHeatingPower, heatingControllerData.boilerOutMode,
                        heatingControllerData.boilerDipSwitchMode, heatingControllerData.devError,
                        String.valueOf(func.ordinal())});
    }

    /**
     * Count 9 means nine parameters follow, and callWithCredentials puts clientId and authKey
     * ahead of them. The sixth parameter is the action (1 here, CURTAINDO_OPEN). Success is any
     * reply other than "-1" in any letter case, unlike the exact "1" check in callAndCheckOk.
     */
    public boolean setCurtainOpen(EntryCurtain entryCurtain) {
        return !callWithCredentials(new String[]{"setCurtain", String.valueOf(9),
                String.valueOf(entryCurtain.m_dev), String.valueOf(entryCurtain.m_proto), String.valueOf(entryCurtain.m_intf),
                String.valueOf(entryCurtain.m_order), String.valueOf(entryCurtain.m_model),
                String.valueOf(1), String.valueOf(entryCurtain.m_curtainDevError), String.valueOf(entryCurtain.m_curtainAngular),
                String.valueOf(0)}).equalsIgnoreCase("-1");
    }

    /**
     * Same layout as setCurtainOpen, with action 2 (CURTAINDO_STOP).
     */
    public boolean setCurtainStop(EntryCurtain entryCurtain) {
        return !callWithCredentials(new String[]{"setCurtain", String.valueOf(9),
                String.valueOf(entryCurtain.m_dev), String.valueOf(entryCurtain.m_proto), String.valueOf(entryCurtain.m_intf),
                String.valueOf(entryCurtain.m_order), String.valueOf(entryCurtain.m_model),
                String.valueOf(2), String.valueOf(entryCurtain.m_curtainDevError), String.valueOf(entryCurtain.m_curtainAngular),
                String.valueOf(0)}).equalsIgnoreCase("-1");
    }

    /**
     * Same layout as setCurtainOpen, with action 0 (CURTAINDO_CLOSE).
     */
    public boolean setCurtainClose(EntryCurtain entryCurtain) {
        return !callWithCredentials(new String[]{"setCurtain", String.valueOf(9),
                String.valueOf(entryCurtain.m_dev), String.valueOf(entryCurtain.m_proto), String.valueOf(entryCurtain.m_intf),
                String.valueOf(entryCurtain.m_order), String.valueOf(entryCurtain.m_model),
                String.valueOf(0), String.valueOf(entryCurtain.m_curtainDevError), String.valueOf(entryCurtain.m_curtainAngular),
                String.valueOf(0)}).equalsIgnoreCase("-1");
    }

    /**
     * power goes in the slot that EntryBundleSwitch reads as m_bundleLightPower, so only POWER_ON
     * or POWER_OFF parse back to a known state.
     */
    public boolean setBundleSwitchLight(EntryBundleSwitch entryBundleSwitch, int power) {
        return callAndCheckOk(new String[]{"setBundleLight", clientId, authKey,
                String.valueOf(entryBundleSwitch.m_dev),
                String.valueOf(entryBundleSwitch.m_proto),
                String.valueOf(entryBundleSwitch.m_intf),
                String.valueOf(entryBundleSwitch.m_order),
                String.valueOf(entryBundleSwitch.m_model),
                String.valueOf(power),
                String.valueOf(entryBundleSwitch.m_bundleLightExit),
                String.valueOf(entryBundleSwitch.m_readyEnergyPower),
                String.valueOf(entryBundleSwitch.m_gasValve),
                String.valueOf(entryBundleSwitch.m_bundleLightDevError),
                String.valueOf(0)});
    }

    /**
     * Stores the credentials and server address that later commands use.
     */
    public void setServer(String authKey, String clientId, String serverUrl, String serverPort) {
        this.authKey = authKey;
        this.clientId = clientId;
        this.serverUrl = serverUrl;
        this.serverPort = serverPort;
    }

    /**
     * A "-1" reply gives null, and any other reply goes unchecked to the LightData constructor.
     * getGasValve, getHeatingController, getBundleSwitch, getEnvSensor and getFanSysetm follow the
     * same pattern.
     */
    public LightData getLight(int position) {
        String[] param = {"getLightItem", clientId, authKey, String.valueOf(position)};
        String jsonData = CallDS(param);

        if (jsonData.equalsIgnoreCase("-1")) {
            return null;
        } else {
            return new LightData(jsonData);
        }
    }

    public EntryGasValve getGasValve(int position) {
        String[] param = {"getGasValveItem", clientId , authKey , String.valueOf(position)};
        String jsonData = CallDS(param);

        if (jsonData.equalsIgnoreCase("-1")) {
            return null;
        } else {
            return new EntryGasValve(jsonData);
        }
    }

    public HeatingControllerData getHeatingController(int position) {
        String[] param = {"getBoilerItem", clientId, authKey, String.valueOf(position)};
        String jsonData = CallDS(param);

        if (jsonData.equalsIgnoreCase("-1")) {
            return null;
        } else {
            return new HeatingControllerData(jsonData);
        }
    }

    public EntryBundleSwitch getBundleSwitch(int position) {
        String[] param = {"getBundleLightItem", clientId, authKey, String.valueOf(position)};
        String jsonData = CallDS(param);

        if (jsonData.equalsIgnoreCase("-1")) {
            return null;
        } else {
            return new EntryBundleSwitch(jsonData);
        }
    }

    public EnvSensorData getEnvSensor(int position) {
        String[] param = {"getEnvSensorItem", clientId, authKey, String.valueOf(position)};
        String jsonData = CallDS(param);

        if (jsonData.equalsIgnoreCase("-1")) {
            return null;
        } else {
            return new EnvSensorData(jsonData);
        }
    }


    public EntryCurtain getCurtain(int position) {
        // Uses callWithCredentials with one extra parameter, the position, and parses the reply
        // here rather than in a constructor.
        String[] param = {"getCurtainItem", String.valueOf(1), String.valueOf(position)};
        String jsonData = callWithCredentials(param);

        // A null, empty or &-free reply ("-1" included), or one with fewer than nine &-separated
        // fields, gives null.
        if (null == jsonData) {
            return null;
        }

        if (jsonData.length() <= 0) {
            return null;
        }

        if (!jsonData.contains("&")) {
            return null;
        }

        // TextUtils.split treats its pattern as a regex, so "[&]" splits on each literal &.
        String[] tempArr = TextUtils.split(jsonData, "[&]");
        if (tempArr.length < 9) {
            return null;
        }

        // Fields are read in fixed order 0 to 8; a field that fails to parse is logged and left at
        // 0 while the rest still load. Example: "4&1&2&0&3&1&0&50&0" gives dev 4, curtainDo 1 and
        // angular 50.
        EntryCurtain entryCurtain = new EntryCurtain();

        String temp = tempArr[0].toString();
        try { entryCurtain.m_dev = Integer.valueOf(temp); } catch (NumberFormatException ex) { ex.printStackTrace(); }

        temp = tempArr[1].toString();
        try { entryCurtain.m_proto = Integer.valueOf(temp); } catch (NumberFormatException ex) { ex.printStackTrace(); }

        temp = tempArr[2].toString();
        try { entryCurtain.m_intf = Integer.valueOf(temp); } catch (NumberFormatException ex) { ex.printStackTrace(); }

        temp = tempArr[3].toString();
        try { entryCurtain.m_order = Integer.valueOf(temp); } catch (NumberFormatException ex) { ex.printStackTrace(); }

        temp = tempArr[4].toString();
        try { entryCurtain.m_model = Integer.valueOf(temp); } catch (NumberFormatException ex) { ex.printStackTrace(); }

        temp = tempArr[5].toString();
        try { entryCurtain.m_curtainDo = Integer.valueOf(temp); } catch (NumberFormatException ex) { ex.printStackTrace(); }

        temp = tempArr[6].toString();
        try { entryCurtain.m_curtainDevError = Integer.valueOf(temp); } catch (NumberFormatException ex) { ex.printStackTrace(); }

        temp = tempArr[7].toString();
        try { entryCurtain.m_curtainAngular = Integer.valueOf(temp); } catch (NumberFormatException ex) { ex.printStackTrace(); }

        temp = tempArr[8].toString();
        try { entryCurtain.m_func = Integer.valueOf(temp); } catch (NumberFormatException ex) { ex.printStackTrace(); }


        return entryCurtain;
    }

    public FanSystemData getFanSysetm(int position) {
        String[] param = {"getFansystemItem", clientId, authKey, String.valueOf(position)};
        String jsonData = CallDS(param);

        if (jsonData.equalsIgnoreCase("-1")) {
            return null;
        } else {
            return new FanSystemData(jsonData);
        }
    }

}
