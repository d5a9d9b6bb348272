// Stand-in helper (no vendor code): the test card held to the phone for an NFC (Quick Pass)
// payment. It is the card of standin.reader.TestCard (number, expiry; the PIN is checked by the
// stand-in server's issuer) and answers the APDUs a contactless terminal sends: SELECT of the PPSE
// and of the UnionPay debit/credit application, and GET PROCESSING OPTIONS with the terminal's PDOL
// data, to which it answers with its track 2 equivalent data, application counter and a
// cryptogram over the amount, date and unpredictable number. A card that is not presented
// (standin.card.action = none) answers nothing, as a card taken away too early.
package standin.nfc;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

import standin.reader.TestCard;

public final class ContactlessCard {
    public static final String AID = "A000000333010101";
    /** The PDOL the application asks for: TTQ, amount, other amount, country, TVR, currency, date, type, UN. */
    public static final String PDOL = "9F66049F02069F03069F1A0295055F2A029A039C019F3704";
    private static final String SW_OK = "9000";
    private static final ContactlessCard INSTANCE = new ContactlessCard();
    private int atc;
    private boolean selected;

    public static ContactlessCard get() {
        return INSTANCE;
    }

    /** The answer to one command APDU (data + status word), or null when no card is there. */
    public synchronized byte[] transceive(byte[] command) {
        TestCard card = TestCard.current();
        if (!card.isPresented()) {
            return null;
        }
        String apdu = hex(command);
        if (apdu.startsWith("00A40400")) {
            String name = apdu.substring(10, 10 + 2 * Integer.parseInt(apdu.substring(8, 10), 16));
            if ("325041592E5359532E4444463031".equals(name)) {
                selected = false;
                String entry = tlv("61", tlv("4F", AID) + tlv("50", text("UnionPay")) + tlv("87", "01"));
                return bytes(tlv("6F", tlv("84", name) + tlv("A5", tlv("BF0C", entry))) + SW_OK);
            }
            if (AID.equals(name)) {
                selected = true;
                return bytes(tlv("6F", tlv("84", AID) + tlv("A5", tlv("50", text("UnionPay")) + tlv("9F38", PDOL))) + SW_OK);
            }
            return bytes("6A82");
        }
        if (apdu.startsWith("80A80000")) {
            if (!selected) {
                return bytes("6985");
            }
            int lc = Integer.parseInt(apdu.substring(8, 10), 16);
            String data = apdu.substring(10, 10 + 2 * lc);
            if (!data.startsWith("83")) {
                return bytes("6700");
            }
            String pdolData = data.substring(4);
            // TTQ(4) amount(6) other(6) country(2) TVR(5) currency(2) date(3) type(1) UN(4)
            if (pdolData.length() != 2 * (4 + 6 + 6 + 2 + 5 + 2 + 3 + 1 + 4)) {
                return bytes("6700");
            }
            String amount = pdolData.substring(8, 20);
            String date = pdolData.substring(50, 56);
            String un = pdolData.substring(58, 66);
            atc++;
            String atcHex = String.format(Locale.ROOT, "%04X", atc);
            String track2 = card.pan + "D" + card.expiry + card.serviceCode() + "0000000000";
            if (track2.length() % 2 != 0) {
                track2 = track2 + "F";
            }
            String cryptogram = hex(Arrays.copyOf(sha(card.pan + amount + date + un + atcHex), 8));
            String body = tlv("82", "7C00") + tlv("9F36", atcHex) + tlv("57", track2)
                    + tlv("5F34", card.cardSequenceNumber().isEmpty() ? "01" : card.cardSequenceNumber().substring(1))
                    + tlv("9F10", "07010103A0A000010A01000000000000000000") + tlv("9F26", cryptogram);
            return bytes(tlv("77", body) + SW_OK);
        }
        return bytes("6D00");
    }

    private static String tlv(String tag, String value) {
        int len = value.length() / 2;
        String l = len < 0x80 ? String.format(Locale.ROOT, "%02X", len) : String.format(Locale.ROOT, "81%02X", len);
        return tag + l + value;
    }

    private static String text(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            sb.append(String.format(Locale.ROOT, "%02X", (int) c));
        }
        return sb.toString();
    }

    private static byte[] sha(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.ROOT, "%02X", x & 0xff));
        }
        return sb.toString();
    }

    static byte[] bytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
