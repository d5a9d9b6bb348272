// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.MPosDeviceInfo
package com.landicorp.mpos.reader.model;

public class MPosDeviceInfo {
    public Byte manufacturerCode;
    public String deviceSN;
    public String pinpadSN;
    public String userSoftVer;
    public String ctrlSoftVer;
    public String bootSoftVer;
    public String filesysSoftVer;
    public String terminalSn;
    public String clientSN;
    public String hardwareVer;
    public String hardwareSN;
    public byte[] emvParamVersion;
    public String ksn;
    public byte[] publicKeyVersion;
    public MPosCapability capability;
    public String electPercent;
    public String productModel;
    public String macAddress;
    public String macName;
}
