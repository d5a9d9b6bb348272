/*
 * A Parcelable card holding one opaque byte array of recognition output. The parcel carries only
 * that array. Whatever writeToParcel writes, the private parcel constructor must read back in the
 * same order.
 */
package com.welvarex.ocr.bankcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvarex.ocr.card.Card;

public class BankCard extends Card {

    public static final Parcelable.Creator<BankCard> CREATOR = new Parcelable.Creator<BankCard>() {
        @Override
        public BankCard createFromParcel(Parcel parcel) {
            return new BankCard(parcel);
        }

        @Override
        public BankCard[] newArray(int size) {
            return new BankCard[size];
        }
    };

    private byte[] cardResult;

    private BankCard(Parcel parcel) {
        super();
        cardResult = parcel.createByteArray();
    }

    public byte[] getCardResult() {
        return cardResult;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByteArray(cardResult);
    }

}
