// Stand-in for the Newland mPOS SDK class com.newland.mtype.module.common.emv.EmvTransInfo (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.module.common.emv;

import com.newland.mtype.tlv.TLVPackage;

import java.util.List;
import java.util.Map;

/** What the reader reports about a chip or contactless card after EMV / qPBOC processing. */
public class EmvTransInfo {
    private final String cardNo;
    private final String cardExpirationDate;
    private final String cardSequenceNumber;
    private final String track2EqvData;
    private final int executeRslt;
    private final Map<Integer, byte[]> tags;

    public EmvTransInfo(String cardNo, String cardExpirationDate, String cardSequenceNumber, String track2EqvData,
                        int executeRslt, Map<Integer, byte[]> tags) {
        this.cardNo = cardNo;
        this.cardExpirationDate = cardExpirationDate;
        this.cardSequenceNumber = cardSequenceNumber;
        this.track2EqvData = track2EqvData;
        this.executeRslt = executeRslt;
        this.tags = tags;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }

    public String getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    /** Track 2 equivalent data (tag 57) as the card holds it: BCD digits, D as separator, F padding. */
    public byte[] getTrack_2_eqv_data() {
        if (track2EqvData == null) {
            return null;
        }
        String digits = track2EqvData.replace('=', 'D');
        return standin.reader.VirtualReader.hex(digits.length() % 2 == 0 ? digits : digits + "F");
    }

    public int getExecuteRslt() {
        return executeRslt;
    }

    /** The chosen tags, in the order given, as a TLV package (tags the card did not give are left out). */
    public TLVPackage setExternalInfoPackage(List<Integer> wanted) {
        TLVPackage p = new TLVPackage();
        for (Integer t : wanted) {
            byte[] v = tags.get(t);
            if (v != null) {
                p.append(t, v);
            }
        }
        return p;
    }
}
