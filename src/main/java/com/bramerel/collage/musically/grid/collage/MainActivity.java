/*
 * Shows one photo and edits it in place from three buttons: Light applies the next built-in
 * preset, Stickers opens a gallery whose picks are drawn in a grid from the top-left, and
 * Tilt-shift opens a fragment with the photo and a blurred copy. The fragments call back through
 * the listener methods here. Those draw into the shared photo bitmap, invalidate its ImageView and
 * remove the fragment from fragment_container.
 */
package com.bramerel.collage.musically.grid.collage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.hdrlight.LightHelper;
import com.bramerel.collage.musically.grid.stickerlibrary.Sticker;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerGalleryFragment;
import com.bramerel.collage.musically.grid.tiltshift.TiltConfig;
import com.bramerel.collage.musically.grid.tiltshift.TiltShiftFragment;
import com.bramerel.collage.musically.grid.tiltshift.TiltView;

import java.io.IOException;
import java.io.InputStream;

import halloween.makeup.photo.editor.grid.R;

/**
 * The photo editor screen: the photo at the Intent's data Uri (or a bundled one), edited by the
 * sticker gallery, the tilt-shift fragment and the light presets.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener,
        StickerGalleryFragment.StickerSelectionListener, TiltShiftFragment.TiltListener {

    /** As many presets as LightHelper.loadPresets adds. */
    static final int LIGHT_PRESET_COUNT = 49;
    /** Stickers a row when they are placed on the photo. */
    static final int STICKERS_PER_ROW = 6;

    /**
     * The one bitmap all edits draw into; the ImageView shows this same instance, so each edit
     * needs only an invalidate.
     */
    Bitmap photo;
    ImageView photoView;
    LightHelper lightHelper;
    /**
     * Index of the preset the next Light tap applies, kept in 0..48.
     */
    int nextPreset = 0;
    /**
     * Stickers drawn over every gallery opening so far; it is also the grid slot of the next one.
     */
    int placedStickers = 0;
    StickerGalleryFragment stickerGallery;
    TiltShiftFragment tiltShift;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Copied to a mutable ARGB_8888 bitmap because a Canvas needs a mutable bitmap, and the
        // light presets draw into it directly.
        photo = loadPhoto(getIntent().getData()).copy(Bitmap.Config.ARGB_8888, true);
        photoView = (ImageView) findViewById(R.id.photo_view);
        photoView.setImageBitmap(photo);
        lightHelper = new LightHelper(this);
        findViewById(R.id.button_stickers).setOnClickListener(this);
        findViewById(R.id.button_tilt_shift).setOnClickListener(this);
        findViewById(R.id.button_light).setOnClickListener(this);
    }

    Bitmap loadPhoto(Uri uri) {
        // A plain launch with no data Uri gets the bundled placeholder; a read failure is rethrown
        // with the Uri in its message.
        if (uri == null)
            return BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_photo);
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read the photo at " + uri, e);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_stickers) {
            stickerGallery = new StickerGalleryFragment();
            stickerGallery.setListener(this);
            // The gallery starts its count from the placed stickers: with two placed and one
            // picked, its header reads 3 of 12.
            stickerGallery.setSelectedCount(placedStickers);
            open(stickerGallery);
        } else if (id == R.id.button_tilt_shift) {
            int w = photo.getWidth();
            int h = photo.getHeight();
            // Shrinking each side to one eighth and scaling back up with filtering gives a cheap
            // blurred copy at full size, e.g. 160x120 to 20x15 and back; max(1, ...) stops a side
            // under 8 pixels from becoming 0.
            Bitmap small = Bitmap.createScaledBitmap(photo, Math.max(1, w / 8), Math.max(1, h / 8), true);
            tiltShift = new TiltShiftFragment();
            tiltShift.setBitmaps(photo, Bitmap.createScaledBitmap(small, w, h, true));
            tiltShift.setListener(this);
            open(tiltShift);
        } else if (id == R.id.button_light) {
            lightHelper.applyPresetAt(photo, nextPreset);
            // Wrapping at 49 keeps the index valid, since index 49 is rejected: after preset 48
            // the next tap applies preset 0.
            nextPreset = (nextPreset + 1) % LIGHT_PRESET_COUNT;
            photoView.invalidate();
        }
    }

    void open(Fragment fragment) {
        // replace drops any fragment already in the container; commit runs later on the main
        // looper, not at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    void close(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    @Override
    public void onStickersChosen(Sticker[] stickers) {
        Canvas canvas = new Canvas(photo);
        // Square cells one sixth of the photo's width, filled row by row after the stickers
        // already placed: at width 320 the size is 53, and the eighth sticker (placedStickers 7)
        // lands at x 53, y 53.
        int size = photo.getWidth() / STICKERS_PER_ROW;
        for (Sticker sticker : stickers) {
            int x = placedStickers % STICKERS_PER_ROW * size;
            int y = placedStickers / STICKERS_PER_ROW * size;
            Drawable d = getResources().getDrawable(sticker.resId);
            d.setBounds(x, y, x + size, y + size);
            d.draw(canvas);
            placedStickers++;
        }
        photoView.invalidate();
        close(stickerGallery);
    }

    @Override
    public void onSelectionReset() {
        // Re-seeds the gallery's count with the placed stickers alone, so once its picks are
        // cleared the header falls back to that number.
        stickerGallery.setSelectedCount(placedStickers);
    }

    @Override
    public void onApply(TiltConfig config) {
        // drawTilt paints the blurred copy over the photo before the sharp layer, so the sharp
        // pixels must come from this copy and not from the photo being overwritten.
        Bitmap source = photo.copy(Bitmap.Config.ARGB_8888, false);
        TiltView.drawTilt(new Canvas(photo), source, tiltShift.blurBitmap, config, photo.getWidth(), photo.getHeight());
        photoView.invalidate();
        close(tiltShift);
    }

    @Override
    public void onCancel() {
        close(tiltShift);
    }
}
