/*
 * Main screen: it builds a fullscreen grid of six fixed tiles, a list of cards and a bottom bar,
 * then asks Data for the settings and content documents. When they arrive, the content fills the
 * RecyclerView and the click listeners are attached, while the settings drive the ad-consent
 * lookup, which builds the ad request, places the banner and loads an interstitial. Most
 * navigation goes through goScreen or opens Screen8Activity, and each such move calls showInter,
 * which shows a prepared interstitial or, with none prepared, opens WebActivity.
 */
package alice.helper.command.voice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends AppCompatActivity
        implements MyRecyclerViewAdapter.ItemClickListener {
    /**
     * Parallel arrays indexed 0..5: slot k holds the views of layoutButton(k+1), imageButton(k+1)
     * and textButton(k+1), all filled in init.
     */
    LinearLayout[] layoutsButton = new LinearLayout[6];
    LinearLayout layoutAdView;
    ImageView[] imagesButton = new ImageView[6];
    TextView[] textsButton = new TextView[6];
    Button buttonMain;
    Button[] buttonsBar = new Button[3];
    RecyclerView rv;
    MyRecyclerViewAdapter adapter;
    /**
     * Built only in the consent callbacks and read by setAdView and by showInter when reloading,
     * so it stays null until consent handling reaches one of them.
     */
    private AdRequest adrq;
    private ConsentForm frm;
    /**
     * Only setAdView assigns these two, and at most one of them; showInter checks them in this
     * order and opens WebActivity when both are null.
     */
    private InterstitialAd mInterstitialAd;
    private StartAppAd startAppAd;
    private View.OnClickListener onClickListener;
    /**
     * Both stay null until Data's callback runs, so the bar handlers that read mAdmob check it
     * first or use a fallback.
     */
    private Data.mAdmob mAdmob = null;
    private Data.mData mData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        YandexMetricaConfig.Builder configBuilder = YandexMetricaConfig.newConfigBuilder(getResources().getString(R.string.YAPI));
        // Инициализация AppMetrica SDK.
        YandexMetrica.activate(getApplicationContext(), configBuilder.build());
        // Отслеживание активности пользователей.
        YandexMetrica.enableActivityAutoTracking(getApplication());

        // One listener serves every tile and bar button, dispatching on the view id; it is
        // attached only in setData, so nothing responds before content arrives.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.layoutButton1:
                        // Tiles 1..6 map to screen ids 1..6, the same ids onItemClick produces for
                        // list positions 0..5.
                        goScreen(1);
                        break;
                    case R.id.layoutButton2:
                        goScreen(2);
                        break;
                    case R.id.layoutButton3:
                        goScreen(3);
                        break;
                    case R.id.layoutButton4:
                        goScreen(4);
                        break;
                    case R.id.layoutButton5:
                        goScreen(5);
                        break;
                    case R.id.layoutButton6:
                        goScreen(6);
                        break;
                    case R.id.buttonBar2:
                        // Before the settings arrive policyurl is unknown, so the tap is ignored.
                        if (mAdmob == null) break;
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.
                                parse(mAdmob.policyurl));
                        startActivity(Intent.createChooser(intent2, "Google Play"));
                        break;
                    case R.id.buttonBar1:
                        // Dialog with two choices: open this app's store page, or write an email
                        // to devmail, which is an empty address if the settings have not loaded.
                        final Dialog dialog = new Dialog(MainActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog);
                        Button buttonPopup1 = dialog.findViewById(R.id.buttonPopup1);
                        Button buttonPopup2 = dialog.findViewById(R.id.buttonPopup2);
                        // This local listener shadows the field; it handles only the two popup
                        // buttons and dismisses the dialog after starting the chosen intent.
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                switch (view.getId()) {
                                    case R.id.buttonPopup1:
                                        Uri uri = Uri.
                                                parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(Intent.createChooser(intent, "Google Play"));
                                        dialog.dismiss();
                                        break;
                                    case R.id.buttonPopup2:
                                        Intent intent1 = new Intent(Intent.ACTION_SENDTO);
                                        intent1.setData(Uri.parse("mailto:" + Uri.encode(mAdmob != null ? mAdmob.devmail : "")
                                                + "?subject=" + Uri.encode("Suggestions for improvement")));
                                        startActivity(Intent.createChooser(intent1, "Send Email"));
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        };
                        buttonPopup1.setOnClickListener(onClickListener);
                        buttonPopup2.setOnClickListener(onClickListener);
                        dialog.show();
                        break;
                    // buttonBar3 and buttonMain behave the same: open Screen8Activity, then call
                    // showInter so the ad or WebActivity opens on top of it.
                    case R.id.buttonBar3:
                        Intent intent = new Intent(MainActivity.this,
                                Screen8Activity.class);
                        startActivity(intent);
                        showInter();
                        break;
                    case R.id.buttonMain:
                        Intent intent1 = new Intent(MainActivity.this,
                                Screen8Activity.class);
                        startActivity(intent1);
                        showInter();
                        break;
                }
            }
        };
        // Views must be looked up before getData, because when the update flag is already cleared
        // the callback runs synchronously and setData uses rv and the tiles.
        init();
        new Data(this).getData(new Data.CompleteCallback() {
            @Override
            public void onComplete(Data.mAdmob mAdmob, Data.mData mData, Context context) {
                // Each object is applied only when non-null: the settings start the consent flow
                // and the content fills the screen, so either can work without the other.
                MainActivity.this.mAdmob = mAdmob;
                MainActivity.this.mData = mData;
                if (MainActivity.this.mAdmob != null) {
                    requestConsentInfo(context);
                }
                if (MainActivity.this.mData != null) {
                    setData();
                }
            }
        });
    }

    /**
     * Picks ad networks from the adunitadmob keys. StartApp is used only when startAppId is
     * present and banner, inter and reward are all absent; for example {startAppId} gives a
     * StartApp banner, while {startAppId, banner} gives only an AdMob banner. adrq must be built
     * first, as every caller does.
     */
    void setAdView(Context context) {
        boolean setstartApp = false;
        if (mAdmob.adunitadmob.get("startAppId") != null && mAdmob.adunitadmob.get("banner") == null &&
                mAdmob.adunitadmob.get("inter") == null && mAdmob.adunitadmob.get("reward") == null) {
            StartAppSDK.init(this, mAdmob.adunitadmob.get("startAppId"), false);
            setstartApp = true;
        }
        if (mAdmob.adunitadmob.get("banner") != null) {
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(mAdmob.adunitadmob.get("banner"));
            adView.loadAd(adrq);
            layoutAdView.addView(adView);
        } else if (setstartApp) {
            Banner adView = new Banner(context);
            layoutAdView.addView(adView);
        }
        // When showwebinter is true neither interstitial is created, so every showInter call falls
        // through to WebActivity.
        if (!mAdmob.showwebinter && mAdmob.adunitadmob.get("inter") != null) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(mAdmob.adunitadmob.get("inter"));
            mInterstitialAd.loadAd(adrq);
        } else if (!mAdmob.showwebinter && setstartApp) {
            startAppAd = new StartAppAd(context);
            startAppAd.loadAd();
        }
    }

    /**
     * Shows whichever interstitial setAdView prepared and starts loading the next one right away
     * so the following call has one ready; with none prepared it opens WebActivity instead.
     */
    void showInter() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
            mInterstitialAd.loadAd(adrq);//Перегружаем поток загрузки
        } else if (startAppAd != null) {
            startAppAd.showAd();
            startAppAd.loadAd();
        } else startActivity(new Intent(this, WebActivity.class));
    }

    /**
     * Passes a 1-based id in the "id" extra, then calls showInter over the new screen.
     */
    void goScreen(int id) {
        Intent intent = new Intent(this, Screen26Activity.class);
        intent.putExtra("id", id);
        startActivity(intent);
        showInter();
    }

    void init() {
        layoutAdView = findViewById(R.id.layoutAdView);
        buttonMain = findViewById(R.id.buttonMain);
        buttonsBar[0] = findViewById(R.id.buttonBar1);
        buttonsBar[1] = findViewById(R.id.buttonBar2);
        buttonsBar[2] = findViewById(R.id.buttonBar3);
        // Visibility is set here in code; the other two bar buttons keep whatever the layout gives
        // them.
        buttonsBar[2].setVisibility(View.VISIBLE);
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        layoutsButton[0] = findViewById(R.id.layoutButton1);
        layoutsButton[1] = findViewById(R.id.layoutButton2);
        layoutsButton[2] = findViewById(R.id.layoutButton3);
        layoutsButton[3] = findViewById(R.id.layoutButton4);
        layoutsButton[4] = findViewById(R.id.layoutButton5);
        layoutsButton[5] = findViewById(R.id.layoutButton6);
        imagesButton[0] = findViewById(R.id.imageButton1);
        imagesButton[1] = findViewById(R.id.imageButton2);
        imagesButton[2] = findViewById(R.id.imageButton3);
        imagesButton[3] = findViewById(R.id.imageButton4);
        imagesButton[4] = findViewById(R.id.imageButton5);
        imagesButton[5] = findViewById(R.id.imageButton6);
        textsButton[0] = findViewById(R.id.textButton1);
        textsButton[1] = findViewById(R.id.textButton2);
        textsButton[2] = findViewById(R.id.textButton3);
        textsButton[3] = findViewById(R.id.textButton4);
        textsButton[4] = findViewById(R.id.textButton5);
        textsButton[5] = findViewById(R.id.textButton6);
    }

    /**
     * Needs init to have run, since it attaches listeners to the looked-up views and gives the
     * adapter the parsed content.
     */
    void setData() {
        adapter = new MyRecyclerViewAdapter(this, mData);
        adapter.setClickListener(MainActivity.this);
        rv.setAdapter(adapter);
        for (LinearLayout layoutButton : layoutsButton)
            layoutButton.setOnClickListener(onClickListener);
        for (Button button : buttonsBar)
            button.setOnClickListener(onClickListener);
        buttonMain.setOnClickListener(onClickListener);
    }

    @Override
    public void onItemClick(View view, int position) {
        // An item with promourl links to a store page instead of an in-app screen; otherwise
        // position 0 opens screen 1, matching key data1.
        if (adapter.getItem(position).get("promourl") != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(adapter.getItem(position).get("promourl")));
            startActivity(Intent.createChooser(intent, "Google Play"));
        } else goScreen(position + 1);
    }

    /**
     * Looks up consent for the pubid publisher and ends in setAdView with a matching request:
     * non-personalized adds npa=1, personalized uses a plain request, and an unknown status shows
     * the consent form if the location is in the EEA or unknown, else uses a plain request. A
     * failed lookup also falls back to a plain request.
     */
    private void requestConsentInfo(final Context context) {
        //Проверяем согласился ли пользователь на показ реклама
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {mAdmob.adunitadmob.get("pubid")};
        // Marks the user as not under the age of consent before the lookup is sent.
        ConsentInformation.getInstance(context).setTagForUnderAgeOfConsent(false);
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                //Получаем статус разрешения
                if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                    //При ненарушении показываем не значимые обьявления
                    if (mAdmob.adunitadmob != null) {
                        // The npa=1 extra handed to the AdMob adapter asks for non-personalized
                        // ads.
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");
                        //Фармируем запрос
                        adrq = new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                        //Грузим запрос
                        setAdView(context);
                    }
                } else if (consentStatus == ConsentStatus.PERSONALIZED) {
                    //Пользовательможет видеть персонализированные обьявления
                    if (mAdmob.adunitadmob != null) {
                        //Фармируем запрос
                        adrq = new AdRequest.Builder().build();
                        //Грузим запрос
                        setAdView(context);
                    }
                } else {
                    // Only this branch can show the form; all other outcomes build adrq and call
                    // setAdView directly.
                    if (ConsentInformation.getInstance(context)
                            .isRequestLocationInEeaOrUnknown()) {
                        //Если не можно определить разренспне пользователя или он сейчас находится
                        //в Еврозоне опреденно получаем разрешение пользователя
                        showConsentForm(context);
                    } else {
                        if (mAdmob.adunitadmob != null) {
                            //Фармируем запрос
                            adrq = new AdRequest.Builder().build();
                            //Грузим запрос
                            setAdView(context);
                        }
                    }
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String error) {
                //Фармируем запрос
                adrq = new AdRequest.Builder().build();
                //Грузим запрос
                setAdView(context);
            }
        });
    }

    /**
     * Builds the consent form with the policy URL and both ad options; it is shown from
     * onConsentFormLoaded once loading finishes, and frm is a field because that listener needs to
     * reach it.
     */
    private void showConsentForm(final Context context) {
        URL privacyUrl = null;
        try {
            // A malformed policyurl only logs the exception and leaves privacyUrl null for the
            // builder.
            privacyUrl = new URL(mAdmob.policyurl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        frm = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        frm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    // Closing the form re-runs requestConsentInfo, so the status is handled again
                    // by the branches there.
                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        //Получаем разрешение пользователя
                        requestConsentInfo(context);
                    }

                    // A form error still shows ads, with a plain request.
                    @Override
                    public void onConsentFormError(String errorDescription) {
                        //Фармируем запрос
                        adrq = new AdRequest.Builder().build();

                        //Грузим запрос
                        setAdView(context);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        frm.load();
    }
}
