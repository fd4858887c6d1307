// Stand-in for the Tencent TAF JCE codec (not served): writes each field as a head byte (tag << 4 | type) and its value.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

public class JceOutputStream {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    private void head(int type, int tag) {
        if (tag < 15) {
            out.write(tag << 4 | type);
        } else {
            out.write(0xF0 | type);
            out.write(tag);
        }
    }

    private void bigEndian(long v, int n) {
        for (int i = n - 1; i >= 0; i--) {
            out.write((int) (v >>> (8 * i)));
        }
    }

    public void write(boolean b, int tag) {
        write(b ? 1 : 0, tag);
    }

    public void write(int v, int tag) {
        write((long) v, tag);
    }

    public void write(long v, int tag) {
        if (v == 0) {
            head(JceStruct.ZERO, tag);
        } else if (v == (byte) v) {
            head(JceStruct.BYTE, tag);
            bigEndian(v, 1);
        } else if (v == (short) v) {
            head(JceStruct.SHORT, tag);
            bigEndian(v, 2);
        } else if (v == (int) v) {
            head(JceStruct.INT, tag);
            bigEndian(v, 4);
        } else {
            head(JceStruct.LONG, tag);
            bigEndian(v, 8);
        }
    }

    /**
     * Encodes UTF-8 here, where JCE uses its server encoding, GBK unless set otherwise.
     */
    public void write(String s, int tag) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        if (b.length < 256) {
            head(JceStruct.STRING1, tag);
            out.write(b.length);
        } else {
            head(JceStruct.STRING4, tag);
            bigEndian(b.length, 4);
        }
        out.write(b, 0, b.length);
    }

    /**
     * Writes the length right after the SIMPLE_LIST head, without the byte-type head that JCE puts
     * there.
     */
    public void write(byte[] b, int tag) {
        head(JceStruct.SIMPLE_LIST, tag);
        write(b.length, 0);
        out.write(b, 0, b.length);
    }

    public void write(JceStruct s, int tag) {
        head(JceStruct.STRUCT_BEGIN, tag);
        s.writeTo(this);
        head(JceStruct.STRUCT_END, 0);
    }

    public void write(Collection<?> c, int tag) {
        head(JceStruct.LIST, tag);
        write(c.size(), 0);
        for (Object o : c) {
            write(o, 0);
        }
    }

    public void write(Map<?, ?> m, int tag) {
        head(JceStruct.MAP, tag);
        write(m.size(), 0);
        for (Map.Entry<?, ?> e : m.entrySet()) {
            write(e.getKey(), 0);
            write(e.getValue(), 1);
        }
    }

    /**
     * Boxed numbers, booleans and arrays throw here, where JCE's write(Object) encodes them.
     */
    public void write(Object o, int tag) {
        if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else if (o instanceof Collection) {
            write((Collection<?>) o, tag);
        } else if (o instanceof Map) {
            write((Map<?, ?>) o, tag);
        } else {
            throw new IllegalArgumentException("cannot write " + o + " at tag " + tag);
        }
    }
}
