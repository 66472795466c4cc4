/*
 * Checks the ways the show ends: the stop button, Back, being hidden, having no network at start
 * and losing it later. It also checks that the wallpaper helper activity creates the folder of its
 * temp file. Every test starts from the one 8x8 red picture written before it.
 */
package com.eltavan.HiPictureShow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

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

        // A fresh activity is needed because the first one is already finishing.
        show = start(folderIntent(0, "a.png"));
        show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(show.isFinishing());
    }

    @Test
    public void hidingFinishesAndEndsTheTimer() {
        // Built by hand instead of with start so that the controller stays at hand to pause, stop
        // and destroy the activity.
        ActivityController<HiPictureShow> controller = Robolectric.buildActivity(HiPictureShow.class,
                folderIntent(0, "a.png")).setup();
        HiPictureShow show = controller.get();
        settle(show);
        // Being stopped, not only destroyed, already puts the show into finishing.
        controller.pause().stop();
        assertTrue(show.isFinishing());
        controller.destroy();
        // After destroy, the private handler must hold no pending timer_runnable, so no tick fires
        // on a destroyed activity. Both fields are read by reflection.
        Handler timer = ReflectionHelpers.getField(show, "timer_handler");
        assertFalse(timer.hasCallbacks(ReflectionHelpers.getField(show, "timer_runnable")));
    }

    @Test
    public void closesWithoutNetwork() {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, the show opens a dialog titled network_not_ready during start,
        // and its positive button finishes the activity.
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
        // The show must be listening for connectivity broadcasts. This one arrives after the
        // network is gone and ends the show.
        show.getApplicationContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(show);
        assertTrue(show.isFinishing());
    }

    @Test
    public void setAsWallpaperMakesItsFolder() {
        // By the time setup has run the create-start-resume sequence, the parent of the
        // temp-wallpaper path must exist as a directory.
        SetAsWallpaper activity = Robolectric.buildActivity(SetAsWallpaper.class).setup().get();
        assertTrue(activity.getFileStreamPath("temp-wallpaper").getParentFile().isDirectory());
    }
}
