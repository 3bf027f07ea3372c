/*
 * Shows one content screen with text and a picture taken from Data's data8 map, and sets up ads
 * around it. After Data's callback delivers the ad settings, requestConsentInfo works out the
 * consent status, builds the shared adrq request and calls setAdView. setAdView loads a banner, an
 * interstitial and a rewarded video from AdMob, or from StartApp when no AdMob unit keys are set.
 * The main button plays the rewarded video, and earning the reward opens Screen9Activity. The back
 * key and the third bar button show an interstitial through showInter.
 */
package alice.helper.command.voice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.net.MalformedURLException;
import java.net.URL;

public class Screen8Activity extends AppCompatActivity implements RewardedVideoAdListener  {

    /**
     * The three bar buttons share one listener: a rate-or-email dialog, the privacy policy, and
     * reopening this screen with an interstitial.
     */
    Button[] buttonsBar = new Button[3];
    Button buttonScreen8;
    LinearLayout layoutAdView;

    private View.OnClickListener onClickListener;

    /**
     * StartApp interstitial, created only when StartApp is the sole ad source and showwebinter is
     * false.
     */
    private StartAppAd startAppAd;
    /**
     * StartApp rewarded video, created only when StartApp is the sole ad source; its video
     * listener opens Screen9Activity.
     */
    private StartAppAd startAppAd2;
    /**
     * Ad settings from Data; null until Data's callback runs and possibly null after it, so the
     * click handlers check it.
     */
    private Data.mAdmob mAdmob = null;
    private Data.mData mData = null;
    /**
     * Request used by every AdMob load. Only the consent flow assigns it, adding the npa extra for
     * non-personalized consent, and each path sets it before calling setAdView.
     */
    private AdRequest adrq;
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Kept in a field so the load listener can call show on the same form object.
     */
    private ConsentForm frm;
    /**
     * Set when the user asks for the rewarded video before it has loaded; onRewardedVideoAdLoaded
     * then plays it and clears the flag.
     */
    private Boolean showReward = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_screen8);

        // Creating an extended library configuration.
        YandexMetricaConfig.Builder configBuilder = YandexMetricaConfig.newConfigBuilder(getResources().getString(R.string.YAPI));
        // Initializing the AppMetrica SDK.
        YandexMetrica.activate(getApplicationContext(), configBuilder.build());
        // Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this.getApplication());

        layoutAdView = findViewById(R.id.layoutAdView);
        buttonScreen8 = findViewById(R.id.buttonScreen8);

        buttonsBar[0] = findViewById(R.id.buttonBar1);
        buttonsBar[1] = findViewById(R.id.buttonBar2);
        buttonsBar[2] = findViewById(R.id.buttonBar3);

        // A single listener for every button, dispatched by view id.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.buttonScreen8:
                        // Plays the rewarded video now, or queues it if it is still loading.
                        showRewerd();
                        break;
                    case R.id.buttonBar1:
                    {
                        // Dialog with two actions: open this app's store page, or write to the
                        // developer address from the ad settings.
                        final Dialog dialog = new Dialog(Screen8Activity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog);

                        final Button dbutton1 = dialog.findViewById(R.id.buttonPopup1);
                        final Button dbutton2 = dialog.findViewById(R.id.buttonPopup2);

                        View.OnClickListener onClickListener1 = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()){
                                    case R.id.buttonPopup1:
                                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(Intent.createChooser(goToMarket, "Google Play"));
                                        dialog.dismiss();
                                        break;
                                    case R.id.buttonPopup2:
                                        Intent emailIntent = new Intent (Intent.ACTION_SENDTO);
                                        // Address and subject are URI-encoded so spaces and
                                        // symbols survive inside the mailto URI; with mAdmob null
                                        // the recipient part is empty.
                                        emailIntent.setData(Uri.parse("mailto:"
                                                        + Uri.encode(mAdmob != null ? mAdmob.devmail : "")
                                                        + "?subject=" + Uri.encode("Suggestions for improvement")));
                                        startActivity(Intent.createChooser(emailIntent, "Send Email"));
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        };
                        dbutton1.setOnClickListener(onClickListener1);
                        dbutton2.setOnClickListener(onClickListener1);

                        dialog.show();
                        break;
                    }
                    case R.id.buttonBar2:
                    {
                        // openPrivacyPolicy
                        if (mAdmob == null) break;
                        // Opens policyurl from the ad settings through a chooser.
                        Intent privPolIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdmob.policyurl));
                        startActivity(Intent.createChooser(privPolIntent, "Google Play"));
                        break;
                    }
                    case R.id.buttonBar3:
                    {
                        // Starts a fresh Screen8Activity on top of this one, then shows an
                        // interstitial or its fallback.
                        Intent screen8Intent = new Intent(Screen8Activity.this, Screen8Activity.class);
                        startActivity(screen8Intent);
                        showInter();
                        break;
                    }
                }
            }
        };

        // Click listeners are attached only inside this callback, so the buttons do nothing until
        // Data answers; mAdmob may still be null then, and the handlers allow for it.
        new  Data(this).getData(new Data.CompleteCallback() {
            @Override
            public void onComplete(Data.mAdmob mAdmob, Data.mData mData, Context context) {
                Screen8Activity.this.mAdmob = mAdmob;
                Screen8Activity.this.mData = mData;
                // Consent and ad setup start only when settings arrived; without them no ad loads
                // and showRewerd does nothing.
                if (Screen8Activity.this.mAdmob != null){
                    requestConsentInfo(context);
                }
                for (Button button : buttonsBar){
                    button.setOnClickListener(onClickListener);
                }

                if (Screen8Activity.this.mData != null) {
                    TextView tv = findViewById(R.id.tv);
                    tv.setMovementMethod(new ScrollingMovementMethod());
                    // Text and picture come from the data8 map under the keys fulltext and
                    // fullpic.
                    tv.setText(mData.data8.get("fulltext"));
                    final ImageView img = findViewById(R.id.img);
                    RequestCreator rc = Picasso.get().load(mData.data8.get("fullpic"));
                    // into draws the picture into the view, while fetch with a callback makes the
                    // view visible only on success; on error the view is left unchanged.
                    rc.into(img);
                    rc.fetch(new Callback() {
                        @Override
                        public void onSuccess() {
                            findViewById(R.id.img).setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onError(Exception e) {
                        }
                    });
                }
                // Attached last, after ad setup has started, so the reward button does not act
                // before requestConsentInfo has run.
                buttonScreen8.setOnClickListener(onClickListener);
            }
        });
    }

    /**
     * Chooses the ad network from the keys in adunitadmob and loads each format with adrq.
     * StartApp is used only when startAppId is set and banner, inter and reward are all absent:
     * settings {startAppId, banner} give an AdMob banner and no StartApp at all, while
     * {startAppId} alone gives a StartApp banner, rewarded video and, with showwebinter false, a
     * StartApp interstitial.
     */
    void setAdView(Context context){
        Boolean setstartApp = false;
        if (mAdmob.adunitadmob.get("startAppId") != null && mAdmob.adunitadmob.get("banner") == null &&
                mAdmob.adunitadmob.get("inter") == null && mAdmob.adunitadmob.get("reward") == null) {
            StartAppSDK.init(this, mAdmob.adunitadmob.get("startAppId"), false);
            setstartApp = true;
        }

        // Программное создание объекта adView
        if (mAdmob.adunitadmob.get("banner") != null) {
            AdView adView = new AdView(context);
            // SMART_BANNER sizes the banner to the screen width; the view joins layoutAdView once
            // its load has been started.
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(mAdmob.adunitadmob.get("banner"));
            adView.loadAd(adrq);
            layoutAdView.addView(adView);
        }else if (setstartApp){
            Banner startAppBanner = new Banner(context);
            layoutAdView.addView(startAppBanner);
        }
        // Межстраничная реклама
        if (!mAdmob.showwebinter && mAdmob.adunitadmob.get("inter") != null) {
            mInterstitialAd = new InterstitialAd(this);
            // Установка идентификатора рекламного блока
            mInterstitialAd.setAdUnitId(mAdmob.adunitadmob.get("inter"));
            mInterstitialAd.loadAd(adrq);
        } else {
            if (!mAdmob.showwebinter && setstartApp) {
                startAppAd = new StartAppAd(context);
                startAppAd.loadAd();
            }
        }

        if (mAdmob.adunitadmob.get("reward") != null) {
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            // The rewarded video uses adrq too, so it respects the consent choice.
            mRewardedVideoAd.loadAd(mAdmob.adunitadmob.get("reward"), adrq);
        } else {
            if (setstartApp) {
                startAppAd2 = new StartAppAd(context);
                // Finishing a StartApp rewarded video opens Screen9Activity, the same step
                // onRewarded takes for AdMob.
                startAppAd2.setVideoListener(new VideoListener() {
                    @Override
                    public void onVideoCompleted() {
                        Intent screen9Intent = new Intent(Screen8Activity.this, Screen9Activity.class);
                        startActivity(screen9Intent);
                    }
                });
                // Loaded in rewarded-video mode, so showRewerd's showAd plays this video.
                startAppAd2.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
            }
        }
    }

    /**
     * Uses AdMob when an inter unit is configured, otherwise the StartApp interstitial, otherwise
     * opens WebActivity. If the inter key is set but no interstitial was created, as when
     * showwebinter is true, nothing is shown.
     */
    void showInter(){
        if (mAdmob != null && mAdmob.adunitadmob.get("inter") != null) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show();
                // The reload reuses adrq, so later interstitials keep the npa extra.
                mInterstitialAd.loadAd(adrq);
            }
        } else {
            if (startAppAd != null) {
                // A new StartApp ad is requested right after showing, ready for the next call.
                startAppAd.showAd();
                startAppAd.loadAd();
            } else
                startActivity(new Intent(Screen8Activity.this, WebActivity.class));
        }
    }

    /**
     * With a reward unit, plays the AdMob video if loaded, else sets showReward so the load
     * listener plays it later; without one, plays the StartApp video and requests the next.
     */
    void showRewerd(){
        if (mAdmob != null && mAdmob.adunitadmob.get("reward") != null) {
            if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            } else {
                showReward = true;
            }
        } else {
            if (startAppAd2 != null) {
                startAppAd2.showAd();
                startAppAd2.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
            }
        }
    }

    /**
     * Fetches the consent status for the pubid publisher and picks the request kind.
     * NON_PERSONALIZED adds the npa extra; PERSONALIZED, or an unknown status outside the EEA,
     * uses a plain request; an unknown status inside the EEA or at an unknown location shows the
     * consent form first.
     */
    private void requestConsentInfo(final Context context){
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {mAdmob.adunitadmob.get("pubid")};
        // The app is marked as not under the age of consent before the update is requested.
        ConsentInformation.getInstance(context).setTagForUnderAgeOfConsent(false);
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                    if (mAdmob.adunitadmob != null) {
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");
                        adrq = new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build();
                        setAdView(context);
                    }
                } else if (consentStatus == ConsentStatus.PERSONALIZED) {
                    if (mAdmob.adunitadmob != null) {
                        adrq = new AdRequest.Builder().build();
                        setAdView(context);
                    }
                } else {
                    if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                        showConsentForm(context);
                    } else {
                        if (mAdmob.adunitadmob != null) {
                            adrq = new AdRequest.Builder().build();
                            setAdView(context);
                        }
                    }
                }
            }
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // If the status cannot be fetched, ads still load, with a plain request.
                adrq = new AdRequest.Builder().build();
                setAdView(context);
            }
        });
    }

    /**
     * Loads the consent form and shows it once loaded. Closing it runs requestConsentInfo again, so
     * the stored status is re-read and ads are set up on that pass.
     */
    private void showConsentForm(final Context context){
        URL privacyUrl = null;
        try {
            // A malformed policyurl leaves privacyUrl null, and the form is built with that null.
            privacyUrl = new URL(mAdmob.policyurl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        frm = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // show can only run once loading finishes, hence the split between load
                        // and this callback.
                        frm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {}

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        requestConsentInfo(context);
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // If the form fails, ads fall back to a plain request.
                        adrq = new AdRequest.Builder().build();
                        setAdView(context);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        frm.load();
    }

    @Override
    public void onBackPressed() {
        // The parent call runs first, so the activity is already finishing when the interstitial
        // or WebActivity appears.
        super.onBackPressed();
        showInter();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Plays only when showRewerd queued a tap that came before the video had loaded.
        if (showReward && mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
            showReward = false;
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A new video is requested after each close, so the button has another to play.
        mRewardedVideoAd.loadAd(mAdmob.adunitadmob.get("reward"), adrq);
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Reward the user.
        startActivity(new Intent(this, Screen9Activity.class));
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // Retries at once with the same unit and request after every failed load.
        mRewardedVideoAd.loadAd(mAdmob.adunitadmob.get("reward"), adrq);
    }

    @Override
    public void onRewardedVideoCompleted() {
    }
}
