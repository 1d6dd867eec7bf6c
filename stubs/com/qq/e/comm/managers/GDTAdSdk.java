/*
 * Stand-in for the GDT (Tencent) ad SDK, written for this project: no ad service is linked in,
 * so there is nothing to set up.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {

    private GDTAdSdk() {
    }

    //无广告服务，不做初始化
    public static void init(Context context, String appId) {
    }
}
