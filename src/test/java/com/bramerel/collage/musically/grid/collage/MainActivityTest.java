/*
 * Starts the editor with no data Uri and checks its first screen: the placeholder photo in the
 * view, and the three button labels.
 */
package com.bramerel.collage.musically.grid.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import halloween.makeup.photo.editor.grid.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsPhotoAndThreeButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView photoView = (ImageView) activity.findViewById(R.id.photo_view);
        // The same instance, not an equal bitmap, since edits draw into activity.photo and the
        // view must show them without being given a new bitmap.
        assertSame(activity.photo, ((BitmapDrawable) photoView.getDrawable()).getBitmap());
        // The placeholder is 320 pixels wide, which gives the sticker tests their cell size of 53.
        assertEquals(320, activity.photo.getWidth());
        assertEquals("Stickers", ((Button) activity.findViewById(R.id.button_stickers)).getText().toString());
        assertEquals("Tilt-shift", ((Button) activity.findViewById(R.id.button_tilt_shift)).getText().toString());
        assertEquals("Light", ((Button) activity.findViewById(R.id.button_light)).getText().toString());
    }
}
