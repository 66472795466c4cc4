/*
 * Checks how the show loads pictures, from a folder or by downloading URLs. It covers which list
 * entry is shown, the dimensions and size recorded, subsampling of tall pictures, and the error
 * toast for unreadable or missing pictures. It also checks how a new intent replaces the list
 * while a decode is still running or its result is waiting to be shown. Local servers from the
 * base class supply the URLs, one of them with a delay.
 */
package com.eltavan.HiPictureShow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoadingTest extends ShowTestBase {

    @Test
    public void showsPictureFromFolder() throws Exception {
        picture("a.png", 20, 10, Color.RED);
        File b = picture("b.png", 30, 40, Color.BLUE);
        // play_pos 1 selects b.png, the second entry.
        HiPictureShow show = start(folderIntent(1, "a.png", "b.png"));

        Bitmap bitmap = shown(show);
        assertEquals(30, bitmap.getWidth());
        assertEquals(Color.BLUE, bitmap.getPixel(0, 0));
        // cur_pic_width and cur_pic_height keep the file's own 30x40, and cur_pic_size keeps its
        // byte length.
        assertEquals(30, show.cur_pic_width);
        assertEquals(40, show.cur_pic_height);
        assertEquals(b.length(), show.cur_pic_size);
    }

    @Test
    public void subsamplesTallPictures() throws Exception {
        // Both pictures are 1000 wide. The 3300-tall one is shown at a quarter (250x825) and the
        // 2600-tall one at half (500x1300), while the recorded dimensions stay at the full
        // 1000x3300.
        picture("quarter.png", 1000, 3300, Color.GREEN);
        picture("half.png", 1000, 2600, Color.GREEN);
        HiPictureShow show = start(folderIntent(0, "quarter.png", "half.png"));
        assertEquals(250, shown(show).getWidth());
        assertEquals(825, shown(show).getHeight());
        assertEquals(1000, show.cur_pic_width);
        assertEquals(3300, show.cur_pic_height);

        click(show, R.id.view_next_button);
        assertEquals(500, shown(show).getWidth());
        assertEquals(1300, shown(show).getHeight());
    }

    @Test
    public void downloadsPicturesByUrl() throws Exception {
        byte[] first = Files.readAllBytes(picture("a.png", 8, 8, Color.RED).toPath());
        byte[] second = Files.readAllBytes(picture("b.png", 12, 6, Color.BLUE).toPath());
        // The server matches the raw path, so the request for bé must arrive UTF-8 percent-encoded
        // as b%C3%A9. Any other form of the path gets a 404.
        String base = serve(0, Map.of("/a.png", first, "/pics/b%C3%A9.png", second));
        HiPictureShow show = start(urlIntent(1, list("a", "b\u00e9"),
                list(base + "/a.png", base + "/pics/b\u00e9.png")));

        assertEquals(Color.BLUE, shownColour(show));
        // cur_pic_size is the downloaded byte count.
        assertEquals(second.length, show.cur_pic_size);
        assertEquals(12, show.cur_pic_width);
    }

    @Test
    public void reportsPictureThatCannotBeOpened() throws Exception {
        // Text in a .png file cannot be decoded, so nothing is shown and the cant_open_file toast
        // appears.
        try (FileWriter notPicture = new FileWriter(new File(folder.getRoot(), "notes.png"))) {
            notPicture.write("not a picture");
        }
        HiPictureShow show = start(folderIntent(0, "notes.png"));
        assertNull(shown(show));
        assertEquals(show.getString(R.string.cant_open_file), ShadowToast.getTextOfLatestToast());

        // Clears the first toast so that the next assertion can only pass on a new one.
        ShadowToast.reset();
        String base = serve(0, Map.of());
        show = start(urlIntent(0, list("gone"), list(base + "/gone.png")));
        assertNull(shown(show));
        assertEquals(show.getString(R.string.cant_open_file), ShadowToast.getTextOfLatestToast());
        // The empty map answers 404 to everything, and exactly five requests reach the server for
        // the one URL before the toast.
        assertEquals(5, requests.get());
    }

    @Test
    public void newIntentCancelsDecodeAndShowsNewList() throws Exception {
        byte[] red = Files.readAllBytes(picture("a.png", 8, 8, Color.RED).toPath());
        byte[] green = Files.readAllBytes(picture("b.png", 8, 8, Color.GREEN).toPath());
        byte[] blue = Files.readAllBytes(picture("c.png", 8, 8, Color.BLUE).toPath());
        // Every answer from this server waits 2 s, so the first download is still in flight when
        // the new intent comes.
        String slow = serve(2000, Map.of("/a.png", red));
        String fast = serve(0, Map.of("/b.png", green, "/c.png", blue));
        ActivityController<HiPictureShow> controller = Robolectric.buildActivity(HiPictureShow.class,
                urlIntent(0, list("a"), list(slow + "/a.png"))).setup();
        HiPictureShow show = controller.get();
        // performClick without settle starts play while the slow decode keeps running.
        show.findViewById(R.id.view_play_button).performClick();

        // The slow download is still running: the new list replaces it.
        controller.newIntent(urlIntent(1, list("b", "c"), list(fast + "/b.png", fast + "/c.png")));
        settle(show);
        assertEquals(Color.BLUE, shownColour(show));
        // Replacing the list must not surface the cancelled slow download as a failure toast.
        assertEquals(0, ShadowToast.shownToastCount());

        // The picture staying blue over 12 s of looper time shows that the new intent stopped the
        // slideshow that play had started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        settle(show);
        assertEquals("playing stopped", Color.BLUE, shownColour(show));

        // A folder list after the URL list, while a finished decode's picture waits to be shown.
        picture("d.png", 8, 8, Color.YELLOW);
        show.findViewById(R.id.view_next_button).performClick();
        // The next picture's decode has finished, and its result sits unshown in the handler queue
        // when the folder intent comes.
        waitForDecodeToPost(show);
        Thread test = Thread.currentThread();
        // If newIntent has not returned within 5 s, this timer interrupts the test thread to end
        // the wait. Cancelling it afterwards keeps the interrupt from landing later in the test.
        Timer watchdog = new Timer();
        watchdog.schedule(new TimerTask() {
            public void run() {
                test.interrupt();
            }
        }, 5000);
        controller.newIntent(folderIntent(0, "d.png"));
        watchdog.cancel();
        settle(show);
        // The folder picture must win over the stale URL result that was queued before it.
        assertEquals(Color.YELLOW, shownColour(show));
    }
}
