// Stand-in for Google's consent SDK, which is not rebuilt here: it keeps the consent status and
// whether the user is in the EEA in the app's preferences. Both start as UNKNOWN and outside the
// EEA; only a caller's set changes them. A lookup without a publisher id fails.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
        preferences.edit().putBoolean("underAge", underAgeOfConsent).apply();
    }

    /**
     * Answers at once from the stored status, unlike the real SDK, which looks it up over the
     * network.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        for (String publisherId : publisherIds)
            if (publisherId == null || publisherId.isEmpty()) {
                listener.onFailedToUpdateConsentInfo("No publisher id");
                return;
            }
        listener.onConsentInfoUpdated(getConsentStatus());
    }

    private ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString("status", consentStatus.name()).apply();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return preferences.getBoolean("inEea", false);
    }

    public void setRequestLocationInEeaOrUnknown(boolean inEea) {
        preferences.edit().putBoolean("inEea", inEea).apply();
    }
}
