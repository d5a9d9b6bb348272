/*
 * Wraps the device NfcAdapter for one activity. The constructor looks up the adapter, builds a
 * PendingIntent that re-delivers tags to the same activity, offers to open settings if NFC is off,
 * and records the adapter state. startForegroundDispatch and stopForegroundDispatch route tag
 * intents to the activity while it is in front. readTag then connects to the tag over IsoDep and
 * hands it to NfcCpuCardTransaction.runTransaction, reporting through the CardReadCallback. The
 * state recorded at construction gates every read, so a helper built while NFC was off keeps
 * refusing reads.
 */
package com.talnerel.wallet.module_nfc_pay.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcF;
import android.os.Build;

import com.afollestad.materialdialogs.DialogAction;
import com.talnerel.wallet.util.DialogUtil;

import java.io.IOException;

@SuppressLint("NewApi")
public final class NfcForegroundHelper {

    private final Activity activity;
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    /**
     * -1 means no adapter, 0 disabled, 1 enabled. It is set only at the end of the constructor, so
     * it stays 0 whenever the constructor returns early.
     */
    private int state;
    /**
     * Shared by all instances; dispatch matches tech discovery, NDEF discovery with any MIME type,
     * and plain tag discovery.
     */
    private static IntentFilter[] intentFilters;
    private static String[][] techLists;

    static {
        try {
            // Each inner array is one tech list, and a tag matching any of the lists is
            // dispatched.
            techLists = new String[][] {
                    new String[] { IsoDep.class.getName() },
                    new String[] { NfcF.class.getName() },
                    new String[] { Ndef.class.getName() },
                    new String[] { MifareClassic.class.getName() },
                    new String[] { NfcA.class.getName() } };

            final IntentFilter ndefFilter = new IntentFilter(
                    NfcAdapter.ACTION_NDEF_DISCOVERED, "*/*");

            new IntentFilter(
                    NfcAdapter.ACTION_TECH_DISCOVERED);

            final IntentFilter tagFilter = new IntentFilter(
                    NfcAdapter.ACTION_TAG_DISCOVERED);
            intentFilters = new IntentFilter[] {
                    new IntentFilter(
                    NfcAdapter.ACTION_TECH_DISCOVERED, "*/*"),

                    ndefFilter,tagFilter};
        } catch (final Exception e) {
            throw new RuntimeException("fail", e);
        }
    }

    public NfcForegroundHelper(Activity activity) {
        this.activity = activity;
        // Below API 10 nothing is set up, so nfcAdapter stays null and state stays 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            return;
        }
        try {
            nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        } catch (Exception e) {
            nfcAdapter = null;
            e.printStackTrace();
        }

        if (nfcAdapter == null) {
            System.out.println("手机不支持NFC功能");
            return;
        } else {
            System.out.println("***********************************我不空");
            // SINGLE_TOP delivers the tag intent to the running activity's onNewIntent instead of
            // starting a new instance.
            final Intent intent = new Intent(activity, activity.getClass())
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);
        }

        // When NFC is off, the user is offered the wireless settings, and state remains 0 even if
        // they then switch NFC on.
        if (!nfcAdapter.isEnabled()) {
            //未打开NFC，给用户提示
            showNfcSettingsDialog(activity);
            return;
        }
        setNdefPushEnabled(true);
        state = getNfcState();
    }

    /**
     * Confirm opens the wireless settings screen; cancel only closes the dialog.
     */
    private void showNfcSettingsDialog(final Context context) {

        DialogUtil.showConfirmDialog(context, "温馨提示", "手机NFC开关未打开，是否现在去打开？", "确定", "取消", new DialogUtil.ConfirmDialogCallback() {
            @Override
            public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                dialog.dismiss();
            }
        });

    }

    private int getNfcState() {
        if (nfcAdapter == null) {
            return -1;
        } else if (nfcAdapter.isEnabled()) {
            return 1;
        } else {
            return 0;
        }
    }


    /**
     * enable NDEF push
     */
    @SuppressLint("NewApi")
    private void setNdefPushEnabled(final boolean enabled) {
        // Only API 14 and later set the push message here; API 10 to 13 go through
        // setForegroundNdefPushEnabled instead.
        final int apiLevel = Build.VERSION.SDK_INT;
        if (nfcAdapter == null || apiLevel < Build.VERSION_CODES.ICE_CREAM_SANDWICH
                || !enabled)
            return;
        nfcAdapter.setNdefPushMessage(createNdefMessage(), activity);
    }

    private void setForegroundNdefPushEnabled(final boolean enabled) {
        // Acts only on API 10 through 13, the range where foreground NDEF push is used in place of
        // setNdefPushMessage.
        final int apiLevel = Build.VERSION.SDK_INT;
        if (nfcAdapter == null
                || apiLevel < Build.VERSION_CODES.GINGERBREAD_MR1
                || apiLevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return;
        if (enabled) {
            nfcAdapter.enableForegroundNdefPush(activity, createNdefMessage());
        } else {
            nfcAdapter.disableForegroundNdefPush(activity);
        }
    }

    /**
     * Builds one well-known URI record. The first payload byte is the URI record's identifier
     * code, so the leading character is overwritten with 0x3 before the record is built.
     */
    NdefMessage createNdefMessage() {
        final byte[] uriField = "3play.google.com/store/apps/details?id=com.sinpo.xnfc"
                .getBytes();
        uriField[0] = 0x3;
        final NdefRecord rtdUriRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
                NdefRecord.RTD_URI, null, uriField);
        return new NdefMessage(new NdefRecord[] { rtdUriRecord });
    }


    /**
     * Errors are printed rather than thrown.
     */
    public void stopForegroundDispatch() {
        try {
            setForegroundNdefPushEnabled(false);
            if (nfcAdapter != null)
                nfcAdapter.disableForegroundDispatch(activity);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Must run while the activity is resumed, or enableForegroundDispatch throws; any exception is
     * printed.
     */
    public void startForegroundDispatch() {
        try {
            setForegroundNdefPushEnabled(true);
            if (nfcAdapter != null)
                nfcAdapter.enableForegroundDispatch(activity, pendingIntent,
                        intentFilters, techLists);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    @SuppressLint("NewApi")
    public void readTag(final Intent intent, CardReadCallback callback, final String amount)
            throws IOException {
        // Reads are refused unless the adapter was enabled when this helper was built.
        if (state != 1) {
            if (callback != null) {
                callback.onError("NFC不可用");
            }
            return;
        }
        final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        try {
            String descStr = null;
            String nameStr = null;
            // IsoDep.get returns null for a tag without ISO-DEP, and the exception that follows
            // lands in the catch below.
            IsoDep isoDep = IsoDep.get(tag);
            System.out.println("开始连接");
            // Allows 2000 ms per exchange before timing out.
            isoDep.setTimeout(2000);
            isoDep.connect();
            if (callback != null) {
                final NfcCpuCardTransaction.BankCardInfo bankCardInfo = NfcCpuCardTransaction
                        .runTransaction(isoDep, callback, amount);

                if (bankCardInfo != null && bankCardInfo.id != null) {
                    descStr = bankCardInfo.desc;
                    nameStr = bankCardInfo.name;
                }
                // The result is passed on even when it is null.
                callback.onTransactionResult(bankCardInfo);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError("请放置带有'Quick Pass闪付'标志的银行卡");
            }
        }
    }


}
