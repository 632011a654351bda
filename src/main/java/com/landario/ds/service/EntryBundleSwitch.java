/*
 * Record for one bundle switch, parsed from an &-separated reply into fields in a fixed order,
 * with power derived from the sixth field. DsRemoteService.getBundleSwitch builds it, and
 * setBundleSwitchLight sends its fields back.
 */
package com.landario.ds.service;

public class EntryBundleSwitch {
    public static final int POWER_OFF = 0;
    public static final int POWER_ON = 1;
    public int m_dev;
    public int m_proto;
    public int m_intf;
    public int m_order;
    public int m_model;
    public int m_bundleLightPower;
    public int m_bundleLightExit;
    public int m_readyEnergyPower;
    public int m_gasValve;
    public int m_bundleLightDevError;
    public int m_func;
    /**
     * Stays -1 unless the power field parses to exactly POWER_OFF or POWER_ON, so -1 means
     * unknown.
     */
    public int power = -1;

    public EntryBundleSwitch(String jsonData) {
        // A reply without & leaves every field at its default. Each field is parsed separately,
        // and a missing index or bad number silently leaves only that field at 0. Example:
        // "7&1&2&0&3&1" sets dev 7 and power 1, and fields 6-10 stay 0.
        if (jsonData.contains("&")) {
            String[] tempArr = jsonData.split("&");
            try { m_dev = Integer.valueOf(tempArr[0].toString()); } catch (Exception ex) { }

            try { m_proto = Integer.valueOf(tempArr[1].toString()); } catch (Exception ex) { }

            try { m_intf = Integer.valueOf(tempArr[2].toString()); } catch (Exception ex) { }

            try { m_order = Integer.valueOf(tempArr[3].toString()); } catch (Exception ex) { }

            try { m_model = Integer.valueOf(tempArr[4].toString()); } catch (Exception ex) { }

            try {
                m_bundleLightPower = Integer.valueOf(tempArr[5].toString());
                if (m_bundleLightPower == POWER_ON) {
                    power = POWER_ON;
                } else if (m_bundleLightPower == POWER_OFF) {
                    power = POWER_OFF;
                }
            } catch (Exception ex) { }

            try { m_bundleLightExit = Integer.valueOf(tempArr[6].toString()); } catch (Exception ex) { }

            try { m_readyEnergyPower = Integer.valueOf(tempArr[7].toString()); } catch (Exception ex) { }

            try { m_gasValve = Integer.valueOf(tempArr[8].toString()); } catch (Exception ex) { }

            try { m_bundleLightDevError = Integer.valueOf(tempArr[9].toString()); } catch (Exception ex) { }

            try { m_func = Integer.valueOf(tempArr[10].toString()); } catch (Exception ex) { }
        }
    }
}
