/*
 * Record for one gas valve, parsed from an &-separated reply, with valve derived from the sixth
 * field. DsRemoteService.getGasValve creates it, and setGasValveClose sends its fields back.
 */
package com.landario.ds.service;

public class EntryGasValve {
    public static final int CLOSE = 0;
    public static final int OPEN = 1;
    public int m_dev;
    public int m_proto;
    public int m_intf;
    public int m_order;
    public int m_model;
    public int m_gvDo;
    public int m_gvAlarm;
    public int m_gvDevError;
    public int m_func;
    /**
     * Stays -1 unless the sixth field parses to exactly CLOSE or OPEN.
     */
    public int valve = -1;

    public EntryGasValve(String jsonData) {
        // Without an &, nothing is parsed. Each field has its own catch, so a missing index or
        // non-numeric text leaves only that field at 0. Example: "2&1&0&5&3&1" gives dev 2 and
        // valve OPEN, with alarm, error and func left at 0.
        if (jsonData.contains("&")) {
            String[] tempArr = jsonData.split("&");
            try {
                m_dev = Integer.valueOf(tempArr[0].toString());
            } catch (Exception ex) {}

            try {
                m_proto = Integer.valueOf(tempArr[1].toString());
            } catch (Exception ex) {}

            try {
                m_intf = Integer.valueOf(tempArr[2].toString());
            } catch (Exception ex) {}

            try {
                m_order = Integer.valueOf(tempArr[3].toString());
            } catch (Exception ex) {}

            try {
                m_model = Integer.valueOf(tempArr[4].toString());
            } catch (Exception ex) {}

            try {
                m_gvDo = Integer.valueOf(tempArr[5].toString());
                if (m_gvDo == OPEN) {
                    valve = OPEN;
                } else if (m_gvDo == CLOSE) {
                    valve = CLOSE;
                }
            } catch (Exception ex) {}

            try {
                m_gvAlarm = Integer.valueOf(tempArr[6].toString());
            } catch (Exception ex) {}

            try {
                m_gvDevError = Integer.valueOf(tempArr[7].toString());
            } catch (Exception ex) {}

            try {
                m_func = Integer.valueOf(tempArr[8].toString());
            } catch (Exception ex) {}
        }
    }

}
