/*
 * Shows one content item's full text and picture, chosen by the "id" extra, and sets up ads and a
 * consent check around it. onCreate starts metrics, finds the views and builds one shared click
 * listener, then asks Data for its config and content. The callback stores mAdmob and mData, fills
 * the text and image, and attaches the listener, so the buttons respond only after that callback
 * runs. When mAdmob is present, requestConsentInfo builds adrq for the user's consent state and
 * then calls setAdView, which creates at most one banner and at most one interstitial. showInter
 * shows whichever interstitial exists and otherwise opens WebActivity.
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.net.MalformedURLException;
import java.net.URL;

public class Screen26Activity extends AppCompatActivity {

    Button buttonBack;
    Button buttonScreen8;
    /**
     * Holds buttonBar1 to buttonBar3 in that order; the callback loops over this array to give
     * each of them the shared listener.
     */
    Button[] buttonsBar = new Button[3];
    ImageView img;

    /**
     * Index of the item to show; it forms the map key "data" + id, so id 3 reads "data3".
     */
    private int id;
    /**
     * Stays null until the Data callback assigns it, and may still be null afterwards, which is
     * why the click cases check it.
     */
    private Data.mAdmob mAdmob = null;
    private Data.mData mData = null;

    LinearLayout layoutAdView;
    /**
     * Rebuilt before every setAdView call and reused by showInter's reloads, so the latest consent
     * choice applies to every ad load.
     */
    private AdRequest adrq;
    /**
     * setAdView sets at most one of mInterstitialAd and startAppAd; showInter tries them in that
     * order.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Kept as a field so the form listener can call show on the same form once it has loaded.
     */
    private ConsentForm frm;
    private View.OnClickListener onClickListener;
    private StartAppAd startAppAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		
		// Яндекс
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen26);

        // The metrics key comes from the YAPI string resource; auto tracking is then turned on for
        // the whole application.
        YandexMetricaConfig.Builder configBuilder = YandexMetricaConfig.newConfigBuilder(getResources().getString(R.string.YAPI));
        YandexMetrica.activate(getApplicationContext(), configBuilder.build());
        YandexMetrica.enableActivityAutoTracking(this.getApplication());

		// Intent
            id = getIntent().getIntExtra("id", 0);
            
        // Видимые объекты
            layoutAdView = findViewById(R.id.layoutAdView);
            buttonBack = findViewById(R.id.buttonBack);
            buttonScreen8 = findViewById(R.id.buttonScreen8);
                buttonsBar[0] = findViewById(R.id.buttonBar1);
                buttonsBar[1] = findViewById(R.id.buttonBar2);
                buttonsBar[2] = findViewById(R.id.buttonBar3);
        // Обработчик нажатий
        onClickListener =  new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
				
                    case R.id.buttonBack:
                        onBackPressed();
                        break;

                    case R.id.buttonScreen8:
                        Intent intent = new Intent( Screen26Activity.this, Screen8Activity.class);
                        startActivity(intent);
                        // The next screen is started first, then the interstitial or the
                        // WebActivity fallback is shown on top of it.
                        showInter();
                        break;

                    case R.id.buttonBar1:
                        // A new dialog is built on each tap; its buttons get a local listener
                        // whose name shadows the field.
                        final Dialog dialog = new Dialog( Screen26Activity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog);
                        Button buttonPopup1 = dialog.findViewById(R.id.buttonPopup1);
                        Button buttonPopup2 = dialog.findViewById(R.id.buttonPopup2);

                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            public void onClick(View view) {
                                switch (view.getId()){
                                    case R.id.buttonPopup1:
                                        // The store link is built from this app's own package
                                        // name, so it always points at the installed app's page.
                                        Uri address = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                                        Intent openlink1 = new Intent(Intent.ACTION_VIEW, address);
                                        startActivity(Intent.createChooser(openlink1, "Google Play"));
                                        dialog.dismiss();
                                        break;

                                    case R.id.buttonPopup2:
                                        // Создаем Intent для вызова приложения
                                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                                        // Устанавливаем URI с использованием мэилто (Режим работы только с эл.почтой)
                                        intent.setData(Uri.parse("mailto:"+ Uri.encode(mAdmob != null ? mAdmob.devmail : "") + "?subject=" + Uri.encode("Suggestions for improvement")));
                                        // Показываем пользователю список приложений способных обработать эти данные.
                                        startActivity(Intent.createChooser(intent, "Send Email"));
                                        dialog.dismiss();
                                        break;

                                    default:
                                        break;
                                }
                            }
                        };

                        buttonPopup1.setOnClickListener(onClickListener);
                        buttonPopup2.setOnClickListener(onClickListener);
                        dialog.show();
                        break;

                    case R.id.buttonBar2:
                        // Without config there is no policy URL to open, so the tap does nothing.
                        if (mAdmob == null) break;
                        Intent openlink = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdmob.policyurl));
                        startActivity(Intent.createChooser(openlink, "Google Play"));
                        break;

                    case R.id.buttonBar3:
                        // Does the same as buttonScreen8.
                        Intent intentScreen8 = new Intent( Screen26Activity.this, Screen8Activity.class);
                        startActivity(intentScreen8);
                        showInter();
                        break;

                    default:
                        break;
                }
            }
        };

        // Everything that needs config or content happens inside this callback, including
        // attaching the click listeners.
        new Data(Screen26Activity.this).getData(new Data.CompleteCallback() {
            @Override
            public void onComplete(Data.mAdmob mAdmob, Data.mData mData, final Context context) {
                Screen26Activity.this.mAdmob = mAdmob;
                Screen26Activity.this.mData = mData;

                // Ads are set up only through the consent path; if mAdmob is null, no ad objects
                // are created and showInter always opens WebActivity.
                if (Screen26Activity.this.mAdmob != null) {
					
                    requestConsentInfo(context);
                }

                if (Screen26Activity.this.mData != null) {
					

                        final TextView text =  findViewById(R.id.textView);
                        text.setMovementMethod(new ScrollingMovementMethod());
                        // mData.data maps "data" + id to an inner map; "fulltext" holds the body
                        // and "fullpic" the image address used below.
                        text.setText(mData.data.get("data" + id).get("fulltext"));

                        img =  findViewById(R.id.imageView);
                        RequestCreator rc = Picasso.get()
                                .load(mData.data.get("data" + id).get("fullpic"));
                                // The same request is used twice: into() puts the image in the
                                // view, and fetch() reports success so the view can be made
                                // visible.
                                rc.into(img);

                        rc.fetch(new Callback() {
                            @Override
                            public void onSuccess() {
                              // The image view is switched to VISIBLE only on success; on error
                              // nothing changes.
                              img.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onError(Exception e) {
                            }
                        });
					
					
					
                }

                // Attached here rather than earlier, so taps made before the data callback have no
                // effect.
                for (Button button : buttonsBar) {
                    button.setOnClickListener(onClickListener);
                }
                buttonBack.setOnClickListener(onClickListener);
                buttonScreen8.setOnClickListener(onClickListener);
                
            }
        });
    }

    /**
     * Needs adrq set first, since both AdMob loads use it. StartApp is chosen only when
     * "startAppId" is present and "banner", "inter" and "reward" are all absent. For example, with
     * only "startAppId" and showwebinter false, a StartApp banner and a StartApp interstitial are
     * created; with only "reward", neither network is set up.
     */
    void setAdView(Context context) {
        boolean setstartApp = false;
        // Настройка Рекламы от StartApp
            if (mAdmob.adunitadmob.get("startAppId") != null &&
                    mAdmob.adunitadmob.get("banner") == null &&
                    mAdmob.adunitadmob.get("inter") == null &&
                    mAdmob.adunitadmob.get("reward") == null) {
                StartAppSDK.init(this, mAdmob.adunitadmob.get("startAppId"), false);
                setstartApp = true;
            }
            // An AdMob banner unit takes priority; the StartApp banner is used only when StartApp
            // was initialised above.
            if (mAdmob.adunitadmob.get("banner") != null) {
                // Банер от AdMob
                AdView mAdView = new AdView(context);
                mAdView.setAdSize(AdSize.SMART_BANNER);
                mAdView.setAdUnitId(mAdmob.adunitadmob.get("banner"));
                mAdView.loadAd(adrq);
                layoutAdView.addView(mAdView);
            } else if (setstartApp) {
                // Банер от StartApp
                Banner startAppBanner = new Banner(context);
                layoutAdView.addView(startAppBanner);
            }

            // When showwebinter is true, no interstitial is created, so showInter always opens
            // WebActivity.
            if (!mAdmob.showwebinter && mAdmob.adunitadmob.get("inter") != null) {
                // Interstitial AdMob
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(mAdmob.adunitadmob.get("inter"));
                mInterstitialAd.loadAd(adrq);
                
            } else if (!mAdmob.showwebinter && setstartApp) {
                // Interstitial от StartApp
                startAppAd = new StartAppAd(context);
                startAppAd.loadAd();
            }
    }

    /**
     * Called after navigation and on back; picks the AdMob interstitial, then StartApp, then the
     * web screen.
     */
    void showInter() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
            // The next interstitial is requested right after showing so one is ready for the next
            // tap; the reload reuses adrq, so the consent choice (npa) carries over.
            mInterstitialAd.loadAd(adrq);

        } else if (startAppAd != null) {
            startAppAd.showAd();
            // Reloaded right after showing, so a StartApp ad is ready for the next call.
            startAppAd.loadAd();

        } else {
            // Reached when setAdView made no interstitial or has not run yet.
            startActivity(new Intent( Screen26Activity.this, WebActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first; showInter then runs and may still start another screen or
        // show an ad.
        super.onBackPressed();
        showInter();
    }

    // Согласие с использованием данных пользователя
    private void requestConsentInfo(final Context context) {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        // The single publisher id comes from the "pubid" entry of the ad config.
        String[] publisherIds = {mAdmob.adunitadmob.get("pubid")};
        ConsentInformation.getInstance(context).setTagForUnderAgeOfConsent(false);

        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // A non-personalized choice is passed to AdMob as the "npa" extra set to "1" on
                // every request built from adrq.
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
                    // Status UNKNOWN: the form is shown only for EEA or unknown locations;
                    // elsewhere a plain request is used.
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
            public void onFailedToUpdateConsentInfo(String error) {
                // If the consent lookup fails, ads still load, using a plain request with no "npa"
                // extra.
                adrq = new AdRequest.Builder().build();
                setAdView(context);
            }
        });
    }

    private void showConsentForm(final Context context) {
        URL privacyUrl = null;
        try {
            // If policyurl does not parse, privacyUrl stays null and the builder below receives
            // null.
            privacyUrl = new URL(mAdmob.policyurl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        frm = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The form is shown only once it has loaded, which load() below starts.
                        frm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {

                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Asks for the consent status again so the user's new choice goes through
                        // the same branches in requestConsentInfo.
                        requestConsentInfo(context);
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // A form error falls back to a plain request, so ads are still set up.
                        adrq = new AdRequest.Builder().build();
                        setAdView(context);
                    }
                })

            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .build();

        // Starts loading; onConsentFormLoaded then shows the form.
        frm.load();
    }
}
