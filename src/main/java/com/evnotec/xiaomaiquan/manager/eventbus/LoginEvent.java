package com.evnotec.xiaomaiquan.manager.eventbus;

public class LoginEvent {
    public boolean getLocalBaseDataReady;
    public boolean downloadBaseDataReady;
    public boolean downloadH5DataReady;
    public boolean checkPackReady;
    public boolean dataPrepare;

    public boolean getTokenReady;
    public boolean registerSuccess;
    public boolean loginSuccess;

    public boolean initRequestError;
}
