/*
 * Turns one '&'-separated heating controller message into public string fields. The constructor
 * resets every field to a default, returns early when there is no '&', and otherwise copies 15
 * parts by fixed index. A short message throws inside the try: fields already copied keep their
 * parsed values, and the rest keep their defaults. toString lists every field, one per line, for
 * logging.
 */
package com.landario.ruvie.device;

import androidx.annotation.NonNull;

import com.landario.common.Log;

public class HeatingControllerData {
	public static final String POWER_OFF = "0";
	public static final String POWER_ON = "1";

	public static final String OUT_MODE_SET = "4";
	public static final String OUT_MODE_RELEASE = "5";

	public static final int MIN = 10;
	public static final int MAX = 40;

	/**
	 * Command kinds; each code equals its position, with index 1 taken by DUMMY1.
	 */
	public enum Func {
		POWER(0),
		DUMMY1(1),
		OUT_MODE(2),
		SET_TEMPERATURE(3);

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

	public String boilerZoneName;
	public String boilerRequestedTemperature;
	public String boilerCurrentTemperature;
	public String boilerHeatingWaterTemperature;
	public String boilerPower;
	public String boilerHeatingPower;
	public String boilerOutMode;
	public String boilerDipSwitchMode;

	public String devError;
	public String func;

	/**
	 * Input such as "x" or null leaves all defaults, including boilerPower and boilerOutMode at
	 * "-1".
	 */
	public HeatingControllerData(String value) {
		resetFields();
		if (value == null || !value.contains("&")) {
			return;
		}

		// Needs at least 15 parts (indexes 0 to 14). The limit -1 keeps trailing empty fields, so
		// they do not shorten the array.
		String[] parts = value.split("&", -1);
		try {

			dev = parts[0];
			proto = parts[1];
			intf = parts[2];
			order = parts[3];

			boilerZoneName = parts[4];
			boilerRequestedTemperature = parts[5];
			boilerCurrentTemperature = parts[6];
			boilerHeatingWaterTemperature = parts[7];

			// The model comes after the four temperature fields, at index 8, not right after the
			// header.
			model = parts[8];
			boilerPower = parts[9];
			boilerHeatingPower = parts[10];
			boilerOutMode = parts[11];
			boilerDipSwitchMode = parts[12];

			devError = parts[13];
			func = parts[14];

		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * boilerPower, boilerOutMode and devError default to "-1", a value unlike POWER_ON/OFF or
	 * OUT_MODE_SET/RELEASE, so an unparsed state never matches them.
	 */
	private void resetFields() {
		dev = "";
		proto = "";
		intf = "";
		order = "";

		boilerZoneName = "";
		boilerRequestedTemperature = "";
		boilerCurrentTemperature = "";
		boilerHeatingWaterTemperature = "";
		model = "";
		boilerPower = "-1";
		boilerHeatingPower = "";
		boilerOutMode = "-1";
		boilerDipSwitchMode = "";
		devError = "-1";
		func = "";
	}

	@NonNull
	@Override
	public String toString() {
		return HeatingControllerData.class.getSimpleName() + " : \n" +
				"dev : " + dev + "\n" +
				"proto : " + proto + "\n" +
				"intf : " + intf + "\n" +
				"order : " + order + "\n" +
				"boilerZoneName : " + boilerZoneName + "\n" +
				"boilerRequestedTemperature : " + boilerRequestedTemperature + "\n" +
				"boilerCurrentTemperature : " + boilerCurrentTemperature + "\n" +
				"boilerHeatingWaterTemperature : " + boilerHeatingWaterTemperature + "\n" +
				"model : " + model + "\n" +
				"boilerPower : " + boilerPower + "\n" +
				"boilerHeatingPower : " + boilerHeatingPower + "\n" +
				"boilerOutMode : " + boilerOutMode + "\n" +
				"boilerDipSwitchMode : " + boilerDipSwitchMode + "\n" +
				"devError : " + devError + "\n" +
				"func : " + func + "\n";
	}
}
