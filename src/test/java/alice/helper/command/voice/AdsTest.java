/*
 * Checks how the app's ads follow the served settings and the stored consent, by driving screens
 * under Robolectric and reading what each ad last loaded. The adView helper finds the banner
 * container, npa pulls the "npa" network extra out of an AdRequest, and request reaches a private
 * ad field by reflection. Consent status and the EEA flag live in the "consent" shared
 * preferences, so a value set through consent() holds for every screen started later in the same
 * test.
 */
package alice.helper.command.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;
import com.startapp.android.publish.ads.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

public class AdsTest extends AppTest {

    static ViewGroup adView(Activity activity) {
        return activity.findViewById(R.id.layoutAdView);
    }

    /** The npa extra of the AdMob banner's request, null for a plain request. */
    static String npa(Activity activity) {
        // Takes the container's first child as an AdMob AdView, so it throws when there is no
        // banner or the banner belongs to another network.
        return npa(((AdView) adView(activity).getChildAt(0)).getAdRequest());
    }

    static String npa(AdRequest request) {
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        return extras == null ? null : extras.getString("npa");
    }

    /** The request that the ad in activity's field last loaded. */
    static AdRequest request(Activity activity, String field) throws Exception {
        // getDeclaredField finds only fields declared on the activity's own class; getAdRequest is
        // then called by name, so any ad type with that method works, and a null field throws.
        Field ad = activity.getClass().getDeclaredField(field);
        ad.setAccessible(true);
        Object value = ad.get(activity);
        return (AdRequest) value.getClass().getMethod("getAdRequest").invoke(value);
    }

    static ConsentInformation consent() {
        return ConsentInformation.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void rewardedVideoOpensScreenNine() throws Exception {
        Screen8Activity eight = start(Screen8Activity.class, new Intent());
        click(eight, R.id.buttonScreen8);
        Screen9Activity nine = start(Screen9Activity.class, next(eight));
        assertEquals("Thanks for watching! Secret commands: Alice, what can you do? Alice, tell me about yourself.",
                ((TextView) nine.findViewById(R.id.tv)).getText().toString());
        // started(nine) lists the intents oldest first, so get(0) is the one the bar button
        // started.
        click(nine, R.id.buttonBar3);
        assertEquals(Screen8Activity.class.getName(), started(nine).get(0).getComponent().getClassName());
    }

    @Test
    public void aTapBeforeTheVideoLoadedPlaysItOnceLoaded() throws Exception {
        home();
        // Only create(), not setup(), and no wait: the tap comes before the rewarded video has
        // loaded, and the earlier home() has already cached the documents.
        Screen8Activity eight = Robolectric.buildActivity(Screen8Activity.class).create().get();
        click(eight, R.id.buttonScreen8);
        assertNull(next(eight));
        // Running the queued work lets the video load, and Screen9 opens without a second tap.
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(Screen9Activity.class, eight);
    }

    @Test
    public void bannerRequestFollowsTheConsentStatus() throws Exception {
        MainActivity home = home();
        // Consent starts as UNKNOWN outside the EEA, which gives a plain banner request with no
        // AdMob extras.
        assertNull(npa(home));
        consent().setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        assertEquals("1", npa(start(Screen26Activity.class, new Intent().putExtra("id", 1))));
        consent().setConsentStatus(ConsentStatus.PERSONALIZED);
        assertNull(npa(start(Screen8Activity.class, new Intent())));
    }

    @Test
    public void unknownConsentInTheEeaShowsTheFormBeforeAnyAd() throws Exception {
        consent().setRequestLocationInEeaOrUnknown(true);
        MainActivity home = home();
        // The consent form opens as a dialog that nobody answers, and the banner container stays
        // empty while it is up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, adView(home).getChildCount());
    }

    @Test
    public void aFailedConsentLookupStillSetsUpTheBanner() throws Exception {
        // Without pubid the consent lookup reports failure, yet the banner still loads with a
        // plain request; npa would throw if no banner were there.
        serve("settings.json", settings -> settings.getAsJsonObject("adunitadmob").remove("pubid"));
        assertNull(npa(home()));
    }

    @Test
    public void startAppAloneGivesTheBannerAndTheRewardedVideo() throws Exception {
        serve("settings.json", settings -> {
            JsonObject units = new JsonObject();
            // Ad units with only a StartApp id: the banner becomes a StartApp Banner, and the
            // rewarded video still opens Screen9.
            units.addProperty("startAppId", "200000001");
            settings.add("adunitadmob", units);
        });
        Screen8Activity eight = start(Screen8Activity.class, new Intent());
        assertTrue(adView(eight).getChildAt(0) instanceof Banner);
        click(eight, R.id.buttonScreen8);
        assertStarted(Screen9Activity.class, eight);
    }

    @Test
    public void anAdMobInterstitialReplacesTheWebOneWhenShowWebInterIsOff() throws Exception {
        serve("settings.json", settings -> settings.addProperty("showwebinter", false));
        MainActivity home = home();
        // With the web interstitial off, Screen8 is the latest intent and no web page follows it;
        // the AdMob interstitial opens as a dialog instead.
        click(home, R.id.buttonMain);
        assertStarted(Screen8Activity.class, home);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void laterInterstitialsAndRewardedVideosKeepTheNonPersonalizedChoice() throws Exception {
        serve("settings.json", settings -> settings.addProperty("showwebinter", false));
        consent().setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        Screen8Activity eight = start(Screen8Activity.class, new Intent());
        // The first rewarded video request of Screen8 already carries npa "1".
        assertEquals("1", npa(request(eight, "mRewardedVideoAd")));
        // All three screens are started before the loop runs; each shows its interstitial from the
        // bar button, and the request in place afterwards must still be non-personalized.
        for (Activity screen : new Activity[]{start(Screen26Activity.class, new Intent().putExtra("id", 1)),
                eight, start(Screen9Activity.class, new Intent())}) {
            click(screen, R.id.buttonBar3);
            assertEquals("1", npa(request(screen, "mInterstitialAd")));
        }
        // Idling lets pending work finish before the second video tap, after which the video's
        // request is checked again.
        shadowOf(Looper.getMainLooper()).idle();
        click(eight, R.id.buttonScreen8);
        assertStarted(Screen9Activity.class, eight);
        assertEquals("1", npa(request(eight, "mRewardedVideoAd")));
    }
}
