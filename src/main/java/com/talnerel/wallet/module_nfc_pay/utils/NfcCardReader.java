/*
 * Static front end over NfcForegroundHelper that also acts as its CardReadCallback. init stores
 * the activity and amount, creates the single instance once, and builds a new helper on every
 * call. startReading and stopReading switch foreground dispatch on and off, and readCard hands a
 * tag intent to the helper. Card data that comes back is split into card number, expiry and track
 * fields and posted on the default EventBus as an NfcReadCardInfo. init must run before the other
 * static methods, because they use the helper it creates.
 */
package com.talnerel.wallet.module_nfc_pay.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.wallet.bean.NfcReadCardInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

public class NfcCardReader implements CardReadCallback {
    /**
     * Created once by init and passed to the helper as the callback for each read.
     */
    public static NfcCardReader instance;
    private static Activity activity;
    private static NfcForegroundHelper nfcHelper;
    /**
     * Amount given to init, forwarded to every read.
     */
    private static String extraData;

    private NfcCardReader(Activity context) {
        this.activity = context;
    }

    /**
     * 停止读卡
     */
    public static void stopReading() {
        // Exceptions from the helper are printed, not rethrown.
        try {
            nfcHelper.stopForegroundDispatch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始读卡
     */
    public static void readCard(Intent intent) {
        try {
            // Stores this hex command in NfcDeviceConfig.empty before each read.
            NfcDeviceConfig.empty = "00A404000E325041592E5359532E4444463031";//PPSE
            nfcHelper.readTag(intent, NfcCardReader.instance, extraData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始读卡
     */
    public static void startReading() {
        nfcHelper.startForegroundDispatch();

    }

    /**
     * 初始化读卡类
     */
    public static void init(Activity context, String amount) {
        activity = context;
        extraData = amount;
        // Double-checked creation. Later init calls reuse the instance but still replace the
        // activity, the amount and the helper.
        if (instance == null) {
            synchronized (NfcCardReader.class) {
                if (instance == null) {
                    instance = new NfcCardReader(context);
                }
            }
        }
        nfcHelper = new NfcForegroundHelper(activity);
    }

    @Override
    public void onCardData(String field55, String cardOtherInfo) {
        try {

            System.out.println("传递回来值得了");

            // field55 passes through the SparseArray unchanged, so data is the same string.
            SparseArray sparseArray = new SparseArray();


            sparseArray.append(0, field55);

            String data = (String) sparseArray.get(0);

            String track2 = "";
            if (!TextUtils.isEmpty(cardOtherInfo)) {
                // Drops one trailing F pad, then turns the first 'd' (checked first) or 'D' into
                // '=', e.g. "6222D2512F" becomes "6222=2512".
                if (cardOtherInfo.endsWith("F") || cardOtherInfo.endsWith("f")) {
                    cardOtherInfo = cardOtherInfo.substring(0, cardOtherInfo.length() - 1);
                }
                //D 或者 d
                if (cardOtherInfo.contains("d")) {
                    track2 = cardOtherInfo.replaceFirst("d", "=");
                } else if (cardOtherInfo.contains("D")) {
                    track2 = cardOtherInfo.replaceFirst("D", "=");

                }

                // The card number is the text before '=' and the validity is the first four
                // characters after it. Without a separator track2 stays empty, split[1] throws,
                // and the catch below prints the exception.
                String[] split = track2.split("=");

                String validity = split[1].substring(0, 4);
                String cardNo = split[0];
                // Falls back to "01" when NfcDeviceConfig.configE is null or empty.
                String panSerial = TextUtils.isEmpty(NfcDeviceConfig.configE) ? "01" : NfcDeviceConfig.configE;
                LogUtils.debug("cardinfo  ", panSerial + "  ");

                NfcReadCardInfo readCardInfo = new NfcReadCardInfo();
                readCardInfo.setField55(data);
                readCardInfo.setCardNo(cardNo);
                readCardInfo.setPanSerial(panSerial);
                readCardInfo.setTrack2(track2);
                readCardInfo.setValidity(validity);
                EventBus.getDefault().post(readCardInfo);

            } else {
                LogUtils.warn("cardinfo：", "cardOtherInfo is null");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Transaction results are ignored; only onCardData produces output.
     */
    @Override
    public void onTransactionResult(NfcCpuCardTransaction.BankCardInfo result) {
    }

    @Override
    public void onError(String message) {
        // Shows the message as a toast on the activity stored by init.
        MessageUtils.showToast(activity, message);
    }
}
