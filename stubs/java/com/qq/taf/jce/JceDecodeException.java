// Stand-in for the Tencent TAF JCE codec (not served): raised when a stream lacks a required tag or holds the wrong type.
package com.qq.taf.jce;

public class JceDecodeException extends RuntimeException {
    public JceDecodeException(String message) {
        super(message);
    }
}
