/*
 * Carries the whole bind-card form, including the SMS code, from the card form to the SMS step as
 * a Parcelable. writeToParcel writes the flag, the three session fields, the card fields, the
 * phone number and the SMS code as fourteen strings. The Parcel constructor reads them back in the
 * same order through the setters.
 */
package com.talnerel.wallet.activity.add_bank_card.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 绑卡请求（bankCardHandle，flag：toBindCard）：绑卡短信请求的字段加上短信验证码。
 * Parcelable, so the filled form travels from the card form to the SMS step ("BindCardReq").
 */
public class BindCardReq extends BindCardMsgReq implements Parcelable {

    public BindCardReq(String flag) {
        super(flag);
    }

    protected BindCardReq(Parcel in) {
        // The order must match writeToParcel exactly: strings are read by position, so a field
        // added to one side and not the other shifts every later value.
        super(in.readString());
        setUsername(in.readString());
        setLoginKey(in.readString());
        setCustomerNo(in.readString());
        setBankName(in.readString());
        setBankCode(in.readString());
        setCardType(in.readString());
        setCardNo(in.readString());
        setCardholderName(in.readString());
        setIdentityNo(in.readString());
        setCvn2(in.readString());
        setValidDate(in.readString());
        setPhoneNo(in.readString());
        setSmsCode(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag goes first because the constructor reads it before anything else, to pass it to
        // super(flag).
        dest.writeString(getFlag());
        dest.writeString(getUsername());
        dest.writeString(getLoginKey());
        dest.writeString(getCustomerNo());
        dest.writeString(getBankName());
        dest.writeString(getBankCode());
        dest.writeString(getCardType());
        dest.writeString(getCardNo());
        dest.writeString(getCardholderName());
        dest.writeString(getIdentityNo());
        dest.writeString(getCvn2());
        dest.writeString(getValidDate());
        dest.writeString(getPhoneNo());
        dest.writeString(getSmsCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BindCardReq> CREATOR = new Creator<BindCardReq>() {
        @Override
        public BindCardReq createFromParcel(Parcel in) {
            return new BindCardReq(in);
        }

        @Override
        public BindCardReq[] newArray(int size) {
            return new BindCardReq[size];
        }
    };
}
