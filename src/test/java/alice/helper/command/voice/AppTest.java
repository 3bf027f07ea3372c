package alice.helper.command.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stub.WebServer;

/**
 * Hosts the app the way Android starts it: the stand-in web server serving stubs/site, Data's
 * statics as a new process has them, and Picasso's content provider created for the application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public abstract class AppTest {
    /**
     * Relative to the working directory, so tests must run from the project root.
     */
    static final Path SITE = Paths.get("stubs/site");

    @Before
    public void startHost() throws Exception {
        WebServer.start(SITE);
        // Cleared before each test so documents edited by serve in one test never reach the next.
        WebServer.replaced.clear();
        newProcess();
        // Picasso keeps a static singleton; clearing it and creating its provider again gives each
        // test's application its own instance.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // The authority is the application id followed by Picasso's provider suffix.
        Robolectric.setupContentProvider(PicassoProvider.class,
                "alice.helper.command.voice.com.squareup.picasso");
    }

    /** What the server answers for document: stubs/site's, changed by edit. */
    static void serve(String document, Consumer<JsonObject> edit) throws Exception {
        // The file is read fresh on every call, so edits never stack: of two serve calls for one
        // document only the last counts.
        JsonObject json = JsonParser.parseString(
                new String(Files.readAllBytes(SITE.resolve(document)), StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(json);
        WebServer.replaced.put("/" + document, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper, in small steps of its clock, until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Twenty seconds of wall time; the looper clock moves 10 ms per step while the 5 ms sleep
        // lets server and download threads work.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /** The launcher started as Android starts it, once Data has answered. */
    static MainActivity home() throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = home.findViewById(R.id.rv);
        // The grid gets its adapter only once Data has answered.
        await(() -> rv.getAdapter() != null);
        return home;
    }

    static <A extends Activity> A start(Class<A> activity, Intent intent) throws InterruptedException {
        A started = Robolectric.buildActivity(activity, intent).setup().get();
        // A screen counts as ready once buttonBar1 has its click listener.
        await(() -> started.findViewById(R.id.buttonBar1).hasOnClickListeners());
        return started;
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** activity is the last one that from started. */
    static void assertStarted(Class<?> activity, Activity from) {
        assertEquals(activity.getName(), next(from).getComponent().getClassName());
    }

    /** The intents that activity started, oldest first; the record is emptied. */
    static List<Intent> started(Activity activity) {
        LinkedList<Intent> intents = new LinkedList<>();
        // getNextStartedActivity gives the newest intent first, so addFirst leaves the list oldest
        // first.
        for (Intent intent; (intent = next(activity)) != null; ) intents.addFirst(intent);
        return intents;
    }

    /** The intent inside the chooser that activity started next. */
    static Intent chosen(Activity activity) {
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the intent it offers in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static void click(Activity activity, int id) {
        // performClick returns false when no listener is set, so a button that is not wired up
        // fails here.
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Data's static flag as a new process of the app has it. */
    static void newProcess() throws Exception {
        Field field = Data.class.getDeclaredField("updateRequired");
        field.setAccessible(true);
        // Statics outlive each test in one JVM, so the flag is set back before each test and
        // whenever a test wants a second process.
        field.set(null, true);
    }
}
