// Stand-in helper (no vendor code): the test card that the stand-in card readers present. It is
// read from system properties (or the same names in upper case with '_' for '.', as environment
// variables), so a run or a test chooses the card, its PIN and how the cardholder behaves.
//   standin.card.pan      card number              (default 6222021234567890128)
//   standin.card.expiry   YYMM                     (default 3012)
//   standin.card.pin      PIN typed on the reader  (default 123456)
//   standin.card.kind     swipe | ic | nfc         (default ic)
//   standin.card.action   present | none | cancel  (none = no card comes: the read times out;
//                                                    cancel = the cardholder presses cancel)
package standin.reader;

public final class TestCard {
    public static final String KIND_SWIPE = "swipe";
    public static final String KIND_IC = "ic";
    public static final String KIND_NFC = "nfc";

    public final String pan;
    public final String expiry;
    public final String pin;
    public final String kind;
    public final String action;

    private TestCard(String pan, String expiry, String pin, String kind, String action) {
        this.pan = pan;
        this.expiry = expiry;
        this.pin = pin;
        this.kind = kind;
        this.action = action;
    }

    public static String setting(String name, String def) {
        String v = System.getProperty(name);
        if (v == null || v.isEmpty()) {
            v = System.getenv(name.toUpperCase().replace('.', '_'));
        }
        return v == null || v.isEmpty() ? def : v.trim();
    }

    /** The card as the settings give it now. */
    public static TestCard current() {
        return new TestCard(setting("standin.card.pan", "6222021234567890128"),
                setting("standin.card.expiry", "3012"),
                setting("standin.card.pin", "123456"),
                setting("standin.card.kind", KIND_IC).toLowerCase(),
                setting("standin.card.action", "present").toLowerCase());
    }

    public boolean isPresented() {
        return "present".equals(action);
    }

    public boolean isCancelled() {
        return "cancel".equals(action);
    }

    public String serviceCode() {
        // 2xx: chip card (a swipe of it is a fallback), 1xx: magnetic-stripe only
        return KIND_SWIPE.equals(kind) ? "101" : "201";
    }

    /** Track 2 equivalent data as on the card: PAN '=' YYMM service code discretionary data. */
    public String track2() {
        return pan + "=" + expiry + serviceCode() + "0000000000";
    }

    public String cardSequenceNumber() {
        return KIND_SWIPE.equals(kind) ? "" : "001";
    }
}
