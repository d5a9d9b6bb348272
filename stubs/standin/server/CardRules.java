// Stand-in for the app's own servers: the rules of card and ID numbers the server checks (Luhn
// check digit, the issuing bank by the first six digits, the ID number's check character) and
// the banks it knows.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CardRules {

    /** An issuer's card range: bank code (as the app's bank list numbers them), name, credit or debit. */
    public static final class Bin {
        public final String prefix;
        public final String bankCode;
        public final String bankName;
        public final boolean credit;

        Bin(String prefix, String bankCode, String bankName, boolean credit) {
            this.prefix = prefix;
            this.bankCode = bankCode;
            this.bankName = bankName;
            this.credit = credit;
        }
    }

    /** The banks by code, in the order of the app's settlement bank list. */
    public static final Map<String, String> BANKS = new LinkedHashMap<>();
    /** The banks' letter codes (as the app's bank names and icons know them) by number code. */
    public static final Map<String, String> LETTERS = new LinkedHashMap<>();
    private static final List<Bin> BINS = new ArrayList<>();

    static {
        bank("102", "ICBC", "中国工商银行", "622202", "621226", "625958", "427020");
        bank("103", "ABC", "中国农业银行", "622848", "622845", "622836", "548478");
        bank("104", "BOC", "中国银行", "621661", "621785", "625907", "456351");
        bank("105", "CCB", "中国建设银行", "621700", "622700", "436742", "622280");
        bank("301", "BCM", "交通银行", "622262", "622260", "521899", "458123");
        bank("302", "CITIC", "中信银行", "621768", "622690", "433670", "622919");
        bank("303", "CEB", "中国光大银行", "622666", "621489", "622663", "406254");
        bank("304", "HXB", "华夏银行", "622632", "621222", "622637", "523959");
        bank("305", "CMBC", "中国民生银行", "622622", "621691", "415599", "622617");
        bank("306", "GDB", "广东发展银行", "622568", "621462", "625809", "406365");
        bank("307", "PAB", "平安银行", "621626", "623058", "622155", "528020");
        bank("308", "CMB", "招商银行", "622588", "621483", "439225", "622575");
        bank("309", "CIB", "兴业银行", "622909", "622908", "625960", "451290");
        bank("310", "SPDB", "上海浦东发展银行", "622521", "621792", "622518", "456418");
        bank("403", "PSBC", "中国邮政储蓄银行", "621799", "622188", "625919", "628310");
    }

    /** Two debit ranges, then two credit ranges. */
    private static void bank(String code, String letters, String name, String debit1, String debit2, String credit1, String credit2) {
        BANKS.put(code, name);
        LETTERS.put(code, letters);
        BINS.add(new Bin(debit1, code, name, false));
        BINS.add(new Bin(debit2, code, name, false));
        BINS.add(new Bin(credit1, code, name, true));
        BINS.add(new Bin(credit2, code, name, true));
    }

    private CardRules() {
    }

    /** The number code of a bank given by number or letter code, or null. */
    public static String bankNumber(String code) {
        if (code == null) {
            return null;
        }
        if (BANKS.containsKey(code)) {
            return code;
        }
        for (Map.Entry<String, String> e : LETTERS.entrySet()) {
            if (e.getValue().equalsIgnoreCase(code)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** 16 to 19 digits whose last digit is the Luhn check digit of the others. */
    public static boolean validCardNumber(String number) {
        if (number == null || !number.matches("\\d{16,19}")) {
            return false;
        }
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int d = number.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    /** The range a card number falls in, or null for a bank the server does not know. */
    public static Bin bin(String number) {
        if (number == null) {
            return null;
        }
        for (Bin b : BINS) {
            if (number.startsWith(b.prefix)) {
                return b;
            }
        }
        return null;
    }

    /** A card number of the bank's range (credit or debit) with a right check digit, for tests and demos. */
    public static String cardNumber(String bankCode, boolean credit, String middle) {
        for (Bin b : BINS) {
            if (b.bankCode.equals(bankCode) && b.credit == credit) {
                String body = b.prefix + middle;
                for (int d = 0; d <= 9; d++) {
                    if (validCardNumber(body + d)) {
                        return body + d;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no range for " + bankCode);
    }

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK = "10X98765432";

    /** An 18-character resident ID number: 17 digits (with a real birth date) and its check character. */
    public static boolean validIdNumber(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK.charAt(sum % 11);
    }

    /** The ID number with the right check character for its first 17 digits (tests and demos). */
    public static String idNumber(String first17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return first17 + ID_CHECK.charAt(sum % 11);
    }
}
