// Stand-in for Google's consent SDK, which is not rebuilt here: the form reports loaded, and on
// show() opens as a plain dialog that names the privacy policy. Nobody answers it.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;

public class ConsentForm {
    private final Builder builder;

    private ConsentForm(Builder builder) {
        this.builder = builder;
    }

    public void load() {
        // Reports loaded at once, unlike the real form, which loads its page first.
        builder.listener.onConsentFormLoaded();
    }

    public void show() {
        new AlertDialog.Builder(builder.context)
                .setTitle("Consent")
                .setMessage(String.valueOf(builder.privacyUrl))
                .setCancelable(false)
                .show();
        builder.listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
