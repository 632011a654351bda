/*
 * Parses an "&"-separated light status record into boxed raw fields at positions 0 to 9, then
 * derives mode, binaryPower and dimmingLevel from three of them. Each position has its own try, so
 * a bad or absent entry leaves that raw field null and its derived field at its initial value.
 */
package com.landario.ds.service;

public class EntryLight
{
    public static final int OFF 				= 0;
    public static final int ON 					= 1;
    public static final int BINARY 				= 1;
    public static final int DIMMING 			= 2;
    public static final int MIN 				= 0;
    public static final int MAX 				= 8;
    /**
     * Stays OFF (0), which equals neither BINARY nor DIMMING, when the switch-mode code is absent
     * or is not 4 or 5.
     */
    public int mode = OFF; /** BINARY , DIMMING **/
    public int binaryPower = -1; /** ON , OFF**/
    public int dimmingLevel = -1; /** MIN ~ MAX **/
    public EntryLight(String data)
    {
        // Unlike the heating parsers, a null record is accepted and leaves everything at its
        // defaults.
        if (data != null && data.contains("&")) {
            String[] pair = data.split("&");
            try{m_dev = Integer.valueOf(pair[0].toString());}catch(Exception e){}
            try{m_proto = Integer.valueOf(pair[1].toString());}catch(Exception e){}
            try{m_intf = Integer.valueOf(pair[2].toString());}catch(Exception e){}
            try{m_order = Integer.valueOf(pair[3].toString());}catch(Exception e){}
            try{m_dimmableLevel = Integer.valueOf(pair[4].toString());
                // Only the lower bound is checked: 3 is copied, -2 keeps -1, and a value above MAX
                // such as 12 is copied unchanged.
                if(m_dimmableLevel >= MIN)
                    dimmingLevel = m_dimmableLevel;
            }catch(Exception e){}
            try{m_model = pair[5];}catch(Exception e){}
            try{m_lightPower = Integer.valueOf(pair[6].toString());
                if(m_lightPower == 1)
                    binaryPower = ON;
                else if(m_lightPower == 0)
                    binaryPower = OFF;
            }catch(Exception e){}

            // device switch mode 4 is binary, 5 is dimming
            try{m_lightSwitchMode = Integer.valueOf(pair[7].toString());
                if(m_lightSwitchMode == 4)
                    mode = BINARY;
                else if(m_lightSwitchMode == 5)
                    mode = DIMMING;
            }catch(Exception e){}
            try{m_lightDevError = Integer.valueOf(pair[8].toString());}catch(Exception e){}
            try{m_func = Integer.valueOf(pair[9].toString());}catch(Exception e){}

         }
    }
    public String m_lightZoneSubName;
    public String m_lightZoneMainName;
    public Integer m_dev;
    public Integer m_proto;
    public Integer m_intf;
    public Integer m_order;
    public Integer m_dimmableLevel;
    public String m_model;
    public Integer m_lightPower;
    public Integer m_lightSwitchMode;
    public Integer m_lightDevError;
    public Integer m_func;
}
