/*
 * Parses one sensor reading from a "&"-separated string into public string fields, and defines the
 * string codes for functions and states that go with it. The constructor fills the fields by token
 * position, from dev at 0 to func at 16. EnvSensorActivity then reads devError, the dust and CO2
 * values and their states. Every field stays a string, so any numeric use needs parsing by the
 * caller, as EnvSensorActivity does for the state fields.
 */
package com.landario.ruvie.device;

import com.landario.common.Log;

@SuppressWarnings("unused")
public class EnvSensorData {
    /**
     * Function kinds, each with an integer code from 0 to 4 in declaration order.
     */
    public enum Func {
        /**
         * 장치 전원 On/Off
         */
        DO_POWER(0),
        /**
         * 자동 운전 설정
         */
        DO_AUTO_FAN(1),
        /**
         * 운전 설정
         */
        DO_FAN_MODE(2),
        /**
         * 풍량 설정
         */
        DO_FAN_WIND(3),
        /**
         * 예약 설정
         */
        DO_FAN_RESERVATION_SET(4);

        final int code;

        Func(int code) {
            this.code = code;
        }
    }

    public String dev;
    public String proto;
    public String intf;
    public String order;
    public String model;
    public String devError;//0:정상, 0이외에는 에러
    public String temper;
    public String tempstate;//온도센서 동작상태
    public String humid;
    public String humidstate;//습도센서 동작상태
    public String co2;
    public String co2state;//이산화탄소센서 동작상태
    public String dust;
    public String duststate;//미세먼지센서 동작상태
    public String dust10;
    public String duststate10;
    public String func;//현재상태

    /**
     * Status codes (ST_) take 17 to 62 except 60, and command codes (DO_) take 0 to 16 plus 60. No
     * string appears in both groups, so a code alone tells which group it belongs to, and a new
     * code must take an unused value to keep that true.
     */
    public static final String ST_POWER_OFF = "17";
    public static final String ST_POWER_ON = "18";

    public static final String ST_AUDO_FAN_ELECTRIC_HEAT = "19";
    public static final String ST_AUDO_FAN_GENERAL_FAN = "20";

    public static final String ST_WIND_OFF = "28";
    public static final String ST_WIND_LOW = "29";
    public static final String ST_WIND_MID = "30";
    public static final String ST_WIND_HIGH = "31";

    public static final String ST_RESERVATION_SET = "34";
    public static final String ST_RESERVATION_SET_RELEASE = "35";
    public static final String ST_RESERVATION_SET_RUNNING = "36";
    public static final String ST_RESERVATION_SET_NOT_RUNNING = "37";

    public static final String ST_CO2_DENSITY_MODE_HIGH = "55";
    public static final String ST_CO2_DENSITY_MODE_LOW = "56";

    public static final String ST_GAS_DENSITY_LOW = "57";
    public static final String ST_GAS_DENSITY_MID = "58";
    public static final String ST_GAS_DENSITY_HIGH = "59";

    public static final String ST_HEATER_ON = "61";
    public static final String ST_HEATER_OFF = "62";

    public static final String DO_POWER_OFF = "0";
    public static final String DO_POWER_ON = "1";

    public static final String DO_AUDO_FAN_ELECTRIC_HEAT = "2";
    public static final String DO_AUDO_FAN_GENERAL_FAN = "3";

    public static final String DO_FAN_MODE_ELECTRIC_HEAT= "4";
    public static final String DO_FAN_MODE_GENERAL_FAN = "5";
    public static final String DO_FAN_MODE_SCHEDULE = "6";
    public static final String DO_FAN_MODE_SLEEPING_MODE = "7";
    public static final String DO_FAN_MODE_BYPASS_MODE = "8";

    public static final String DO_WIND_OFF = "9";
    public static final String DO_WIND_LOW = "10";
    public static final String DO_WIND_MID = "11";
    public static final String DO_WIND_HIGH = "12";

    public static final String DO_RESERVATION_SET = "13";
    public static final String DO_RESERVATION_SET_RELEASE = "14";
    public static final String DO_RESERVATION_SET_RUNNING = "15";
    public static final String DO_RESERVATION_SET_NOT_RUNNING = "16";


