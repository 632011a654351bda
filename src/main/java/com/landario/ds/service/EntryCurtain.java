/*
 * Plain holder for one curtain's fields, filled by DsRemoteService.getCurtain and read back by the
 * setCurtain calls.
 */
package com.landario.ds.service;

public class EntryCurtain {
    public int m_dev;
    public int m_proto;
    public int m_intf;
    public int m_order;
    public int m_model;
    public int m_curtainDo;

    public int m_curtainDevError;
    public int m_curtainAngular;
    public int m_func;
}
