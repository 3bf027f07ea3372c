// Stand-in for the StartApp SDK, which is not rebuilt here: a loaded interstitial shows as a plain
// placeholder dialog, and a loaded rewarded video completes at once.
package com.startapp.android.publish.adsCommon;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class StartAppAd {
    public enum AdMode {
        AUTOMATIC, REWARDED_VIDEO
    }

    private final Context context;
    private VideoListener videoListener;
    private AdMode loaded;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void loadAd() {
        loadAd(AdMode.AUTOMATIC);
    }

    /**
     * Loads at once and never fails, unlike StartApp; a later call replaces the pending mode.
     */
    public void loadAd(AdMode adMode) {
        loaded = adMode;
    }

    public void showAd() {
        AdMode shown = loaded;
        loaded = null;
        if (shown == AdMode.REWARDED_VIDEO) {
            if (videoListener != null) videoListener.onVideoCompleted();
        } else if (shown != null) {
            Dialog dialog = new Dialog(context);
            TextView placeholder = new TextView(context);
            placeholder.setText("StartApp interstitial " + StartAppSDK.appId);
            dialog.setContentView(placeholder);
            dialog.show();
        }
    }
}
