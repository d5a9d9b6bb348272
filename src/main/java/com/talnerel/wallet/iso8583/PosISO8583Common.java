package com.talnerel.wallet.iso8583;

import com.talnerel.base.core.iso8583.Iso8583Packer;
import com.talnerel.base.core.iso8583.Iso8583Parser;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.wallet.iso8583.utils.FieldMapping;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The field codec under PosMessageEncoder/PosMessageDecoder: the fields put by number (0 the
 * message type, 571/601/631... the sub-fields of 57/60/63) are packed in the POS message format of
 * base.core.iso8583 (Iso8583Packer/Iso8583Parser), the same the host reads. A message encoded with
 * a POS interface carries its MAC (field 64), computed by that POS.
 */
public class PosISO8583Common {
    private static final byte[] TPDU = {0x60, 0x00, 0x03, 0x00, 0x00};
    private static final byte[] HEADER = {0x60, 0x31, 0x00, 0x31, 0x00, 0x00};

    private final Map<Integer, String> fields = new TreeMap<>();

    public void putField(int index, String value) {
        fields.put(index, value);
    }

    public byte[] Encoding(final InteractWithPos interact) throws Exception {
        UnionPayBean bean = new UnionPayBean();
        TreeSet<Integer> numbers = new TreeSet<>();
        for (Map.Entry<Integer, String> e : fields.entrySet()) {
            int index = e.getKey();
            if (index == 0) {
                continue;
            }
            set(bean, index, e.getValue());
            numbers.add(index > 128 ? index / 10 : index);
        }
        if (interact != null) {
            numbers.add(64);
        }
        int[] nos = new int[numbers.size()];
        int i = 0;
        for (int n : numbers) {
            nos[i++] = n;
        }
        return Iso8583Packer.pack(fields.get(0), nos, bean,
                interact == null ? null : interact::generateMacWithPos);
    }

    /** data: the message from its type on (after the TPDU and header). */
    public Object Decoding(byte[] data, int len, UnionPayBean into) throws Exception {
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        int total = TPDU.length + HEADER.length + len;
        whole.write((total >> 8) & 0xff);
        whole.write(total & 0xff);
        whole.write(TPDU);
        whole.write(HEADER);
        whole.write(data, 0, len);
        return Iso8583Parser.parse(whole.toByteArray(), null);
    }

    private static void set(UnionPayBean bean, int index, String value) {
        String setter = FieldMapping.fieldSetMap.get(index);
        if (setter == null) {
            return;
        }
        try {
            Method m = UnionPayBean.class.getMethod(setter, String.class);
            m.invoke(bean, value);
        } catch (Exception e) {
            // a field the bean does not carry is left out
        }
    }
}
