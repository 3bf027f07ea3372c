/*
 * Opens the web interstitial that the main button starts, then checks the page it loads and that
 * it closes on its timer.
 */
package alice.helper.command.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

public class WebActivityTest extends AppTest {

    @Test
    public void webInterstitialShowsItsPageAndClosesAfterTheTimer() throws Exception {
        MainActivity home = home();
        click(home, R.id.buttonMain);
        List<Intent> started = started(home);
        // get(1) is the second intent, the one that follows Screen8.
        assertEquals(WebActivity.class.getName(), started.get(1).getComponent().getClassName());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, started.get(1)).setup().get();
        assertEquals("http://127.0.0.1:8089/webinter.html",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // The activity finishes after 4900 ms and by 5000 ms of looper time, which matches a 5
        // second timer in the served settings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(web.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(web.isFinishing());
    }
}
