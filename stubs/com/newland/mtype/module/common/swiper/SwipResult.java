// Stand-in for the Newland mPOS SDK class com.newland.mtype.module.common.swiper.SwipResult (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.module.common.swiper;

public class SwipResult {
    private final SwipResultType rsltType;
    private final byte[] secondTrackData;
    private final byte[] thirdTrackData;
    private final Account account;

    public SwipResult(SwipResultType rsltType, byte[] secondTrackData, byte[] thirdTrackData) {
        this(rsltType, secondTrackData, thirdTrackData, null);
    }

    /** acctNo: the card number the reader read (null when the swipe failed). */
    public SwipResult(SwipResultType rsltType, byte[] secondTrackData, byte[] thirdTrackData, String acctNo) {
        this.rsltType = rsltType;
        this.secondTrackData = secondTrackData;
        this.thirdTrackData = thirdTrackData;
        this.account = acctNo == null ? null : new Account(acctNo);
    }

    /** The card account of the swipe. */
    public static class Account {
        private final String acctNo;

        Account(String acctNo) {
            this.acctNo = acctNo;
        }

        public String getAcctNo() {
            return acctNo;
        }
    }

    public Account getAccount() {
        return account;
    }

    /** A short description of the result for logs. */
    public String getExtInfo() {
        return "rsltType=" + rsltType + (account == null ? "" : ", account=" + account.acctNo.length() + " digits");
    }

    public SwipResultType getRsltType() {
        return rsltType;
    }

    public byte[] getSecondTrackData() {
        return secondTrackData;
    }

    public byte[] getThirdTrackData() {
        return thirdTrackData;
    }
}
