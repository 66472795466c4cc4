/*
 * Pages through a three-picture folder with buttons and keys, reloads a changed file, and times
 * the slideshow in both orders using the main looper's clock. The pictures are solid red, green
 * and blue, so each position is read back as the colour on screen.
 */
package com.eltavan.HiPictureShow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PagingTest extends ShowTestBase {

    @Before
    public void writePictures() throws Exception {
        picture("a.png", 8, 8, Color.RED);
        picture("b.png", 8, 8, Color.GREEN);
        picture("c.png", 8, 8, Color.BLUE);
    }

    /**
     * Reads which drawable resource the play button's background was made from, which tells play
     * from pause.
     */
    static int playBackground(HiPictureShow show) {
        return shadowOf(show.findViewById(R.id.view_play_button).getBackground()).getCreatedFromResId();
    }

    @Test
    public void pagesAndWrapsRound() throws Exception {
        HiPictureShow show = start(folderIntent(0, "a.png", "b.png", "c.png"));
        assertEquals(Color.RED, shownColour(show));

        // Previous from the first picture wraps to the last. performClick without settle leaves
        // the decode running, so the wait dialog is still up, and it closes once the result is
        // shown.
        show.findViewById(R.id.view_pre_button).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        settle(show);
        assertFalse(wait.isShowing());
        assertEquals(Color.BLUE, shownColour(show));
        click(show, R.id.view_next_button);
        assertEquals(Color.RED, shownColour(show));

        // BUTTON_Z moves forward and shows the right-hand icon. BUTTON_Y moves back from green to
        // red, then wraps to blue, which shows the left icon and removes the right one.
        press(show, KeyEvent.KEYCODE_BUTTON_Z);
        assertEquals(Color.GREEN, shownColour(show));
        assertEquals(View.VISIBLE, show.findViewById(R.id.icon_right).getVisibility());
        press(show, KeyEvent.KEYCODE_BUTTON_Y);
        press(show, KeyEvent.KEYCODE_BUTTON_Y);
        assertEquals(Color.BLUE, shownColour(show));
        assertEquals(View.VISIBLE, show.findViewById(R.id.icon_left).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.icon_right).getVisibility());
    }

    @Test
    public void reloadShowsCurrentFileAgain() throws Exception {
        HiPictureShow show = start(folderIntent(0, "a.png", "b.png"));
        // Overwrites a.png after it is on screen, so the yellow result proves that R decodes the
        // current file again.
        picture("a.png", 8, 8, Color.YELLOW);
        press(show, KeyEvent.KEYCODE_R);
        assertEquals(Color.YELLOW, shownColour(show));
    }

    @Test
    public void slideshowAdvancesAfterDurationInChosenOrder() throws Exception {
        HiPictureShow show = start(folderIntent(0, "a.png", "b.png", "c.png"));
        click(show, R.id.view_play_button);
        assertEquals(R.drawable.button_pause, playBackground(show));
        // At the 5 s step of Normal speed, 4 s is too soon, and the fifth second advances red to
        // green.
        idleSeconds(show, 4);
        assertEquals(Color.RED, shownColour(show));
        idleSeconds(show, 1);
        assertEquals(Color.GREEN, shownColour(show));

        // Paging by hand turns the button back to play, so 6 s of idle then changes nothing.
        click(show, R.id.view_next_button);
        assertEquals(R.drawable.button_play, playBackground(show));
        idleSeconds(show, 6);
        assertEquals("paging by hand stops playing", Color.BLUE, shownColour(show));

        // Fast (2 s) in reverse order, chosen in the settings dialog.
        press(show, KeyEvent.KEYCODE_SCROLL_LOCK);
        Dialog settings = ShadowDialog.getLatestDialog();
        // Right on the speed row picks Fast, Down moves to the order row, and Right there picks
        // reverse.
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT})
            settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        settings.findViewById(R.id.clo).performClick();
        // Space restarts play. From blue, reverse order reaches green after 2 s and red after 2
        // more.
        press(show, KeyEvent.KEYCODE_SPACE);
        idleSeconds(show, 2);
        assertEquals(Color.GREEN, shownColour(show));
        idleSeconds(show, 2);
        assertEquals(Color.RED, shownColour(show));
    }
}
