/*
 * Stand-in for the GDT (Tencent) ad SDK, written for this project: an empty banner view. There
 * is no ad service, so loadAD() always reports no ad through the listener's onNoAD.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {

    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    //没有广告可加载
    public void loadAD() {
        // Always onNoAD; the SDK fetches an ad.
        listener.onNoAD(new AdError(-1, "no ad: this build has no ad service"));
    }

    public void destroy() {
        removeAllViews();
    }
}
