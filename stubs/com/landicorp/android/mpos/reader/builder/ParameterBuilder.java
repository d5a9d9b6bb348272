// Stand-in for the Landi reader SDK parameter builder (com.landicorp.android.mpos.reader.builder.
// ParameterBuilder): packs AID and CA public key records and PIN-entry requests for the reader.
package com.landicorp.android.mpos.reader.builder;

import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;

public class ParameterBuilder {

    /** An AID record: the 4-byte index followed by the AID's TLV data. */
    public static MPosAID buildAid(byte[] index, byte[] aidData) {
        MPosAID aid = new MPosAID();
        aid.setAid(concat(index, aidData));
        return aid;
    }

    /** A CA public key record: the 4-byte index followed by the key's TLV data. */
    public static MPosAddPublicKeyParameter buildPublicKey(byte[] index, byte[] keyData) {
        MPosAddPublicKeyParameter p = new MPosAddPublicKeyParameter();
        p.setPublicKey(concat(index, keyData));
        return p;
    }

    public static MPosInputPinDataIn buildInputPinData(byte keyIndex, byte pinMode, byte timeout, byte[] amount, String cardNo) {
        MPosInputPinDataIn in = new MPosInputPinDataIn();
        in.setKeyIndex(keyIndex);
        in.setPinMode(pinMode);
        in.setTimeout(timeout);
        in.setAmount(amount);
        in.setCardNo(cardNo);
        return in;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] x = a == null ? new byte[0] : a;
        byte[] y = b == null ? new byte[0] : b;
        byte[] out = new byte[x.length + y.length];
        System.arraycopy(x, 0, out, 0, x.length);
        System.arraycopy(y, 0, out, x.length, y.length);
        return out;
    }
}
