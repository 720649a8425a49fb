/*
 * Stand-in for Umeng social's SocializeException; not the real library.
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

    public SocializeException(String message) {
        super(message);
    }
}
