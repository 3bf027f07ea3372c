package alice.helper.command.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class StartTest extends AppTest {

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
        Screen26Activity screen = Robolectric.buildActivity(Screen26Activity.class,
                new Intent().putExtra("id", 2)).create().get();
        assertEquals("Alice, play some jazz.\nAlice, next song.\nAlice, make it louder.",
                ((TextView) screen.findViewById(R.id.textView)).getText().toString());
    }
}