    //팬 모드 동작 상태
    public static final String ST_CURRENT_FAN_MODE_AUTO_FAN = "21";//자동모드
    public static final String ST_FAN_MODE_ELECTRIC_HEAT= "22";
    public static final String ST_FAN_MODE_GENERAL_FAN = "23";
    public static final String ST_FAN_MODE_SCHEDULE = "24";
    public static final String ST_FAN_MODE_SLEEPING_MODE = "25";
    public static final String ST_CURRENT_FAN_MODE_MANUAL = "26";
    public static final String ST_CURRENT_FAN_MODE_BYPASS_MODE = "27";

    //센서 모드 동작 상태
    public static final String ST_SENSOR_MODE_NOT_EXIST_SENSOR = "38";
    public static final String ST_SENSOR_MODE_GAS_SENSOR = "39";
    public static final String ST_SENSOR_MODE_CO2_SENSOR = "40";

    //모터모드 동작 상태
    public static final String ST_DAMPER_MODE_NOT_EXIST = "41";
    public static final String ST_DAMPER_MODE_EXIST = "42";

    //필터 교환 모드 상태
    public static final String ST_FILTER_EMPRESS_MODE_NORMAL = "43";
    public static final String ST_FILTER_EMPRESS_MODE_CLEAN = "44";
    public static final String ST_FILTER_EMPRESS_MODE_CHANGE = "45";
    public static final String ST_FILTER_EMPRESS_MODE_FE_CHANGE = "46";


    /**
     * Alarm states occupy the contiguous block from 47 to 54.
     */
    public static final String ST_ALARM_MODE_NORMAL = "47";
    public static final String ST_ALARM_MODE_HIGH_SPEED_MOTOR = "48";
    public static final String ST_ALARM_MODE_VANTILATION_MOTOR = "49";
    public static final String ST_ALARM_MODE_DAMPER_MOTOR = "50";
    public static final String ST_ALARM_MODE_CO2 = "51";
    public static final String ST_ALARM_MODE_TEMPERATURE_MOTOR = "52";
    public static final String ST_ALARM_MODE_OVER_HEATING = "53";
    public static final String ST_ALARM_MODE_DEVICE_PROTECT = "54";


    /**
     * These reservation-time codes, 32 and 33, fall numerically between the wind codes and the
     * reservation codes above.
     */
    public static final String ST_FAN_RESERVATION_SET_MODE_HOUR = "32";
    public static final String ST_FAN_RESERVATION_SET_MODE_MINUTE = "33";

    public static final String DO_HEATER_OP = "60";


    /**
     * The argument must not be null, since contains is called on it. Without any "&", every field
     * stays null, which EnvSensorActivity uses for its placeholders. Tokens are assigned in order,
     * so a short string such as "a&b&c" sets dev, proto and intf, then throws on tokens[3]. That
     * exception is caught and logged, and the remaining fields stay null.
     */
    public EnvSensorData(String value){
        if(value.contains("&")){
            Log.d("value=" + value);
            // split drops trailing empty tokens, so a string ending in empty fields yields fewer
            // than 17 tokens. The fields after the last non-empty token then stay null.
            String[] tokens = value.split("&");
            try {
                dev = tokens[0];
                proto = tokens[1];
                intf = tokens[2];
                order = tokens[3];
                model = tokens[4];
                devError = tokens[5];//0:정상, 0이외에는 에러
                temper = tokens[6];
                tempstate = tokens[7];//온도센서 동작상태
                humid = tokens[8];
                humidstate = tokens[9];//습도센서 동작상태
                co2 = tokens[10];
                co2state = tokens[11];//이산화탄소센서 동작상태
                dust = tokens[12];
                duststate = tokens[13];//미세먼지센서 동작상태
                dust10 = tokens[14];
                duststate10 = tokens[15];
                func = tokens[16];//현재상태
            }catch (Exception e){
                Log.e(e);
            }
        }
    }
}
