/*
 * Shows the next content screen from Data's data9 map, with a back button and the same three bar
 * buttons as Screen8Activity. Once Data's callback delivers settings, requestConsentInfo builds
 * adrq from the consent status and calls setAdView. Here setAdView loads only an interstitial,
 * from AdMob or, when no AdMob unit keys are set, from StartApp; there is no banner and no
 * rewarded video. The back button, the back key and the third bar button all reach showInter,
 * which shows an interstitial or opens WebActivity.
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
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.net.MalformedURLException;
import java.net.URL;

public class Screen9Activity extends AppCompatActivity {

    /**
     * Bar buttons sharing one listener: rate-or-email dialog, privacy policy, and switching to
     * Screen8Activity with an interstitial.
     */
    Button[] buttonsBar = new Button[3];
    Button buttonBack;
    LinearLayout layoutAdView;

    private View.OnClickListener onClickListener;

    /**
     * StartApp interstitial, created only when StartApp is the sole ad source and showwebinter is
     * false.
     */
    private StartAppAd startAppAd;
    /**
     * Ad settings from Data; null until Data's callback runs and possibly null after it.
     */
    private Data.mAdmob mAdmob = null;
    private Data.mData mData = null;
    /**
     * Request used by each AdMob load; assigned by the consent flow before each setAdView call,
     * with the npa extra for non-personalized consent.
     */
    private AdRequest adrq;
    private InterstitialAd mInterstitialAd;
    /**
     * Kept in a field so the load listener can show the same form object.
     */
    private ConsentForm frm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both window settings must come before setContentView for the title request to be
        // accepted.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_screen9);

        // Creating an extended library configuration.
        YandexMetricaConfig.Builder configBuilder = YandexMetricaConfig.newConfigBuilder(getResources().getString(R.string.YAPI));
        // Initializing the AppMetrica SDK.
        YandexMetrica.activate(getApplicationContext(), configBuilder.build());
        // Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this.getApplication());

        buttonBack = findViewById(R.id.buttonBack);

        buttonsBar[0] = findViewById(R.id.buttonBar1);
        buttonsBar[1] = findViewById(R.id.buttonBar2);
        buttonsBar[2] = findViewById(R.id.buttonBar3);

        // Dispatches every button by view id.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.buttonBack:
                        // Routed through onBackPressed, so leaving by the button also shows an
                        // interstitial.
                        onBackPressed();
                        break;
                    case R.id.buttonBar1:
                    {
                        // Dialog with two actions: open this app's store page, or email the
                        // developer address from the ad settings.
                        final Dialog dialog = new Dialog(Screen9Activity.this);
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
                                        // Address and subject are URI-encoded for the mailto URI;
                                        // with mAdmob null the recipient part is empty.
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
                        // Opens policyurl through a chooser, and only after settings have arrived.
                        Intent privPolIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdmob.policyurl));
                        startActivity(Intent.createChooser(privPolIntent, "Google Play"));
                        break;
                    }
                    case R.id.buttonBar3:
                    {
                        // Opens Screen8Activity, then shows an interstitial or its fallback.
                        Intent screen8Intent = new Intent(Screen9Activity.this, Screen8Activity.class);
                        startActivity(screen8Intent);
                        showInter();
                        break;
                    }
                }
            }
        };

        new  Data(this).getData(new Data.CompleteCallback() {
            @Override
            public void onComplete(Data.mAdmob mAdmob, Data.mData mData, Context context) {
                Screen9Activity.this.mAdmob = mAdmob;
                Screen9Activity.this.mData = mData;
                // Consent and ad setup start only when settings arrived; without them showInter
                // ends in WebActivity.
                if (Screen9Activity.this.mAdmob != null){
                    requestConsentInfo(context);
                }
                if (Screen9Activity.this.mData != null){
                    TextView tv = findViewById(R.id.tv);
                    tv.setMovementMethod(new ScrollingMovementMethod());
                    // Text and picture come from the data9 map under the keys fulltext and
                    // fullpic.
                    tv.setText(mData.data9.get("fulltext"));
                    final ImageView img = findViewById(R.id.img);
                    RequestCreator rc = Picasso.get().load(mData.data9.get("fullpic"));
                    // into draws the picture into the view; the fetch callback makes it visible
                    // only on success.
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
                // All listeners, the back button included, are attached only after Data answers,
                // so earlier taps do nothing.
                for (Button button : buttonsBar){
                    button.setOnClickListener(onClickListener);
                }
                buttonBack.setOnClickListener(onClickListener);
            }
        });
    }

    /**
     * Same key rule as Screen8Activity: StartApp is initialised only when startAppId is set and
     * banner, inter and reward are all absent. Only an interstitial loads; for example {inter}
     * with showwebinter false gives an AdMob interstitial, and with showwebinter true neither
     * network gets one.
     */
    void setAdView(Context context){
        Boolean setstartApp = false;
        if (mAdmob.adunitadmob.get("startAppId") != null && mAdmob.adunitadmob.get("banner") == null &&
                mAdmob.adunitadmob.get("inter") == null && mAdmob.adunitadmob.get("reward") == null) {
            StartAppSDK.init(this, mAdmob.adunitadmob.get("startAppId"), false);
            setstartApp = true;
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
    }

    /**
     * Unlike Screen8Activity this checks only for a created interstitial. The reload after showing
     * reuses adrq, so it keeps the npa extra.
     */
    void showInter(){
        // With showwebinter true neither object exists, so every call opens WebActivity.
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
            mInterstitialAd.loadAd(adrq);
        } else {
            if (startAppAd != null){
                startAppAd.showAd();
                startAppAd.loadAd();
            } else
                startActivity(new Intent(Screen9Activity.this, WebActivity.class));
        }
    }

    /**
     * Picks the request kind from the consent status for the pubid publisher: npa extra for
     * NON_PERSONALIZED, plain for PERSONALIZED or an unknown status outside the EEA, and the
     * consent form for an unknown status inside the EEA or at an unknown location.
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
                // A failed status fetch still sets up ads, with a plain request.
                adrq = new AdRequest.Builder().build();
                setAdView(context);
            }
        });
    }

    /**
     * Shows the consent form; closing it calls requestConsentInfo again so the chosen status drives
     * ad setup.
     */
    private void showConsentForm(final Context context){
        URL privacyUrl = null;
        try {
            // A malformed policyurl leaves privacyUrl null and the form is built with it.
            privacyUrl = new URL(mAdmob.policyurl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        frm = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The form can only be shown after loading completes, so show waits for
                        // this callback.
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
        // or WebActivity opens.
        super.onBackPressed();
        showInter();
    }

}
