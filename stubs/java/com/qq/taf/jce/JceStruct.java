// Stand-in for the Tencent TAF JCE codec (not served): base of records written as tagged fields.
package com.qq.taf.jce;

public abstract class JceStruct {
    /**
     * Lacks types 4 and 5, JCE's float and double, so a stream that holds them fails with "unknown
     * type".
     */
    static final int BYTE = 0, SHORT = 1, INT = 2, LONG = 3, STRING1 = 6, STRING4 = 7, MAP = 8, LIST = 9,
            STRUCT_BEGIN = 10, STRUCT_END = 11, ZERO = 12, SIMPLE_LIST = 13;

    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);
}
