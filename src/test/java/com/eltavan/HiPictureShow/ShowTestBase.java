package com.eltavan.HiPictureShow;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts HiPictureShow as Android does, with pictures that the test writes, and waits for its decodes. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShowTestBase {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** Writes a solid PNG picture of the given size into the test's folder and returns it. */
    File picture(String name, int width, int height, int colour) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    Intent folderIntent(int pos, String... names) {
        return new Intent(RuntimeEnvironment.getApplication(), HiPictureShow.class)
                .putExtra("directory", folder.getRoot().getPath())
                .putStringArrayListExtra("play_list", new ArrayList<>(Arrays.asList(names)))
                .putExtra("play_pos", pos);
    }

    HiPictureShow start(Intent intent) {
        HiPictureShow show = Robolectric.buildActivity(HiPictureShow.class, intent).setup().get();
        settle(show);
        return show;
    }

    /** Runs the main looper until the background decode has handed its result over. */
    static void settle(HiPictureShow show) {
        try {
            Field busy = HiPictureShow.class.getDeclaredField("mPicProcessing");
            busy.setAccessible(true);
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(5)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!busy.getBoolean(show))
                    return;
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("decode did not finish");
    }

    static Bitmap shown(HiPictureShow show) {
        Drawable d = ((ImageView) show.findViewById(R.id.view_main_view)).getDrawable();
        return d == null ? null : ((BitmapDrawable) d).getBitmap();
    }

    /** The colour of the picture on screen, or 0 when none is shown. */
    static int shownColour(HiPictureShow show) {
        Bitmap b = shown(show);
        return b == null ? 0 : b.getPixel(0, 0);
    }

    static void press(HiPictureShow show, int keyCode) {
        show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle(show);
    }

    static void click(HiPictureShow show, int id) {
        show.findViewById(id).performClick();
        settle(show);
    }
}
