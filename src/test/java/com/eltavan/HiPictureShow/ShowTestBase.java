/*
 * Test base that starts the activity through Robolectric with intents naming a temporary folder or
 * a list of URLs. It writes solid PNG pictures, runs local HTTP servers and synchronises with the
 * activity's background decode. Decodes run off the main thread, so helpers that act on the
 * activity (start, press, click, idleSeconds) end in settle, which idles the main looper until the
 * private mPicProcessing flag clears. Other helpers read the picture on screen back as a bitmap or
 * a colour, and servers a test started are stopped after it.
 */
package com.eltavan.HiPictureShow;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Starts HiPictureShow as Android does, with pictures that the test writes, and waits for its decodes. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShowTestBase {
    /**
     * Each test gets a fresh folder that is deleted afterwards; folderIntent passes its path as
     * the directory.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final ArrayList<HttpServer> servers = new ArrayList<>();
    /** How many requests the test's servers have answered. */
    final AtomicInteger requests = new AtomicInteger();

    @After
    public void stopServers() {
        // stop(0) closes each server without waiting for exchanges still in progress.
        for (HttpServer server : servers)
            server.stop(0);
    }

    /**
     * Serves the given bodies on 127.0.0.1 by raw (still percent-encoded) path, 404 for any other
     * path, each answer after the given delay. Returns the server's base address.
     */
    String serve(long delayMillis, Map<String, byte[]> bodies) throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Counted before the delay, so a request that is still sleeping already counts.
            requests.incrementAndGet();
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the answer is then sent without the rest of the
                // delay.
                Thread.currentThread().interrupt();
            }
            // The lookup uses the raw path, so a body stored under /pics/b%C3%A9.png answers only
            // a request encoded exactly that way.
            byte[] body = bodies.get(exchange.getRequestURI().getRawPath());
            // A length of -1 sends the 404 with no body. Closing the stream in the try block ends
            // the exchange.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null)
                    out.write(body);
            }
        });
        server.start();
        servers.add(server);
        // The base has no trailing slash, so callers append paths that start with /.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static ArrayList<String> list(String... items) {
        // Returns a mutable ArrayList because the intent extras take ArrayList<String>.
        return new ArrayList<>(Arrays.asList(items));
    }

    static Intent urlIntent(int pos, ArrayList<String> names, ArrayList<String> urls) {
        // URL_Way marks the list as downloads. names and urls are parallel lists, and pos picks
        // the starting entry.
        return new Intent(RuntimeEnvironment.getApplication(), HiPictureShow.class)
                .putExtra("external_way", "URL_Way")
                .putStringArrayListExtra("play_list", names)
                .putStringArrayListExtra("url_list", urls)
                .putExtra("play_pos", pos);
    }

    /** Writes a solid PNG picture of the given size into the test's folder and returns it. */
    File picture(String name, int width, int height, int colour) throws IOException {
        // ARGB_8888 and lossless PNG keep the colour exact, so shownColour reads it back
        // unchanged.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The play list holds file names within the test folder.
     */
    Intent folderIntent(int pos, String... names) {
        return new Intent(RuntimeEnvironment.getApplication(), HiPictureShow.class)
                .putExtra("directory", folder.getRoot().getPath())
                .putStringArrayListExtra("play_list", list(names))
                .putExtra("play_pos", pos);
    }

    HiPictureShow start(Intent intent) {
        // setup runs create, start and resume, and settle then waits for the first picture.
        HiPictureShow show = Robolectric.buildActivity(HiPictureShow.class, intent).setup().get();
        settle(show);
        return show;
    }

    /** Runs the main looper until the background decode has handed its result over. */
    static void settle(HiPictureShow show) {
        // Reads the private flag by reflection; it is false once the decode result has been
        // handled.
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(show, "mPicProcessing"));
    }

    /** Runs the main looper, without moving its clock, until the condition holds (20 s at most). */
    static void waitFor(Callable<Boolean> done) {
        try {
            // Polls every 5 ms of real time for up to 20 s, giving the background threads time to
            // work between rounds.
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(5)) {
                // idle runs only tasks that are already due, so timed work such as the slideshow
                // step never fires here.
                shadowOf(Looper.getMainLooper()).idle();
                if (done.call())
                    return;
            }
        } catch (Exception e) {
            // An exception from the condition, or an interrupt during the sleep, fails the test.
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    /** Waits, without running the main looper, until the decode has posted its picture for showing. */
    static void waitForDecodeToPost(HiPictureShow show) throws InterruptedException {
        Handler handler = ReflectionHelpers.getField(show, "mProcHandler");
        // The looper is not run here, so PROC_FINISH stays queued. The loop has no limit if the
        // decode never posts.
        while (!handler.hasMessages(HiPictureShow.PROC_FINISH))
            Thread.sleep(5);
    }

    /** Moves the main looper's clock on, then waits for a decode that this started. */
    static void idleSeconds(HiPictureShow show, int seconds) {
        // Runs the delayed tasks due within the span, such as the slideshow timer, which may start
        // a decode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle(show);
    }

    static Bitmap shown(HiPictureShow show) {
        Drawable d = ((ImageView) show.findViewById(R.id.view_main_view)).getDrawable();
        // Returns null when no picture is on screen; any drawable that is present must be a
        // BitmapDrawable.
        return d == null ? null : ((BitmapDrawable) d).getBitmap();
    }

    /** The colour of the picture on screen, or 0 when none is shown. */
    static int shownColour(HiPictureShow show) {
        Bitmap b = shown(show);
        // Only the top-left pixel is read, which is enough for the solid test pictures.
        return b == null ? 0 : b.getPixel(0, 0);
    }

    static void press(HiPictureShow show, int keyCode) {
        // Sends both the down and the up event, for handlers that act on either.
        show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle(show);
    }

    static void click(HiPictureShow show, int id) {
        show.findViewById(id).performClick();
        settle(show);
    }
}
