/*
 * Starts ApiServer on its default port before building GPSCheater, waits until the app has posted
 * to checklicense.php, then idles the main looper and reports the resulting screen to standard
 * output. The report walks the visible views under the container, the visible navigation and
 * options menu items, the post count and the licence and purchasing flags, then renders the decor
 * view to a PNG. The server is stopped in finally even when a step throws.
 */
package net.garvilia.app.gpscheater;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the app in Robolectric with the stand-in API server, prints
 * what the screen shows and saves it as target/start.png. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Started first so the request the activity sends during setup reaches it.
        ApiServer server = ApiServer.start(ApiServer.DEFAULT_PORT);
        try {
            GPSCheater activity = Robolectric.buildActivity(GPSCheater.class).setup().get();
            // Polls up to 50 × 100 ms = 5 s for the first post.
            for (int i = 0; i < 50 && server.hits("checklicense.php") == 0; i++) {
                Thread.sleep(100);
            }
            // A further 300 ms lets the reply come back, then idle runs what it posted to the main
            // thread.
            Thread.sleep(300);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("Title: " + activity.getActionBar().getTitle());
            System.out.println("Texts:");
            printTexts(activity.findViewById(R.id.container));
            System.out.println("Navigation menu:");
            printMenu(activity.navView.getMenu());
            System.out.println("Options menu:");
            // The popup is never shown; it only supplies an empty Menu for onCreateOptionsMenu to
            // fill.
            Menu options = new PopupMenu(activity, null).getMenu();
            activity.onCreateOptionsMenu(options);
            printMenu(options);
            System.out.println("checklicense.php posts: " + server.hits("checklicense.php")
                    + ", licence valid: " + activity.licenseValid + ", purchasing available: " + activity.purchasingAvailable);
            View root = activity.getWindow().getDecorView();
            // Sized to the decor view as laid out by setup; NATIVE graphics mode lets draw render
            // real pixels into it.
            Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bm));
            // The path is relative to the working directory, and the target directory must already
            // exist.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved as target/start.png");
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View v) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        // Children are visited depth-first in child index order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static void printMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            // Hidden items are left out, so only what the menu would show is printed.
            if (menu.getItem(i).isVisible()) {
                System.out.println("  " + menu.getItem(i).getTitle());
            }
        }
    }
}
