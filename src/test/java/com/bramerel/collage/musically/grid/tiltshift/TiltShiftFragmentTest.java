/*
 * Drives the tilt-shift fragment inside the editor on a checkerboard photo. OK in radial mode must
 * blur outside the focus and keep its centre sharp. A mode button must set its mode and be the
 * only one highlighted, a touch must move the focus, and Cancel must leave the photo unchanged. A
 * config given before the view opens must show its mode.
 */
package com.bramerel.collage.musically.grid.tiltshift;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.collage.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import halloween.makeup.photo.editor.grid.R;

@RunWith(RobolectricTestRunner.class)
public class TiltShiftFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    MainActivity activity;
    Bitmap photo;

    /** Starts the editor on a photo of 3-pixel black and white squares, which blurring changes everywhere. */
    @Before
    public void start() throws Exception {
        // 160x120 pixels; the one-eighth downscale used for the blur brings it to 20x15.
        Bitmap squares = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 120; y++)
            for (int x = 0; x < 160; x++)
                squares.setPixel(x, y, (x / 3 + y / 3) % 2 == 0 ? Color.BLACK : Color.WHITE);
        File file = folder.newFile("squares.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            squares.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The PNG's file Uri becomes the Intent's data, so loadPhoto reads it through the
        // ContentResolver.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        photo = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.photo_view)).getDrawable()).getBitmap();
        // PNG is lossless, so the loaded photo matches the drawn squares pixel for pixel.
        assertTrue(photo.sameAs(squares));
    }

    TiltShiftFragment fragment() {
        return (TiltShiftFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    TiltShiftFragment openTiltShift() {
        activity.findViewById(R.id.button_tilt_shift).performClick();
        shadowOf(getMainLooper()).idle();
        return fragment();
    }

    static boolean highlighted(TiltShiftFragment fragment, int index) {
        // A ColorDrawable background counts as highlighted.
        return fragment.modeButtons[index].getBackground() instanceof ColorDrawable;
    }

    @Test
    public void radialThenOkBlursOutsideTheFocus() {
        Bitmap before = photo.copy(Bitmap.Config.ARGB_8888, false);
        TiltShiftFragment fragment = openTiltShift();
        // Taken before OK: it holds the values that pixels outside the focus should end up with.
        Bitmap blurred = fragment.blurBitmap;
        fragment.getView().findViewById(R.id.tilt_button_radial).performClick();
        fragment.getView().findViewById(R.id.tilt_ok).performClick();
        shadowOf(getMainLooper()).idle();

        assertNull(fragment());
        // With the default centre and size, the sharp radius is 0.3 x min(160, 120) = 36 pixels
        // and the fade ends at 54. (80, 60) is the centre and stays sharp, while (3, 3), about 96
        // pixels away, and (150, 110), about 86 away, take the blurred pixel.
        assertEquals(before.getPixel(80, 60), photo.getPixel(80, 60));
        assertEquals(blurred.getPixel(3, 3), photo.getPixel(3, 3));
        assertEquals(blurred.getPixel(150, 110), photo.getPixel(150, 110));
        assertFalse(photo.sameAs(before));
    }

    @Test
    public void modeButtonSetsModeAndHighlightsItAloneAndTouchMovesFocus() {
        TiltShiftFragment fragment = openTiltShift();
        fragment.getView().findViewById(R.id.tilt_button_linear).performClick();
        // LINEAR's index is its ordinal, 2, so its button is modeButtons[2].
        assertEquals(TiltConfig.TiltMode.LINEAR, fragment.tiltView.controller.config.mode);
        assertFalse(highlighted(fragment, 0));
        assertFalse(highlighted(fragment, 1));
        assertTrue(highlighted(fragment, 2));
        // The highlight is the pressed footer colour.
        assertEquals(activity.getResources().getColor(R.color.lib_footer_button_color_pressed),
                ((ColorDrawable) fragment.modeButtons[2].getBackground()).getColor());

        TiltView view = fragment.tiltView;
        long now = SystemClock.uptimeMillis();
        // A touch down at a quarter of the width and three quarters of the height; the view
        // divides it by its own size to get centre 0.25, 0.75, with 0.01 of slack for rounding.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                view.getWidth() / 4f, view.getHeight() * 3 / 4f, 0));
        assertEquals(0.25f, view.controller.config.centerX, 0.01f);
        assertEquals(0.75f, view.controller.config.centerY, 0.01f);
    }

    @Test
    public void cancelLeavesThePhotoAsItWas() {
        Bitmap before = photo.copy(Bitmap.Config.ARGB_8888, false);
        TiltShiftFragment fragment = openTiltShift();
        fragment.getView().findViewById(R.id.tilt_cancel).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(fragment());
        // Cancel removes the fragment without drawing, so the photo is unchanged.
        assertTrue(photo.sameAs(before));
    }

    @Test
    public void givenConfigHighlightsItsModeWhenTheViewOpens() {
        TiltConfig config = new TiltConfig();
        config.mode = TiltConfig.TiltMode.LINEAR;
        TiltShiftFragment fragment = new TiltShiftFragment();
        // One bitmap serves as both sharp and blurred, since only the highlight is checked.
        fragment.setBitmaps(photo, photo);
        fragment.setConfig(config);
        // The config is set before the view exists; commitNow builds the view at once, so the
        // highlight can be read straight away.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();
        assertTrue(highlighted(fragment, 2));
        assertFalse(highlighted(fragment, 1));
    }
}
