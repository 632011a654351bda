/*
 * Lists device kinds, protocol names (PROTO_) and interface kinds (INTF_) as decimal string codes
 * from 0 to 42. Each value is used by exactly one constant, so a code read as text identifies a
 * single constant and must be compared with String.equals.
 */
package com.landario.ruvie.device;

public class DeviceInfoData {
    /**
     * Device kinds take 0 to 30. A new constant needs a string that is not already used, because
     * PROTO_ codes start at 31 and INTF_ codes start at 39.
     */
    public static final String DUMMY = "0";
    public static final String BOILER = "1";
    public static final String LIGHT = "2";
    public static final String GAS_VALVE = "3";
    public static final String DOOR_LOCK = "4";
    public static final String OUTLET = "5";
    public static final String CURTAIN = "6";
    public static final String AIR_CLEANER = "7";
    public static final String BIDE = "8";
    public static final String AROMA = "9";
    public static final String RF = "10";
    public static final String ZLPLC = "11";
    public static final String BUNDLE_LIGHT = "12";
    public static final String SYSTEM_AIRCON = "13";
    public static final String FAN_SYSTEM = "14";
    public static final String ROOM_AUTO = "15";
    public static final String READY_POWER_SHOUT_OFF_SWITCH = "16";
    public static final String SMART_METERING = "17";
    public static final String AIRCON = "18";
    public static final String WASH_MACHINE = "19";
    public static final String DISWASH_MACHINE = "20";
    public static final String GAS_OVEN = "21";
    public static final String MICROWAVE = "22";
    public static final String TV = "23";
    public static final String AUDIO = "24";
    public static final String VTR = "25";
    public static final String DVD = "26";
    public static final String REFRIGERATOR = "27";
    public static final String K_REFRIGERATOR = "28";
    public static final String SENSOR_EMER = "29";
    public static final String EX_TERMINAL = "30";
    /**
     * PROTO_ codes take 31 to 38 and INTF_ codes take 39 to 42. They continue the same numbering
     * instead of restarting at zero, so values from the three groups never clash.
     */
    public static final String PROTO_LANDARIO = "31";
    public static final String PROTO_LNCP = "32";
    public static final String PROTO_SCUBE = "33";
    public static final String PROTO_Z256 = "34";
    public static final String PROTO_ICROSS = "35";
    public static final String PROTO_SAMSUNG = "36";
    public static final String PROTO_HAMUN = "37";
    public static final String PROTO_HNA = "38";
    public static final String INTF_PLC = "39";
    public static final String INTF_RF = "40";
    public static final String INTF_RS485 = "41";
    public static final String INTF_LAN = "42";
}
