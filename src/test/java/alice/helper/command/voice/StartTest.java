/*
 * Checks how the home screen loads the data and settings documents through Data, caches them in
 * the files directory and answers later screens and later processes from that cache. newProcess
 * sets Data's update flag back to the value a fresh process has, and WebServer.replaced changes
 * what the server answers.
 */
package alice.helper.command.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;

import stub.WebServer;

public class StartTest extends AppTest {

    /**
     * Finds only cells that are laid out: a position that is not bound gives a null holder and
     * throws.
     */
    static String cellText(RecyclerView rv, int position) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.textButton)).getText().toString();
    }

    @Test
    public void launcherLoadsBothDocumentsShowsTheGridAndCachesThem() throws Exception {
        MainActivity home = home();
        RecyclerView rv = home.findViewById(R.id.rv);
        assertEquals(7, rv.getAdapter().getItemCount());
        assertEquals("Smart home", cellText(rv, 0));
        assertEquals("Music", cellText(rv, 1));
        assertTrue(new File(home.getFilesDir(), "settings.json").length() > 0);
        assertTrue(new File(home.getFilesDir(), "data.json").length() > 0);
    }

    @Test
    public void aLaterScreenAnswersFromTheCacheAtOnce() throws Exception {
        home();
        // Only create(), with no waiting, yet the text is already set, so Data answered from the
        // cache during onCreate; id 2 gives the music commands.
        Screen26Activity screen = Robolectric.buildActivity(Screen26Activity.class,
                new Intent().putExtra("id", 2)).create().get();
        assertEquals("Alice, play some jazz.\nAlice, next song.\nAlice, make it louder.",
                ((TextView) screen.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void withoutTheNetworkALaterProcessShowsTheCachedDocuments() throws Exception {
        home();
        newProcess();
        // A new process gets an empty data document, yet the grid still has all seven cells, read
        // from the cache.
        WebServer.replaced.put("/data.json", new byte[0]);
        RecyclerView rv = home().findViewById(R.id.rv);
        assertEquals(7, rv.getAdapter().getItemCount());
    }

    @Test
    public void theHomeScreenWaitsNeitherForAFailedPictureNorForItemsWithoutOne() throws Exception {
        // First a picture URL the server cannot find, then items with no picture at all; home()
        // would time out in await if the grid waited for either.
        serve("data.json", data -> data.getAsJsonObject("data").getAsJsonObject("data1")
                .addProperty("picurl", "http://127.0.0.1:8089/missing.png"));
        home();
        newProcess();
        serve("data.json", data -> {
            for (JsonElement item : data.getAsJsonObject("data").asMap().values())
                item.getAsJsonObject().remove("picurl");
        });
        home();
    }

    @Test
    public void twoCallsBeforeTheDownloadEndsAreEachAnsweredOnce() throws Exception {
        MainActivity home = home();
        newProcess();
        int[] answers = {0};
        Data.CompleteCallback answer = (admob, data, context) -> answers[0]++;
        new Data(home).getData(answer);
        new Data(home).getData(answer);
        await(() -> answers[0] >= 2);
        // One more second of looper time would catch a late third answer, because each call must
        // be answered exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, answers[0]);
    }
}
