/*
 * Stand-in for the GDT (Tencent) ad SDK, written for this project: the reason a banner has no ad.
 */
package com.qq.e.comm.util;

public class AdError {

    private final int errorCode;
    private final String errorMsg;

    /**
     * No getters here, unlike the SDK's AdError.
     */
    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
