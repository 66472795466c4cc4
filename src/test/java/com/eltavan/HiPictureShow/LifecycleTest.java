package com.eltavan.HiPictureShow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LifecycleTest extends ShowTestBase {

    @Before
    public void writePicture() throws Exception {
        picture("a.png", 8, 8, Color.RED);
    }

    @Test
    public void stopButtonAndBackQuit() {
        HiPictureShow show = start(folderIntent(0, "a.png"));
        click(show, R.id.view_stop_button);
        assertTrue(show.isFinishing());

        show = start(folderIntent(0, "a.png"));
        show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(show.isFinishing());
    }

    @Test
    public void closesWithoutNetwork() {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(null);
        HiPictureShow show = start(folderIntent(0, "a.png"));
        AlertDialog notReady = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(show.getString(R.string.network_not_ready), shadowOf(notReady).getTitle().toString());
        notReady.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(show);
        assertTrue(show.isFinishing());
    }

    @Test
    public void closesWhenNetworkIsLost() {
        HiPictureShow show = start(folderIntent(0, "a.png"));
        ConnectivityManager network = show.getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(null);
        show.getApplicationContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(show);
        assertTrue(show.isFinishing());
    }

    @Test
    public void setAsWallpaperMakesItsFolder() {
        SetAsWallpaper activity = Robolectric.buildActivity(SetAsWallpaper.class).setup().get();
        assertTrue(activity.getFileStreamPath("temp-wallpaper").getParentFile().isDirectory());
    }
}
