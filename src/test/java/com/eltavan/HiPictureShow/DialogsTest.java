/*
 * Drives the settings, info and wallpaper dialogs of a started show through key events and clicks,
 * then checks their text, the play duration they set and what reaches the wallpaper. Each test
 * writes a picture and starts the show on it. It then opens a dialog from a button or key and
 * picks it up as the latest dialog Robolectric recorded.
 */
package com.eltavan.HiPictureShow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DialogsTest extends ShowTestBase {

    /**
     * Reads a view's text inside the dialog, so the id must name a TextView in the dialog's layout
     * or the cast fails.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Sends only a key-down, unlike press in the base class. The assertions show that the settings
     * dialog acts on key-down alone and needs no settle afterwards.
     */
    static void key(Dialog dialog, int keyCode) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void settingsDialogCyclesSpeedAndOrder() throws Exception {
        picture("a.png", 8, 8, Color.RED);
        HiPictureShow show = start(folderIntent(0, "a.png"));
        click(show, R.id.view_setting_button);
        Dialog settings = ShadowDialog.getLatestDialog();
        // The defaults after start are Normal speed, Sequence order and the third row On. The
        // row-one arrow marks the focused row.
        assertEquals("Normal", text(settings, R.id.TextView_R1));
        assertEquals("Sequence", text(settings, R.id.TextView_R2));
        assertEquals("On", text(settings, R.id.TextView_R3));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ImageView_R1A).getVisibility());

        // Left on the focused speed row steps Normal to Slow, which sets picture_play_duration to
        // 10 at once. The later Right brings it back to Normal and 5.
        key(settings, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Slow", text(settings, R.id.TextView_R1));
        assertEquals(10, show.picture_play_duration);
        // Down moves focus to the order row: its arrow shows and row one's hides, so the following
        // Left flips Sequence to Random.
        key(settings, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.ImageView_R1A).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ImageView_R2A).getVisibility());
        key(settings, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Random", text(settings, R.id.TextView_R2));
        // Up returns focus to the speed row, so the Right after it changes speed, not order.
        key(settings, KeyEvent.KEYCODE_DPAD_UP);
        key(settings, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Normal", text(settings, R.id.TextView_R1));
        assertEquals(5, show.picture_play_duration);

        settings.findViewById(R.id.clo).performClick();
        assertFalse(settings.isShowing());
    }

    @Test
    public void infoDialogDescribesShownPicture() throws Exception {
        File file = picture("a.png", 40, 30, Color.RED);
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            // Pads the PNG with zero bytes to exactly 1520 bytes. The dialog must show this as
            // 2KB, so 1520 / 1024 ≈ 1.48 is not cut down to 1KB.
            out.write(new byte[1520 - (int) file.length()]);
        }
        HiPictureShow show = start(folderIntent(0, "a.png"));
        click(show, R.id.view_info_button);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("a.png", text(info, R.id.InfoTextView_R1));
        // Dimensions are shown as width X height of the file, here 40X30.
        assertEquals("40X30", text(info, R.id.InfoTextView_R2));
        assertEquals("2KB", text(info, R.id.InfoTextView_R3));
        info.findViewById(R.id.InfoClo).performClick();
        assertFalse(info.isShowing());
    }

    @Test
    public void setsShownPictureAsWallpaper() throws Exception {
        picture("a.png", 40, 30, Color.RED);
        HiPictureShow show = start(folderIntent(0, "a.png"));
        // Caps Lock starts setting the wallpaper. A progress dialog carrying the wallpaper string
        // stays up until that work ends, so the test waits for it to close before reading the
        // wallpaper.
        press(show, KeyEvent.KEYCODE_CAPS_LOCK);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(show.getString(R.string.wallpaper), shadowOf(progress).getMessage().toString());
        waitFor(() -> !progress.isShowing());

        WallpaperManager wallpapers = WallpaperManager.getInstance(show);
        Bitmap wallpaper = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The system wallpaper must hold the same pixels as the bitmap on screen.
        assertTrue(wallpaper.sameAs(shown(show)));
    }
}
