/*
 * Parses an "&"-separated record of nineteen integers into public fields of a heating controller's
 * property set. Positions are fixed: 0 to 9 form five pairs of codes, and 10 to 18 form three
 * triples of a temperature followed by its From and To values. Each position is parsed in its own
 * try, so one bad entry prints a stack trace and leaves only that field at 0.
 */
package com.landario.ds.service;

public class EntryHeatingControllerProperty
{
    /**
     * data must be non-null; with no "&" nothing is parsed and all nineteen fields stay 0. Because
     * split drops trailing empty strings, a record ending in "&&" has fewer than 19 parts and the
     * absent positions fail with a caught, printed index exception.
     */
    public EntryHeatingControllerProperty(String data)
    {
        if (data.contains("&")) {
            String[] pair = data.split("&");
            try{m_indivisualBoiler = Integer.valueOf(pair[0]);}catch(Exception e){e.printStackTrace();}
            try{m_eachBoiler = Integer.valueOf(pair[1]);}catch(Exception e){e.printStackTrace();}

            // Within each pair the order is fixed: position 2 is read as the off code and 3 as the
            // on code, and heating power follows the same off-then-on order at 4 and 5.
            try{m_boilerPower_Off = Integer.valueOf(pair[2]);}catch(Exception e){e.printStackTrace();}
            try{m_boilerPower_On = Integer.valueOf(pair[3]);}catch(Exception e){e.printStackTrace();}

            try{m_boilerHeatingPower_Off = Integer.valueOf(pair[4]);}catch(Exception e){e.printStackTrace();}
            try{m_boilerHeatingPower_On = Integer.valueOf(pair[5]);}catch(Exception e){e.printStackTrace();}

            try{m_boilerOutMode_Set = Integer.valueOf(pair[6]);}catch(Exception e){e.printStackTrace();}
            try{m_boilerOutMode_Release = Integer.valueOf(pair[7]);}catch(Exception e){e.printStackTrace();}

            try{m_boilerDipSwitchMode_Hypocaust = Integer.valueOf(pair[8]);}catch(Exception e){e.printStackTrace();}
            try{m_boilerDipSwitchMode_InnerTemperature = Integer.valueOf(pair[9]);}catch(Exception e){e.printStackTrace();}

            // Example: "25&10&40" at positions 10 to 12 gives requested temperature 25, From 10
            // and To 40.
            try{m_boilerRequestedTemperature = Integer.valueOf(pair[10]);}catch(Exception e){e.printStackTrace();}
            try{m_boilerRequestedTemperatureFrom= Integer.valueOf(pair[11]);}catch(Exception e){e.printStackTrace();}
            try{m_boilerRequestedTemperatureTo= Integer.valueOf(pair[12]);}catch(Exception e){e.printStackTrace();}

            try{m_boilerCurrentTemperature = Integer.valueOf(pair[13]);}catch(Exception e){e.printStackTrace();}
            try{m_boilerCurrentTemperatureFrom = Integer.valueOf(pair[14]);}catch(Exception e){e.printStackTrace();}
            try{m_boilerCurrentTemperatureTo = Integer.valueOf(pair[15]);}catch(Exception e){e.printStackTrace();}

            try{m_boilerHeatingWaterTemperature = Integer.valueOf(pair[16]);}catch(Exception e){e.printStackTrace();}
            try{m_boilerHeatingWaterTemperatureFrom = Integer.valueOf(pair[17]);}catch(Exception e){e.printStackTrace();}
            try{m_boilerHeatingWaterTemperatureTo = Integer.valueOf(pair[18]);}catch(Exception e){e.printStackTrace();}

         }
    }
    public int m_indivisualBoiler;
    public int m_eachBoiler;

    public int m_boilerPower_Off;
    public int m_boilerPower_On;

    public int m_boilerHeatingPower_Off;
    public int m_boilerHeatingPower_On;

    public int m_boilerOutMode_Set;
    public int m_boilerOutMode_Release;

    public int m_boilerDipSwitchMode_Hypocaust;
    public int m_boilerDipSwitchMode_InnerTemperature;

    public int m_boilerRequestedTemperature;
    public int m_boilerRequestedTemperatureFrom;
    public int m_boilerRequestedTemperatureTo;

    public int m_boilerCurrentTemperature;
    public int m_boilerCurrentTemperatureFrom;
    public int m_boilerCurrentTemperatureTo;

    public int m_boilerHeatingWaterTemperature;
    public int m_boilerHeatingWaterTemperatureFrom;
    public int m_boilerHeatingWaterTemperatureTo;
}
