/*
 * Checks the picture's on-screen transform after rotating and zooming, how the zoom level
 * indicator steps and resets on paging, and how the control bar and icons hide after idle time.
 * Transforms are read from the animation left on the main view, replayed to its end. Looper time
 * moved by the base class drives the hiding.
 */
package com.eltavan.HiPictureShow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import org.junit.Test;

public class ScreenTest extends ShowTestBase {

    /** The transform that the picture's animation leaves on screen. */
    static float[] finalTransform(HiPictureShow show) {
        // initialize gives a 40x30 view in a 40x30 parent, matching the test pictures, so scale
        // values are relative to that box. Running from time 0 to a time far past the end yields
        // the final state.
        Animation animation = show.findViewById(R.id.view_main_view).getAnimation();
        animation.initialize(40, 30, 40, 30);
        Transformation t = new Transformation();
        animation.getTransformation(0, t);
        animation.getTransformation(10000, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        // Keeps only the 2x2 linear part of the matrix; translation is ignored.
        return new float[] {values[Matrix.MSCALE_X], values[Matrix.MSKEW_X], values[Matrix.MSKEW_Y], values[Matrix.MSCALE_Y]};
    }

    @Test
    public void rotatesAndScalesSidewaysPicture() throws Exception {
        picture("a.png", 40, 30, Color.RED);
        HiPictureShow show = start(folderIntent(0, "a.png"));
        click(show, R.id.view_clockwise_button);
        // Clockwise gives a 90° turn scaled by 30 / 40 = 0.75, so the 40x30 picture turned
        // sideways fits the 30-high box. Counter-clockwise then brings back the identity.
        assertArrayEquals(new float[] {0, -0.75f, 0.75f, 0}, finalTransform(show), 1e-4f);
        click(show, R.id.view_cclockwise_button);
        assertArrayEquals(new float[] {1, 0, 0, 1}, finalTransform(show), 1e-4f);
    }

    static void clickTimes(HiPictureShow show, int id, int times) {
        for (int i = 0; i < times; i++)
            click(show, id);
    }

    @Test
    public void zoomStepsWithinBoundsAndResetsOnNextPicture() throws Exception {
        picture("a.png", 40, 30, Color.RED);
        picture("b.png", 40, 30, Color.GREEN);
        HiPictureShow show = start(folderIntent(0, "a.png", "b.png"));
        TextView level = (TextView) show.findViewById(R.id.text_ind1);
        String times = show.getString(R.string.multiple);

        // One zoom-in shows 1.3 followed by the multiple string. Seven give 3.7, eight zoom-outs
        // from there give 0.6, and two more zoom-ins reach a level at which the indicator is
        // hidden.
        click(show, R.id.view_zoomin_button);
        assertEquals(View.VISIBLE, level.getVisibility());
        assertEquals("1.3" + times, level.getText().toString());
        clickTimes(show, R.id.view_zoomin_button, 6);
        assertEquals("3.7" + times, level.getText().toString());
        clickTimes(show, R.id.view_zoomout_button, 8);
        assertEquals("0.6" + times, level.getText().toString());
        clickTimes(show, R.id.view_zoomin_button, 2);
        assertEquals(View.GONE, level.getVisibility());

        click(show, R.id.view_zoomin_button);
        click(show, R.id.view_clockwise_button);
        // Paging clears zoom and rotation: the indicator is gone, no animation is left on the main
        // view, and the next zoom starts again at 1.3.
        click(show, R.id.view_next_button);
        assertEquals(View.GONE, level.getVisibility());
        assertNull(show.findViewById(R.id.view_main_view).getAnimation());
        click(show, R.id.view_zoomin_button);
        assertEquals("1.3" + times, level.getText().toString());

        // A zoom after the decode's last check leaves no cancel behind for the next decode.
        show.findViewById(R.id.view_next_button).performClick();
        // The zoom is applied while the result of the paging decode is queued but not yet shown.
        // The click then settles, and a.png appears in red.
        waitForDecodeToPost(show);
        click(show, R.id.view_zoomin_button);
        assertEquals(Color.RED, shownColour(show));
        // Next must still load b.png; a leftover cancel would drop this decode and leave red on
        // screen.
        click(show, R.id.view_next_button);
        assertEquals(Color.GREEN, shownColour(show));
    }

    @Test
    public void controlBarAndIconsHideByThemselves() throws Exception {
        picture("a.png", 8, 8, Color.RED);
        HiPictureShow show = start(folderIntent(0, "a.png"));
        View bar = show.findViewById(R.id.RelativeLayout01);
        // The bar is still up after 5 s of idle and gone by 7 s. A tap on the picture brings it
        // back for another such period.
        idleSeconds(show, 5);
        assertEquals(View.VISIBLE, bar.getVisibility());
        idleSeconds(show, 2);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        click(show, R.id.view_main_view);
        assertEquals(View.VISIBLE, bar.getVisibility());
        idleSeconds(show, 7);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // THUMBL shows the bar and the icon_active icon, and THUMBR hides the icon again.
        press(show, KeyEvent.KEYCODE_BUTTON_THUMBL);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, show.findViewById(R.id.icon_active).getVisibility());
        press(show, KeyEvent.KEYCODE_BUTTON_THUMBR);
        assertEquals(View.GONE, show.findViewById(R.id.icon_active).getVisibility());

        // L1 shows the tap icon, which hides itself within 2 s.
        press(show, KeyEvent.KEYCODE_BUTTON_L1);
        View tap = show.findViewById(R.id.icon_tap);
        assertEquals(View.VISIBLE, tap.getVisibility());
        idleSeconds(show, 2);
        assertEquals(View.GONE, tap.getVisibility());
    }
}
