/*
 * Holds the TLV head of a version-2 frame and converts it to and from bytes through TlvSerializer.
 * parseTlv fills the fields from an incoming head, reading the protocol version as a decimal
 * string and the other fields only when they are present. toTlvBytes writes only the version and
 * the encrypt method, so other fields set on a head are not sent. PackageV2Codec creates one head
 * for each frame in both directions, and compares getVersion with its sequence value.
 */
package com.quadarix.shengdijiasdk.protocol.packagev2;

import com.zallalin.device.common.DeviceException;
import com.zallalin.device.common.ErrorType;
import com.zallalin.device.protocol.Field;
import com.zallalin.device.protocol.FieldIdsInitiative;
import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.device.protocol.TlvSerializer;
import com.zallalin.sdk.Converter;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 通信协议v2的包头内容。
 */
class PackageV2Head {
    private String cipherKeyVersion;
    private byte encryptMethod;
    private String productName;
    private String projectCode;
    private String projectName;
    private byte[] randomSeed;
    /**
     * The owning codec, which the code shown only stores.
     */
    final PackageV2Codec codec;

    public String getCipherKeyVersion() {
        return this.cipherKeyVersion;
    }

    public void setCipherKeyVersion(String cipherKeyVersion) {
        this.cipherKeyVersion = cipherKeyVersion;
    }

    public void setEncryptMethod(byte encryptMethod) {
        this.encryptMethod = encryptMethod;
    }

    /**
     * Sent and read as a decimal string. PackageV2Codec compares it with getSequence().
     */
    private int version;

    public void setVersion(int version) {
        this.version = version;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRandomSeed(byte[] randomSeed) {
        this.randomSeed = randomSeed;
    }

    public String getProductName() {
        return this.productName;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getProjectCode() {
        return this.projectCode;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectName() {
        return this.projectName;
    }

    public byte[] getRandomSeed() {
        return this.randomSeed;
    }

    public int getVersion() {
        return this.version;
    }

    public byte getEncryptMethod() {
        return this.encryptMethod;
    }

    public PackageV2Head(PackageV2Codec codec) {
        this.codec = codec;
    }

    public void parseTlv(byte[] data) throws DeviceException {
        getClass().getSimpleName();
        MessageFormat.format("Uplink data for [{0}]：{1}",
                getClass().getSimpleName(), Converter.bytesToHexString(data));
        // Field map keyed by FieldIdsInitiative ids.
        HashMap<Integer, Field> fields = TlvSerializer.deserialize(data);
        // The version is required: a missing field throws NullPointerException, and a non-numeric
        // string throws NumberFormatException. Neither is a DeviceException.
        setVersion(Integer.valueOf(fields.get(FieldIdsInitiative.PROTOCOL_VERSION).getStringValue()).intValue());// 版本号
        Field field;
        // An absent encrypt method means 0, the value pack always sends.
        if ((field = fields.get(FieldIdsInitiative.ENCRYPT_METHOD)) != null)
            setEncryptMethod(field.getByteValue());
        else {
            setEncryptMethod((byte) 0);
        }

        // Optional string fields are set only when present and otherwise keep their previous
        // value, which is null on a head fresh from bytesToObject.
        if ((field = fields.get(FieldIdsInitiative.PROJECT_NAME)) != null) {
            setProjectName(field.setEncoding("").getStringValue());
        }
        if ((field = fields.get(FieldIdsInitiative.PROJECT_CODE)) != null) {
            setProjectCode(field.setEncoding("ASCII").getStringValue());
        }
        if ((field = fields.get(FieldIdsInitiative.PRODUCT_NAME)) != null) {
            setProductName(field.setEncoding("ASCII").getStringValue());
        }
        if ((field = fields.get(FieldIdsInitiative.RANDOM_SEED)) != null) {
            setRandomSeed(field.getBytes());
        }

        if ((field = fields.get(FieldIdsInitiative.CIPHER_KEY_VERSION)) != null) {
            // The cipher key version arrives as BCD bytes and is stored as their digit string.
            setCipherKeyVersion(Converter.bytesToBcdString(field
                    .getBytes()));
        }
        getClass().getSimpleName();
        MessageFormat.format("Uplink TLV data for [{0}]：{1}",
                getClass().getSimpleName(),
                TlvSerializer.format(fields));

        logObject();
    }

    protected void logObject() {
        getClass().getSimpleName();
        MessageFormat.format("Downlink object for [{0}]: {1}",
                getClass().getSimpleName(), this);
    }

    public byte[] toTlvBytes()
            throws DeviceException {
        logObject();
        HashMap<Integer, Field> fields = new HashMap();

        FieldImpl field = new FieldImpl();
        // The version is written as its decimal string, the form parseTlv expects, so version 2
        // becomes "2".
        field.setStringValue(String.valueOf(getVersion()));
        fields.put(FieldIdsInitiative.PROTOCOL_VERSION, field);

        field = new FieldImpl();
        field.setByteValue(getEncryptMethod());
        fields.put(FieldIdsInitiative.ENCRYPT_METHOD, field);

        getClass().getSimpleName();

        getClass().getSimpleName();
        MessageFormat.format("Downlink TLV data for [{0}]:{1}",
                getClass().getSimpleName(), TlvSerializer.format(fields));
        try {
            // A serializer IOException becomes a DeviceException of type Data, so callers deal
            // with one exception type.
            byte[] data = TlvSerializer.serialize(fields);

            getClass().getSimpleName();
            MessageFormat.format("Downlink data for [{0}]: ({1} bytes) {2}",
                    getClass().getSimpleName(),
                    Integer.valueOf(data.length),
                    Converter.bytesToHexString(data));
            return data;
        } catch (IOException e) {
            throw new DeviceException(ErrorType.Data, e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        // Lists every field, with randomSeed rendered through Arrays.toString.
        return "PackageV2Head [cipherKeyVersion=" + this.cipherKeyVersion
                + ", encryptMethod=" + this.encryptMethod + ", productName="
                + this.productName + ", projectCode=" + this.projectCode
                + ", projectName=" + this.projectName + ", randomSeed="
                + Arrays.toString(this.randomSeed) + ", version="
                + this.version + "]";
    }
}
