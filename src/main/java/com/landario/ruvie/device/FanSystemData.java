/*
 * Turns one '&'-separated status string into public string fields for a fan system, and holds the
 * string codes for its requests (DO_) and states (ST_). The constructor first calls resetFields so
 * the header fields, devError and func have defaults. It then splits the string and copies each
 * part by fixed index. If the input has no '&', nothing is parsed. If it has fewer than 31 parts,
 * the caught index error resets those defaults again. Func gives each request kind a numeric code.
 */
package com.landario.ruvie.device;

import com.landario.common.Log;

public class FanSystemData {
	/**
	 * Request kinds; each code equals the constant's position, from 0 for DO_POWER to 5 for
	 * DO_FAN_RESERVATION_SET.
	 */
	public enum Func {
		DO_POWER(0), // 전원 요청
		DO_AUTO_FAN(1), // 자동 환풍 모드 요청
		DO_FAN_MODE(2), // 환풍 모드 요청
		DO_FAN_WIND(3), // 환풍 강도 요청
		DO_HEATER_OP(4), // 전기히터 및 난방 제어
		DO_FAN_RESERVATION_SET(5); // 예약 설정 요청

		/**
		 * Package-private, so only classes in this package read the numeric code.
		 */
		final int code;

		Func(int code) {
			this.code = code;
		}
	}

	/**
	 * Request values share one numbering with the ST_ and heater constants below, running from "0"
	 * to "62" with no repeats, so a value string identifies exactly one constant.
	 */
	public static final String DO_POWER_OFF = "0";
	public static final String DO_POWER_ON = "1";
	public static final String DO_AUDO_FAN_ELECTRIC_HEAT = "2";
	public static final String DO_AUDO_FAN_GENERAL_FAN = "3";
	public static final String DO_FAN_MODE_ELECTRIC_HEAT = "4";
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

	/**
	 * Status values continue the numbering at "17", directly after the last request value "16".
	 */
	public static final String ST_POWER_OFF = "17";
	public static final String ST_POWER_ON = "18";
	public static final String ST_AUDO_FAN_ELECTRIC_HEAT = "19";
	public static final String ST_AUDO_FAN_GENERAL_FAN = "20";
	public static final String ST_CURRENT_FAN_MODE_AUTO_FAN = "21";
	public static final String ST_FAN_MODE_ELECTRIC_HEAT = "22";
	public static final String ST_FAN_MODE_GENERAL_FAN = "23";
	public static final String ST_FAN_MODE_SCHEDULE = "24";
	public static final String ST_FAN_MODE_SLEEPING_MODE = "25";
	public static final String ST_CURRENT_FAN_MODE_MANUAL = "26";
	public static final String ST_CURRENT_FAN_MODE_BYPASS_MODE = "27";
	public static final String ST_WIND_OFF = "28";
	public static final String ST_WIND_LOW = "29";
	public static final String ST_WIND_MID = "30";
	public static final String ST_WIND_HIGH = "31";
	public static final String ST_FAN_RESERVATION_SET_MODE_HOUR = "32";
	public static final String ST_FAN_RESERVATION_SET_MODE_MINUTE = "33";
	public static final String ST_RESERVATION_SET = "34";
	public static final String ST_RESERVATION_SET_RELEASE = "35";
	public static final String ST_RESERVATION_SET_RUNNING = "36";
	public static final String ST_RESERVATION_SET_NOT_RUNNING = "37";
	public static final String ST_SENSOR_MODE_NOT_EXIST_SENSOR = "38";
	public static final String ST_SENSOR_MODE_GAS_SENSOR = "39";
	public static final String ST_SENSOR_MODE_CO2_SENSOR = "40";
	public static final String ST_DAMPER_MODE_NOT_EXIST = "41";
	public static final String ST_DAMPER_MODE_EXIST = "42";
	public static final String ST_FILTER_EMPRESS_MODE_NORMAL = "43";
	public static final String ST_FILTER_EMPRESS_MODE_CLEAN = "44";
	public static final String ST_FILTER_EMPRESS_MODE_CHANGE = "45";
	public static final String ST_FILTER_EMPRESS_MODE_FE_CHANGE = "46";
	public static final String ST_ALARM_MODE_NORMAL = "47";
	public static final String ST_ALARM_MODE_HIGH_SPEED_MOTOR = "48";
	public static final String ST_ALARM_MODE_VANTILATION_MOTOR = "49";
	public static final String ST_ALARM_MODE_DAMPER_MOTOR = "50";
	public static final String ST_ALARM_MODE_CO2 = "51";
	public static final String ST_ALARM_MODE_TEMPERATURE_MOTOR = "52";
	public static final String ST_ALARM_MODE_OVER_HEATING = "53";
	public static final String ST_ALARM_MODE_DEVICE_PROTECT = "54";
	public static final String ST_CO2_DENSITY_MODE_HIGH = "55";
	public static final String ST_CO2_DENSITY_MODE_LOW = "56";
	public static final String ST_GAS_DENSITY_LOW = "57";
	public static final String ST_GAS_DENSITY_MID = "58";
	public static final String ST_GAS_DENSITY_HIGH = "59";
	/**
	 * The heater request and heater states take the last three values, "60" to "62", after the gas
	 * density states.
	 */
	public static final String DO_HEATER_OP = "60";
	public static final String ST_HEATER_ON = "61";
	public static final String ST_HEATER_OFF = "62";

