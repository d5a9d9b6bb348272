// Stand-in for the SMIT (GuoWei SM10/SM30) reader SDK class smit.oem.SmitSDJ: written from the calls
// in OApplication and com.talnerel.payment.core.manager.SmitDeviceManager. Commands go in as a
// command id and JSON (exec); the answer comes back, also as JSON, through
// OnSmitSDJListener.onResponse on the SDK's worker thread. It drives standin.reader.VirtualReader.
package smit.oem;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.reader.TestCard;
import standin.reader.VirtualReader;

public class SmitSDJ {
    public interface OnSmitSDJListener {
        void onDeviceConnected(BluetoothDevice device);

        void onDeviceDisconnect(BluetoothDevice device);

        void onError(int retCode, String errMsg);

        void onFoundDevice(List<BluetoothDevice> devices, BluetoothDevice device);

        void onResponse(int cmdIdCode, Object response);

        void onScanFinished(List<BluetoothDevice> devices);
    }

    private static final int TAG_BATCH = 0xDF49;
    private static final int TAG_TRACE = 0xDF50;

    private final Context context;
    private final String initParams;
    private final VirtualReader reader = VirtualReader.get();
    private OnSmitSDJListener listener;
    private ExecutorService worker;
    private BluetoothDevice device;

    public SmitSDJ(Context context, String initParams) {
        this.context = context;
        this.initParams = initParams;
    }

    public void setOnSmitSDJListener(OnSmitSDJListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void stop() {
        if (worker != null) {
            worker.shutdown();
            worker = null;
        }
    }

    private synchronized void post(Runnable r) {
        start();
        worker.execute(r);
    }

    public boolean isConnected() {
        return device != null && reader.isConnected();
    }

    public void connect(final String address) {
        post(() -> {
            BluetoothDevice d = BluetoothAdapter.checkBluetoothAddress(address)
                    ? BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address) : null;
            if (d != null && reader.connect(address, null)) {
                device = d;
                if (listener != null) {
                    listener.onDeviceConnected(d);
                }
            } else if (listener != null) {
                listener.onError(-1, "connect failed: " + address);
            }
        });
    }

    public void disconnect(final String address) {
        post(() -> {
            BluetoothDevice d = device;
            device = null;
            reader.disconnect();
            if (listener != null) {
                listener.onDeviceDisconnect(d);
            }
        });
    }

    /** Runs a command on the reader; the answer arrives through onResponse(cmd, json). */
    public void exec(final int cmd, final String input) {
        post(() -> {
            String answer;
            try {
                answer = run(cmd, input == null ? null : input.trim());
            } catch (Exception e) {
                answer = "{\"status\":\"01\",\"msg\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
            }
            if (answer != null && listener != null) {
                listener.onResponse(cmd, answer);
            }
        });
    }

    /** MAC over block_data (hex) with the MAC key; answers {"status","MAC"} at once. */
    public String calcMacSync(String input) {
        try {
            if (!isConnected()) {
                return status("01").toString();
            }
            JSONObject in = new JSONObject(input);
            byte[] data = VirtualReader.hex(in.getString("block_data"));
            return status("00").put("MAC", VirtualReader.hexString(reader.mac(data))).toString();
        } catch (Exception e) {
            return "{\"status\":\"01\"}";
        }
    }

    private static JSONObject status(String s) throws org.json.JSONException {
        return new JSONObject().put("status", s);
    }

    private String run(int cmd, String input) throws Exception {
        if (!isConnected()) {
            return status("01").put("msg", "device not connected").toString();
        }
        JSONObject in = input != null && input.startsWith("{") ? new JSONObject(input) : new JSONObject();
        switch (cmd) {
            case 8747: // serial number
                return status("00").put("device_sn", reader.serialNumber()).toString();
            case 8807: { // terminal master key, encrypted under the transport key
                boolean ok = reader.loadMasterKey(VirtualReader.hex(in.getString("mainKey")), null);
                return status(ok ? "00" : "01").toString();
            }
            case 8760: { // working key under the master key, key_type 18 = PIN, 19 = MAC
                int type = in.getInt("key_type") == 18 ? VirtualReader.KEY_PIN : VirtualReader.KEY_MAC;
                boolean ok = reader.loadWorkKey(type, VirtualReader.hex(in.getString("wkey")),
                        VirtualReader.hex(in.optString("wkey_checksum")));
                return status(ok ? "00" : "01").toString();
            }
            case 8771: // CA public keys: operate 1 clear, 2 add
                if (in.getInt("operate") == 1) {
                    reader.clearPublicKeys();
                } else {
                    reader.addPublicKey(VirtualReader.hex(in.getString("pubkey_data")));
                }
                return status("00").toString();
            case 8772: // AIDs: operate 1 clear, 2 add
                if (in.getInt("operate") == 1) {
                    reader.clearAids();
                } else {
                    reader.addAid(VirtualReader.hex(in.getString("aid_data")));
                }
                return status("00").toString();
            case 8786: // cancel
                reader.cancel();
                return null;
            case 8790: { // encrypt a PIN typed on the phone
                String pin = in.getString("pin");
                byte[] block = reader.encryptPinBlock(VirtualReader.pinBlock(pin, in.optString("PAN")));
                return status("00").put("en_pin", VirtualReader.hexString(block)).toString();
            }
            case 8756: { // PIN typed on the reader's keypad
                TestCard card = TestCard.current();
                if (card.isCancelled()) {
                    return status("99").toString();
                }
                byte[] block = reader.encryptPinBlock(VirtualReader.pinBlock(card.pin, in.optString("pan")));
                return status("00").put("psw_len", card.pin.length()).put("pin_block", VirtualReader.hexString(block)).toString();
            }
            case 8803: { // wait for a card
                long timeout = in.optLong("timeout", 30) * 1000L;
                VirtualReader.ReadOutcome out = reader.waitForCard(timeout, BigDecimal.valueOf(in.optDouble("amount", 0)));
                if (out.card == null) {
                    return status(out.cancelled ? "99" : "92").toString();
                }
                VirtualReader.CardRead c = out.card;
                int tag = TestCard.KIND_SWIPE.equals(c.kind) ? 1 : TestCard.KIND_NFC.equals(c.kind) ? 4 : 2;
                JSONObject o = status("00").put("card_tag", tag).put("PAN", c.pan).put("track2", c.track2);
                if (tag != 1) {
                    o.put("expired_date", c.expiry).put("card_seq_No", c.cardSequenceNumber).put("field_data", c.icData);
                }
                return o.toString();
            }
            case 16406: { // read batch (DF49) and trace (DF50)
                byte[] batch = reader.read(TAG_BATCH);
                byte[] trace = reader.read(TAG_TRACE);
                if (batch == null && trace == null) {
                    return status("00").put("data", "000001").toString();
                }
                String b = batch == null ? "000001" : new String(batch);
                String t = trace == null ? "000001" : new String(trace);
                return status("00").put("data", tlv(TAG_BATCH, b) + tlv(TAG_TRACE, t)).toString();
            }
            case 16405: { // write tags
                JSONArray arr = new JSONArray(input);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject t = arr.getJSONObject(i);
                    reader.store(t.getInt("tag"), t.getString("value").getBytes());
                }
                return status("00").toString();
            }
            default:
                return status("01").put("msg", "unknown command " + cmd).toString();
        }
    }

    private static String tlv(int tag, String bcd) {
        return String.format(Locale.US, "%04X%02X", tag, bcd.length() / 2) + bcd;
    }
}
