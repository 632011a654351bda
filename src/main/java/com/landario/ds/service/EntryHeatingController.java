/*
 * Turns one "&"-separated status record into a heating-controller snapshot whose public fields
 * callers read directly. The constructor reads fixed positions 0 to 14, each parsed inside its own
 * try, so a missing, empty or non-numeric entry leaves only that field at its Java default and
 * parsing goes on. Two raw codes are also mapped to the derived power and awayMode fields, which
 * stay -1 unless the code matches a known constant.
 */
package com.landario.ds.service;

import com.landario.common.Log;

public class EntryHeatingController
{
    public static final int POWER_ON 			= 1;
    public static final int POWER_OFF 			= 0;
    public static final int AWAY_OFF 			= 5;
    public static final int AWAY_ON 			= 4;
    public static final int MAX 				= 40;
    public static final int MIN 				= 10;
    /**
     * Set by the constructor to AWAY_ON for raw out-mode 4 or AWAY_OFF for 5; any other code or a
     * parse failure keeps -1.
     */
    public int awayMode = -1;

    public int power = -1; /** POWER_ON , POWER_OFF **/
    /**
     * data must be non-null; a string without "&" leaves every field at its default. String.split
     * drops trailing empty strings, so "1&2&" yields two parts and every later index ends in a
     * caught index exception.
     */
    public EntryHeatingController(String data)
    {
        if (data.contains("&")) {
            String[] pair = data.split("&");
            try{m_dev = Integer.valueOf(pair[0].toString());}catch(Exception e){}
            try{m_proto = Integer.valueOf(pair[1].toString());}catch(Exception e){}
            try{m_intf = Integer.valueOf(pair[2].toString());}catch(Exception e){}
            try{m_order = Integer.valueOf(pair[3].toString());}catch(Exception e){}
            try{m_boilerZoneName = pair[4].toString();}catch(Exception e){}
            try{m_boilerRequestedTemperature = Integer.valueOf(pair[5].toString());}catch(Exception e){}
            try{m_boilerCurrentTemperature = Integer.valueOf(pair[6].toString());}catch(Exception e){}
            try{m_boilerHeatingWaterTemperature = Integer.valueOf(pair[7].toString());}catch(Exception e){}
            try{m_model = Integer.valueOf(pair[8].toString());}catch(Exception e){}
            // Example: "1" at position 9 sets m_boilerPower to 1 and power to POWER_ON, while "7"
            // sets m_boilerPower to 7 but leaves power at -1; if parsing throws, neither log line
            // runs.
            try{m_boilerPower = Integer.valueOf(pair[9].toString());
                Log.d("m_boilerPower="+m_boilerPower);
                if(m_boilerPower == POWER_ON)
                    power = POWER_ON;
                else if(m_boilerPower == POWER_OFF)
                    power = POWER_OFF;
                Log.d("power="+power);
            }catch(Exception e){}
            try{m_boilerHeatingPower = Integer.valueOf(pair[10].toString());}catch(Exception e){}
            try{m_boilerOutMode = Integer.valueOf(pair[11].toString());
                if(m_boilerOutMode == AWAY_ON)
                    awayMode = AWAY_ON;
                else if(m_boilerOutMode == AWAY_OFF)
                    awayMode = AWAY_OFF;
            }catch(Exception e){}
            try{m_boilerDipSwitchMode = Integer.valueOf(pair[12].toString());}catch(Exception e){}
            try{m_boilerDevError = Integer.valueOf(pair[13].toString());}catch(Exception e){}
            try{m_func = Integer.valueOf(pair[14].toString());}catch(Exception e){}
        }
    }
    public int m_dev;
    public int m_proto;
    public int m_intf;
    public int m_order;
    public String m_boilerZoneName;
    public int m_boilerRequestedTemperature;
    public int m_boilerCurrentTemperature;
    public int m_boilerHeatingWaterTemperature;
    public int m_model;
    public int m_boilerPower;
    public int m_boilerHeatingPower;
    public int m_boilerOutMode;
    public int m_boilerDipSwitchMode;
    public int m_boilerDevError;
    public int m_func;

}
