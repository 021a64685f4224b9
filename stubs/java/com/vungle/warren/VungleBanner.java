// A stand-in for the Vungle SDK banner view, not the SDK: only the members this project calls. It
// reports onAdStart and onAdViewed later on the main thread, unless destroyed first.
package com.vungle.warren;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class VungleBanner extends RelativeLayout {
    private PlayAdCallback callback;

    VungleBanner(Context context, String id, PlayAdCallback callback) {
        super(context);
        this.callback = callback;
        Vungle.post(() -> {
            if (this.callback == null) return;
            this.callback.onAdStart(id);
            this.callback.onAdViewed(id);
        });
    }

    public void destroyAd() {
        callback = null;
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }
}
