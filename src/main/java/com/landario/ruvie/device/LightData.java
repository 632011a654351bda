/*
 * Parses one light record from an &-separated string into public string fields, starting from
 * sentinel defaults. The fields are read in a fixed order: dev, proto, intf, order, level, model,
 * power, mode, error, func.
 */
package com.landario.ruvie.device;

import com.landario.common.Log;

public class LightData {
    public static final int MIN = 0;
    /**
     * Brightness levels run from MIN to MAX inclusive, nine steps in all.
     */
    public static final int MAX = 8;
    public static final String POWER_OFF = "0";
    public static final String POWER_ON = "1";
    public static final String MODE_BINARY = "4"; //on/off
    public static final String MODE_DIMMING = "5";
    public String dev;
    public String proto;
    public String intf;
    public String order;
    public String dimmableLevel;
    public String model;
    public String lightPower;    //0,1
    public String lightSwitchMode;
    public String devError;
    public String func;

    public enum Func {
        POWER(0), DIMMING(1);
        final int value;
        Func(int value) {this.value = value;}
    }

    public LightData(String data) {
        initDefaults();
        // Input without & keeps every default. With too few fields, for example "a&b", dev and
        // proto are set, the third index throws and is logged, and the remaining fields keep their
        // defaults.
        if(data != null && data.contains("&")) {
            String[] arrayData = data.split("&");
            try {
                dev = arrayData[0];
                proto = arrayData[1];
                intf = arrayData[2];
                order = arrayData[3];
                dimmableLevel = arrayData[4];
                model = arrayData[5];
                lightPower = arrayData[6];
                lightSwitchMode = arrayData[7];
                devError = arrayData[8];
                func = arrayData[9];
            } catch(Exception ex) {
                Log.e(ex);
            }
        }
    }

    private void initDefaults() {
        dev = "";
        proto = "";
        intf = "";
        order = "";
        // A value of -1 marks an unknown field; the light list shows a level or devError of -1 as
        // a failure.
        dimmableLevel = "-1";
        model = "";
        lightPower = "-1";
        lightSwitchMode = "0";
        devError = "-1";
        func = "";
    }
}