	public String dev;
	public String proto;
	public String intf;
	public String order;
	public String model;

	/**
	 * Fields outside resetFields start as null and stay null when parsing stops early.
	 */
	public String doPower;
	public String doAutoFan;
	public String doFanMode;
	public String doFanWind;
	public String doHeaterOp;
	public String doFanReservationSet;

	public String stPower;
	public String stAutoFan;
	public String stFanMode;
	public String stFanWind;
	public String stFanReservationSet;
	public String stFanReservationMode;
	public String reservationHour;
	public String reservationMinute;
	public String stSensorMode;
	public String stDamperMode;
	public String stTemperature;
	public String stFilterEmpressMode;
	public String stCurrentFanMode;
	public String stAlarmMode;
	public String stGasDensity;
	public String stCo2DensityMode;
	public String stCo2DensityHigh;
	public String stCo2DensityLow;

	public String devError;
	public String func;

	/**
	 * A value without '&', such as "abc" or null, returns after the reset: devError stays "-1" and
	 * the do/st fields stay null.
	 */
	public FanSystemData(String value) {
		resetFields();
		if (value == null || !value.contains("&")) {
			return;
		}
		// Logged only once the input has passed the '&' check.
		Log.d("value=" + value);

		// The limit -1 keeps trailing empty strings, so "a&b&&" gives 4 parts and a message that
		// ends in empty fields still has the 31 indexes read below.
		String[] parts = value.split("&", -1);
		// For example, "a&b" splits into 2 parts, so parts[2] throws; the catch then calls
		// resetFields. Fields already copied before the failure keep their copied values, because
		// resetFields does not touch them.
		try {

			dev = parts[0];
			proto = parts[1];
			intf = parts[2];
			order = parts[3];
			model = parts[4];

			doPower = parts[5];
			doAutoFan = parts[6];
			doFanMode = parts[7];
			doFanWind = parts[8];
			doFanReservationSet = parts[9];

			stPower = parts[10];
			stAutoFan = parts[11];
			stFanMode = parts[12];
			stCurrentFanMode = parts[13];
			stFanWind = parts[14];
			// The heater request sits at index 15, between the wind state and the reservation
			// state, so the index order does not follow the field declarations.
			doHeaterOp = parts[15];
			stFanReservationSet = parts[16];
			stFanReservationMode = parts[17];
			reservationHour = parts[18];
			reservationMinute = parts[19];
			stSensorMode = parts[20];
			stDamperMode = parts[21];
			stFilterEmpressMode = parts[22];
			stAlarmMode = parts[23];
			stTemperature = parts[24];
			stCo2DensityMode = parts[25];
			stCo2DensityHigh = parts[26];
			stCo2DensityLow = parts[27];
			stGasDensity = parts[28];

			// On a full parse this overwrites the "-1" default with whatever the message carries
			// at index 29.
			devError = parts[29];
			func = parts[30];

		} catch (Exception e) {
			Log.e(e);
			resetFields();
		}
	}

	/**
	 * Resets only the five header fields, devError and func. devError "-1" marks a message that
	 * was not parsed.
	 */
	private void resetFields() {
		dev = "";
		proto = "";
		intf = "";
		order = "";
		model = "";
		devError = "-1";
		func = "";
	}
}
