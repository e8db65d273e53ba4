/*
 * Checks the light presets. The Light button must change the shown photo, exactly 49 presets must
 * load with index 49 rejected, the bw preset must turn a pixel grey, and a curve from control
 * points must map levels as written.
 */
package com.bramerel.collage.musically.grid.hdrlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.collage.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

import halloween.makeup.photo.editor.grid.R;

@RunWith(RobolectricTestRunner.class)
public class LightHelperTest {

    Context ctx = RuntimeEnvironment.getApplication();

    /**
     * A 4x4 bitmap of one colour; reading (1, 1) samples it away from the edge.
     */
    static Bitmap pixel(int color) {
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        return bmp;
    }

    @Test
    public void lightButtonChangesThePhoto() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap photo = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.photo_view)).getDrawable()).getBitmap();
        // The photo is edited in place, so a copy is the only way to compare before and after.
        Bitmap before = photo.copy(Bitmap.Config.ARGB_8888, false);
        activity.findViewById(R.id.button_light).performClick();
        assertFalse(photo.sameAs(before));
    }

    @Test
    public void loadsAll49PresetsAndRejectsIndex49() {
        LightHelper helper = new LightHelper(ctx);
        // 49 matches MainActivity.LIGHT_PRESET_COUNT, the point where its preset index wraps.
        assertEquals(49, LightHelper.loadPresets(ctx).size());
        try {
            helper.applyPresetAt(pixel(Color.RED), 49);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void bwPresetMakesAColouredPixelGrey() {
        Bitmap bmp = pixel(Color.rgb(200, 60, 30));
        LightHelper.applyPreset(bmp, LightPreset.fromRaw(ctx, R.raw.bw));
        int c = bmp.getPixel(1, 1);
        assertEquals(Color.red(c), Color.green(c));
        assertEquals(Color.green(c), Color.blue(c));
    }

    @Test
    public void redCurveRaisesRedOnly() {
        Properties p = new Properties();
        // Only the red curve is given; green, blue and luminance fall back to identity, so 128
        // stays 128 in those channels.
        p.setProperty("red", "0,0 128,180 255,255");
        Bitmap bmp = pixel(Color.rgb(128, 128, 128));
        LightHelper.applyPreset(bmp, new LightPreset(p));
        int c = bmp.getPixel(1, 1);
        // 128 is a control point, so red lands on 180 exactly.
        assertEquals(180, Color.red(c));
        assertEquals(128, Color.green(c));
        assertEquals(128, Color.blue(c));
    }

    @Test
    public void fillCurveGivesIdentityAndPassesThroughControlPoints() {
        int[] values = new int[256];
        LightHelper.fillCurve(new ControlPoint[] { new ControlPoint(0, 0), new ControlPoint(255, 255) }, values);
        for (int i = 0; i < 256; i++)
            assertEquals(i, values[i]);
        LightHelper.fillCurve(new ControlPoint[] { new ControlPoint(0, 0), new ControlPoint(100, 160),
                new ControlPoint(255, 255) }, values);
        assertEquals(160, values[100]);
        // Between level 0 and the raised point the curve lies above the identity but below 160:
        // values[50] is over 50 and under 160.
        assertTrue(values[50] > 50 && values[50] < 160);
    }
}
