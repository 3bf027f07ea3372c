package alice.helper.command.voice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

/**
 * The web interstitial that showInter() opens when no interstitial ad is prepared: the page at
 * linkWebInter, full screen. It closes itself showwebtimer seconds after the settings arrive; back
 * closes it at any time.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content; after that,
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_web);

        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(getResources().getString(R.string.linkWebInter));

        new Data(this).getData(new Data.CompleteCallback() {
            @Override
            public void onComplete(Data.mAdmob mAdmob, Data.mData mData, Context context) {
                // The timer starts only when the settings arrive, not at onCreate, and converts
                // seconds to milliseconds in a long, so a showwebtimer of 5 closes the page 5000
                // ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, mAdmob.showwebtimer * 1000L);
            }
        });
    }
}
