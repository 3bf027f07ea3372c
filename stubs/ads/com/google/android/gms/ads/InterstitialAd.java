// Stand-in for Google Mobile Ads (AdMob), which is not rebuilt here: a loaded interstitial shows as
// a plain placeholder dialog.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private boolean loaded;
    private AdRequest adRequest;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        this.adRequest = adRequest;
        // Loaded at once, whereas the real interstitial loads over the network.
        loaded = true;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Dialog dialog = new Dialog(context);
        TextView placeholder = new TextView(context);
        placeholder.setText("AdMob interstitial " + adUnitId);
        dialog.setContentView(placeholder);
        dialog.show();
    }
}
