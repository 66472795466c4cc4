package com.eltavan.HiPictureShow;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;

import org.junit.Test;

public class LoadingTest extends ShowTestBase {

    @Test
    public void showsPictureFromFolder() throws Exception {
        picture("a.png", 20, 10, Color.RED);
        File b = picture("b.png", 30, 40, Color.BLUE);
        HiPictureShow show = start(folderIntent(1, "a.png", "b.png"));

        Bitmap bitmap = shown(show);
        assertEquals(30, bitmap.getWidth());
        assertEquals(Color.BLUE, bitmap.getPixel(0, 0));
        assertEquals(30, show.cur_pic_width);
        assertEquals(40, show.cur_pic_height);
        assertEquals(b.length(), show.cur_pic_size);
    }

    @Test
    public void subsamplesTallPictures() throws Exception {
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
}
