/*
 * Checks where each home, grid, bar and back button leads, by reading the intents that each
 * activity started. The served settings turn the web interstitial on, so most navigations record
 * two intents, the target screen and then WebActivity, and the local assertStarted checks that
 * pair. started() empties the record, so each step sees only its own intents, and links that open
 * through a chooser are read with chosen. The last test serves a null settings document to show
 * which buttons keep working without it.
 */
package alice.helper.command.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stub.WebServer;

public class NavigationTest extends AppTest {

    /** activity, then the web interstitial of the stubs' settings (showwebinter), were started. */
    static Intent assertStarted(Class<?> activity, List<Intent> started) {
        // Exactly two intents must be recorded, so a third intent or a missing web interstitial
        // fails here; the screen intent is returned so that callers can read its extras.
        assertEquals(2, started.size());
        assertEquals(activity.getName(), started.get(0).getComponent().getClassName());
        assertEquals(WebActivity.class.getName(), started.get(1).getComponent().getClassName());
        return started.get(0);
    }

    @Test
    public void gridCellOpensItsScreenOrItsPromoLink() throws Exception {
        MainActivity home = home();
        RecyclerView rv = home.findViewById(R.id.rv);
        // Position 3 is the fourth cell and opens Screen26 with id 4; starting that intent shows
        // the weather commands.
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent screen = assertStarted(Screen26Activity.class, started(home));
        assertEquals(4, screen.getIntExtra("id", 0));
        Screen26Activity item = start(Screen26Activity.class, screen);
        assertTrue(((TextView) item.findViewById(R.id.textView)).getText().toString()
                .startsWith("Alice, what is the weather today?"));

        // The seventh and last cell starts no screen but a chooser for a store link.
        rv.findViewHolderForAdapterPosition(6).itemView.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.more",
                chosen(home).getDataString());
    }

    @Test
    public void eachHomeButtonOpensTheScreenOfItsNumber() throws Exception {
        MainActivity home = home();
        int[] buttons = {R.id.layoutButton1, R.id.layoutButton2, R.id.layoutButton3,
                R.id.layoutButton4, R.id.layoutButton5, R.id.layoutButton6};
        // Button i, counted from zero, gives id i + 1, so layoutButton4 gives 4; because started()
        // clears the record, each round sees only its own pair.
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            Intent screen = assertStarted(Screen26Activity.class, started(home));
            assertEquals(i + 1, screen.getIntExtra("id", 0));
        }
    }

    @Test
    public void mainAndBarButtonThreeOpenScreenEight() throws Exception {
        MainActivity home = home();
        // buttonMain and buttonBar3 each start Screen8, followed by the web interstitial.
        for (int button : new int[]{R.id.buttonMain, R.id.buttonBar3}) {
            click(home, button);
            assertStarted(Screen8Activity.class, started(home));
        }
        Screen8Activity eight = start(Screen8Activity.class, new Intent());
        assertEquals("All commands: ask Alice about anything from the sections on the home screen.",
                ((TextView) eight.findViewById(R.id.tv)).getText().toString());
        View img = eight.findViewById(R.id.img);
        // The picture becomes visible only later, so the test runs the looper until it does.
        await(() -> img.getVisibility() == View.VISIBLE);
    }

    @Test
    public void rateDialogOpensTheStorePageOrAMailToTheDeveloper() throws Exception {
        MainActivity home = home();
        click(home, R.id.buttonBar1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Popup button one opens the app's store page through a chooser and closes the dialog.
        assertTrue(dialog.findViewById(R.id.buttonPopup1).performClick());
        assertEquals("https://play.google.com/store/apps/details?id=alice.helper.command.voice",
                chosen(home).getDataString());
        assertFalse(dialog.isShowing());

        // A second tap opens a new dialog, and its button two sends a mail whose address comes
        // from the settings.
        click(home, R.id.buttonBar1);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.buttonPopup2).performClick());
        Intent mail = chosen(home);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("developer@example.com?subject=Suggestions for improvement",
                mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void policyButtonOpensThePolicy() throws Exception {
        MainActivity home = home();
        click(home, R.id.buttonBar2);
        // The policy page is served by the local web server on port 8089.
        assertEquals("http://127.0.0.1:8089/policy.html", chosen(home).getDataString());
    }

    @Test
    public void backFinishesTheScreenThenShowsTheWebInterstitial() throws Exception {
        Screen26Activity screen = start(Screen26Activity.class, new Intent().putExtra("id", 1));
        click(screen, R.id.buttonBack);
        assertTrue(screen.isFinishing());
        // This is the AppTest overload, so only the latest intent has to be WebActivity.
        assertStarted(WebActivity.class, screen);
    }

    @Test
    public void anItemWithoutPictureIsSkippedByThePrefetchAndStillShown() throws Exception {
        // Removing data3's picurl still leaves the third cell, position 2, showing its title, and
        // home() returning at all shows that the picture prefetch did not wait for it.
        serve("data.json", data -> data.getAsJsonObject("data").getAsJsonObject("data3").remove("picurl"));
        RecyclerView rv = home().findViewById(R.id.rv);
        assertEquals("Games", StartTest.cellText(rv, 2));
    }

    @Test
    public void withoutSettingsTheBarAndBackButtonsStillWork() throws Exception {
        // The settings document is served as the JSON literal null.
        WebServer.replaced.put("/settings.json", "null".getBytes(StandardCharsets.UTF_8));
        for (Activity screen : new Activity[]{home(), start(Screen26Activity.class, new Intent().putExtra("id", 1)),
                start(Screen8Activity.class, new Intent()), start(Screen9Activity.class, new Intent())}) {
            click(screen, R.id.buttonBar2);
            click(screen, R.id.buttonBar1);
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.buttonPopup2).performClick());
            // With no settings the mail has no address, so the part after mailto: starts with the
            // subject query.
            assertEquals("?subject=Suggestions for improvement", chosen(screen).getData().getSchemeSpecificPart());
        }
        Screen8Activity eight = start(Screen8Activity.class, new Intent());
        // The video tap starts nothing: the list checked below holds only the pair from
        // buttonBar3, Screen8 and then WebActivity.
        click(eight, R.id.buttonScreen8);
        click(eight, R.id.buttonBar3);
        assertStarted(Screen8Activity.class, started(eight));
        // Back still ends with the web interstitial as the latest intent.
        eight.onBackPressed();
        assertStarted(WebActivity.class, eight);
    }
}
