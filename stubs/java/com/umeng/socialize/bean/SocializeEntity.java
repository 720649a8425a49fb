/*
 * Stand-in for Umeng social's SocializeEntity; not the real library.
 * Names the service (its descriptor) a sign-in call went through.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

    public final String mDescriptor;

    public SocializeEntity(String descriptor) {
        mDescriptor = descriptor;
    }

    @Override
    public String toString() {
        return "SocializeEntity[" + mDescriptor + "]";
    }
}
