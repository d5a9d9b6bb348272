// Stand-in for the Landi communication library's parameter file loader
// (com.landicorp.robert.comm.setting.CommParamLoader): reads and writes the parameters of one kind
// ("audio") as the <params><audio class=...><phone ...><Name type="t">v</Name>...</phone></audio></params>
// XML the calibration writes, from the file system or from the class path.
package com.landicorp.robert.comm.setting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommParamLoader<T> {
    private final String kind;

    public CommParamLoader(String kind) {
        this.kind = kind;
    }

    public T LoadFromFileSystem(String path) {
        File f = new File(path);
        if (!f.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(f)) {
            return parse(read(in));
        } catch (Exception e) {
            return null;
        }
    }

    public T LoadFromResource(String path) {
        try (InputStream in = CommParamLoader.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : parse(read(in));
        } catch (Exception e) {
            return null;
        }
    }

    public boolean SaveToFileSystem(String path, T param) {
        if (param == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><params><")
                .append(kind).append(" class=\"").append(param.getClass().getName()).append("\"><phone>");
        for (Method m : param.getClass().getMethods()) {
            if (m.getName().startsWith("XCP_get") && m.getParameterTypes().length == 0) {
                try {
                    String name = m.getName().substring(7);
                    sb.append('<').append(name).append(" type=\"").append(m.getReturnType().getName()).append("\">")
                            .append(m.invoke(param)).append("</").append(name).append('>');
                } catch (Exception ignored) {
                    // a getter that fails is left out
                }
            }
        }
        sb.append("</phone></").append(kind).append("></params>");
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
            w.write(sb.toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String read(InputStream in) throws Exception {
        byte[] buf = new byte[4096];
        StringBuilder sb = new StringBuilder();
        int n;
        while ((n = in.read(buf)) > 0) {
            sb.append(new String(buf, 0, n, StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private T parse(String xml) throws Exception {
        Matcher cls = Pattern.compile("<" + kind + "\\s+class\\s*=\\s*\"([^\"]+)\"").matcher(xml);
        if (!cls.find()) {
            return null;
        }
        Object param = Class.forName(cls.group(1)).getDeclaredConstructor().newInstance();
        Matcher item = Pattern.compile("<(\\w+)\\s+type\\s*=\\s*\"(\\w+)\"\\s*>([^<]*)</\\1>").matcher(xml);
        while (item.find()) {
            String type = item.group(2);
            String v = item.group(3).trim();
            for (Method m : param.getClass().getMethods()) {
                if (m.getName().equals("XCP_set" + item.group(1)) && m.getParameterTypes().length == 1) {
                    Class<?> p = m.getParameterTypes()[0];
                    Object arg = p == int.class ? Integer.valueOf(v) : p == short.class ? Short.valueOf(v)
                            : p == float.class ? Float.valueOf(v) : p == byte.class ? Byte.valueOf(v) : v;
                    m.invoke(param, arg);
                }
            }
        }
        return (T) param;
    }
}
