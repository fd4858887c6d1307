// Stand-in for the Tencent TAF JCE codec (not served): reads the tagged fields JceOutputStream writes, in ascending tag order.
package com.qq.taf.jce;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JceInputStream {
    private final ByteBuffer bs;
    private int tag;
    private int type;

    public JceInputStream(byte[] data) {
        bs = ByteBuffer.wrap(data);
    }

    /** Decodes the head at the current position into tag/type without consuming it; returns its length. */
    private int peekHead() {
        int b = bs.get(bs.position()) & 0xFF;
        type = b & 0x0F;
        tag = b >> 4;
        if (tag == 15) {
            tag = bs.get(bs.position() + 1) & 0xFF;
            return 2;
        }
        return 1;
    }

    private boolean skipToTag(int want, boolean required) {
        try {
            while (bs.hasRemaining()) {
                int len = peekHead();
                if (type == JceStruct.STRUCT_END || tag > want) {
                    break;
                }
                bs.position(bs.position() + len);
                if (tag == want) {
                    return true;
                }
                skipField(type);
            }
        } catch (BufferUnderflowException | IndexOutOfBoundsException e) {
            throw new JceDecodeException("truncated stream before tag " + want);
        }
        if (required) {
            throw new JceDecodeException("required tag " + want + " not found");
        }
        return false;
    }

    private void skip(int n) {
        bs.position(bs.position() + n);
    }

    private void skipField(int t) {
        switch (t) {
            case JceStruct.ZERO:
                break;
            case JceStruct.BYTE:
            case JceStruct.SHORT:
            case JceStruct.INT:
            case JceStruct.LONG:
                skip(1 << t);
                break;
            case JceStruct.STRING1:
                skip(bs.get() & 0xFF);
                break;
            case JceStruct.STRING4:
                skip(bs.getInt());
                break;
            case JceStruct.SIMPLE_LIST:
                skip(read(0, 0, true));
                break;
            case JceStruct.LIST:
            case JceStruct.MAP:
                int n = read(0, 0, true) * (t == JceStruct.MAP ? 2 : 1);
                for (int i = 0; i < n; i++) {
                    skip(peekHead());
                    skipField(type);
                }
                break;
            case JceStruct.STRUCT_BEGIN:
                skipToStructEnd();
                break;
            default:
                throw new JceDecodeException("unknown type " + t);
        }
    }

    private void skipToStructEnd() {
        while (true) {
            skip(peekHead());
            if (type == JceStruct.STRUCT_END) {
                return;
            }
            skipField(type);
        }
    }

    private JceDecodeException mismatch(String expected) {
        return new JceDecodeException("tag " + tag + " has type " + type + ", expected " + expected);
    }

    private long number() {
        switch (type) {
            case JceStruct.ZERO:
                return 0;
            case JceStruct.BYTE:
                return bs.get();
            case JceStruct.SHORT:
                return bs.getShort();
            case JceStruct.INT:
                return bs.getInt();
            case JceStruct.LONG:
                return bs.getLong();
            default:
                throw mismatch("a number");
        }
    }

    public boolean read(boolean b, int tag, boolean required) {
        return skipToTag(tag, required) ? number() != 0 : b;
    }

    /**
     * Here a LONG field is cut to its low 32 bits, where JCE's int read throws a type mismatch for
     * it.
     */
    public int read(int n, int tag, boolean required) {
        return skipToTag(tag, required) ? (int) number() : n;
    }

    public long read(long n, int tag, boolean required) {
        return skipToTag(tag, required) ? number() : n;
    }

    /**
     * Decodes UTF-8 here, where JCE uses its server encoding, GBK unless set otherwise, so
     * non-ASCII text does not match.
     */
    public String readString(int tag, boolean required) {
        if (!skipToTag(tag, required)) {
            return null;
        }
        int len;
        if (type == JceStruct.STRING1) {
            len = bs.get() & 0xFF;
        } else if (type == JceStruct.STRING4) {
            len = bs.getInt();
        } else {
            throw mismatch("a string");
        }
        byte[] b = new byte[len];
        bs.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    /**
     * Expects the length right after the SIMPLE_LIST head, where JCE first reads a byte-type head
     * there, so byte fields from JCE do not decode here.
     */
    public byte[] read(byte[] template, int tag, boolean required) {
        if (!skipToTag(tag, required)) {
            return null;
        }
        if (type != JceStruct.SIMPLE_LIST) {
            throw mismatch("bytes");
        }
        byte[] b = new byte[read(0, 0, true)];
        bs.get(b);
        return b;
    }

    /** Builds a new record of the template's class from the struct at tag. */
    public JceStruct read(JceStruct template, int tag, boolean required) {
        if (!skipToTag(tag, required)) {
            return null;
        }
        if (type != JceStruct.STRUCT_BEGIN) {
            throw mismatch("a struct");
        }
        JceStruct s;
        try {
            s = template.getClass().newInstance();
        } catch (Exception e) {
            throw new JceDecodeException("cannot create " + template.getClass().getName());
        }
        s.readFrom(this);
        skipToStructEnd();
        return s;
    }

    /** Reads a list or map whose first element (entry) tells the element types, or a string or struct. */
    public Object read(Object template, int tag, boolean required) {
        if (template instanceof JceStruct) {
            return read((JceStruct) template, tag, required);
        }
        if (template instanceof String) {
            return readString(tag, required);
        }
        if (!skipToTag(tag, required)) {
            return null;
        }
        if (template instanceof List && type == JceStruct.LIST) {
            Object sample = ((List<?>) template).get(0);
            int n = read(0, 0, true);
            List<Object> list = new ArrayList<Object>(n);
            for (int i = 0; i < n; i++) {
                list.add(read(sample, 0, true));
            }
            return list;
        }
        if (template instanceof Map && type == JceStruct.MAP) {
            Map.Entry<?, ?> sample = ((Map<?, ?>) template).entrySet().iterator().next();
            int n = read(0, 0, true);
            Map<Object, Object> map = new HashMap<Object, Object>();
            for (int i = 0; i < n; i++) {
                map.put(read(sample.getKey(), 0, true), read(sample.getValue(), 1, true));
            }
            return map;
        }
        throw mismatch(template.getClass().getSimpleName());
    }
}
