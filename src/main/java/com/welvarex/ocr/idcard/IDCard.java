/*
 * A Parcelable card carrying opaque recognition bytes and a Side value. The parcel holds the byte
 * array first and the Serializable side second. The private constructor reads them in that order,
 * so both must change together. The public constructor leaves both fields null.
 */
package com.welvarex.ocr.idcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvarex.ocr.card.Card;

public class IDCard extends Card {

    public static final Parcelable.Creator<IDCard> CREATOR = new Parcelable.Creator<IDCard>() {
        @Override
        public IDCard createFromParcel(Parcel parcel) {
            return new IDCard(parcel);
        }

        @Override
        public IDCard[] newArray(int size) {
            return new IDCard[size];
        }
    };


    private byte[] cardResult;
    /**
     * Per-instance side, set when this card is unparceled.
     */
    private Side side;

    public IDCard() {
        super();
    }


    private IDCard(Parcel parcel) {
        super();
        cardResult = parcel.createByteArray();
        side = (Side) parcel.readSerializable();
    }

    public byte[] getCardResult() {
        return cardResult;
    }

    public Side getSide() {
        return side;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByteArray(cardResult);
        parcel.writeSerializable(side);
    }
}
