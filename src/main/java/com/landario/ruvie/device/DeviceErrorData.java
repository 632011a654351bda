/*
 * Holds device error codes as decimal strings, so callers compare them with String.equals rather
 * than ==. EnvSensorActivity compares a reading's devError field with NO to decide whether it can
 * be shown. The codes run from 0 to 52, and each value is used by exactly one constant, so a code
 * read as text maps back to a single name.
 */
package com.landario.ruvie.device;

public class DeviceErrorData {
    /**
     * NO is the only value treated as success in the shown code. EnvSensorActivity stops the whole
     * load on any other devError, and it fills a row only when devError equals NO.
     */
    public static final String NO = "0";
    public static final String RS232_Open = "1";

    public static final String COMMON_MICOM = "2";
    public static final String COMMON_RUNNING_DOOR_OPEN = "3";
    public static final String COMMON_HARDWARE = "4";
    public static final String COMMON_SENSOR = "5";
    public static final String COMMON_MOTOR = "6";
    public static final String COMMON_POWER_FAIL = "7";
    public static final String COMMON_TEMPERATURE_RANGE = "8";

    /**
     * Declaration order carries no meaning here: only the string value identifies a code, as with
     * 10 being listed before 9.
     */
    public static final String Common_Device_control_timeout = "10";
    public static final String COMMON_Device_Preempted = "9";
    public static final String COMMON_Device_Not_Exist = "11";

    public static final String COMMON_Device_Nak_Error = "12";
    public static final String COMMON_Incorrect_Option_Setting = "13";
    public static final String COMMON_Argument = "14";
    public static final String COMMON_485_Serial_Port_Open = "15";
    public static final String COMMON_TTL_Serial_Port_Open = "16";

    /**
     * The constants named _DisConnect form one contiguous block from 17 to 43. The constants after
     * them, from 44 to 52, carry device-specific names.
     */
    public static final String Boiler_DisConnect = "17";
    public static final String Light_DisConnect = "18";
    public static final String Gas_DisConnect = "19";
    public static final String Door_DisConnect = "20";
    public static final String Outlet_DisConnect = "21";
    public static final String Curtain_DisConnect = "22";
    public static final String AirCleaner_DisConnect = "23";
    public static final String Bide_DisConnect = "24";
    public static final String Aroma_DisConnect = "25";
    public static final String Rf_DisConnect = "26";
    public static final String Plc_DisConnect = "27";
    public static final String BundleLight_DisConnect = "28";
    public static final String SystemAircon_DisConnect = "29";
    public static final String FanSystem_DisConnect = "30";
    public static final String RoomAuto_DisConnect = "31";
    public static final String ReadyPowerShoutOffSwitch_DisConnect = "32";
    public static final String SmartMetering_DisConnect = "33";
    public static final String Aircon_DisConnect = "34";
    public static final String WashMachine_DisConnect = "35";
    public static final String DishWashMachine_DisConnect = "36";
    public static final String GasOven_DisConnect = "37";
    public static final String Microwave_DisConnect = "38";
    public static final String Television_DisConnect = "39";
    public static final String Audio_DisConnect = "40";
    public static final String Vtr_DisConnect = "41";
    public static final String Refrigerator_DisConnect = "42";
    public static final String Krefrigeator_DisConnect = "43";
    public static final String Boiler_control = "44";
    public static final String Boiler_drive = "45";
    public static final String Boiler_boiler = "46";
    public static final String Boiler_eeprom = "47";
    public static final String DevGas_notFound_sensor = "48";
    public static final String Aroma_catridge1_drive = "49";
    public static final String Aroma_catridge2_drive = "50";
    public static final String Aroma_catridge3_drive = "51";
    public static final String DevStatus_no = "52";


}
