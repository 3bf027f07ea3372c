package alice.helper.command.voice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: Robolectric hosts the app as Android would start it, with the stand-in web server
 * serving stubs/site. It launches MainActivity, waits until Data has answered and the grid's
 * pictures are in, prints the home screen's texts and writes its screenshot to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    /**
     * Runs the one test outside a build tool; the exit code is 0 only when it passed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        // Robolectric and the server leave threads running: end here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        MainActivity home = home();
        RecyclerView rv = home.findViewById(R.id.rv);
        // Done only when at least one cell exists and every cell has its picture; an empty grid
        // does not count.
        await(() -> {
            for (int i = 0; i < rv.getChildCount(); i++)
                if (((ImageView) rv.getChildAt(i).findViewById(R.id.imageButton)).getDrawable() == null)
                    return false;
            return rv.getChildCount() > 0;
        });
        View screen = home.getWindow().getDecorView();
        print(screen);
        // Drawing gives real pixels only under the NATIVE graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist; FileOutputStream does not create folders.
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }

    /**
     * Depth first; a view that is not visible hides its whole subtree, and empty texts are left
     * out.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
