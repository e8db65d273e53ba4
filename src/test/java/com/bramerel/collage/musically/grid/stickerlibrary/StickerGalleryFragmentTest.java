/*
 * Drives the sticker gallery inside the editor: opening it, picking and unpicking cells, switching
 * groups from the nav drawer, the pick limit and its alert, the header count, and OK drawing the
 * picks onto the photo. Each test starts a fresh editor on the placeholder photo. Fragment
 * transactions commit asynchronously, so the helpers idle the main looper before reading fragments
 * or pixels.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.collage.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import halloween.makeup.photo.editor.grid.R;

@RunWith(RobolectricTestRunner.class)
public class StickerGalleryFragmentTest {

    MainActivity activity;
    Bitmap photo;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The view's bitmap is the activity's photo itself, so it reflects every sticker drawn
        // later.
        photo = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.photo_view)).getDrawable()).getBitmap();
    }

    /** Taps Stickers and waits until the gallery's drawer has opened, as frames would let it. */
    StickerGalleryFragment openGallery() {
        activity.findViewById(R.id.button_stickers).performClick();
        // Runs the pending commit so the gallery is in fragment_container.
        shadowOf(getMainLooper()).idle();
        StickerGalleryFragment gallery = (StickerGalleryFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // About one second of 16 ms frames; computeScroll is called by hand each frame to step the
        // drawer's opening animation, which would otherwise not advance.
        for (int i = 0; i < 60; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            if (gallery.drawerLayout != null)
                gallery.drawerLayout.computeScroll();
        }
        return gallery;
    }

    static View tap(StickerGalleryFragment gallery, int position) {
        // getChildAt counts visible children, so it matches the adapter position only while the
        // grid shows its first cell at the top.
        View cell = gallery.gridView.getChildAt(position);
        // The position is passed as the id, the same id StickerAdapter.getItemId returns.
        gallery.gridView.performItemClick(cell, position, position);
        return cell;
    }

    static String header(StickerGalleryFragment gallery) {
        return gallery.headerText.getText().toString();
    }

    @Test
    public void twoChosenStickersGoOnThePhoto() {
        StickerGalleryFragment gallery = openGallery();
        Bitmap before = photo.copy(Bitmap.Config.ARGB_8888, false);
        tap(gallery, 0);
        tap(gallery, 1);
        gallery.getView().findViewById(R.id.sticker_gallery_ok).performClick();
        shadowOf(getMainLooper()).idle();

        // OK hands the picks to MainActivity.onStickersChosen, which draws them and removes the
        // gallery.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        // Slots are width/6 = 53 on the 320-wide placeholder: the centres of slot 0 (26, 26) and
        // slot 1 (79, 26) change, and slot 2 (132, 26) stays as it was.
        int size = photo.getWidth() / 6;
        // Group 2 (clown mask) sticker 1 is a circle: its centre now shows in the first slot
        assertFalse(photo.getPixel(size / 2, size / 2) == before.getPixel(size / 2, size / 2));
        assertFalse(photo.getPixel(size + size / 2, size / 2) == before.getPixel(size + size / 2, size / 2));
        assertEquals(before.getPixel(2 * size + size / 2, size / 2), photo.getPixel(2 * size + size / 2, size / 2));
    }

    @Test
    public void navRowShowsItsGroup() {
        StickerGalleryFragment gallery = openGallery();
        // The row above the shown group (position 3) holds group 1
        gallery.navDrawerList.performItemClick(null, 2, 0);
        assertSame(gallery.stickerGroups[1], gallery.stickerAdapter.stickers);
        // Row 22 gives group 21, the same offset of one as row 2.
        gallery.navDrawerList.performItemClick(null, 22, 0);
        assertSame(gallery.stickerGroups[21], gallery.stickerAdapter.stickers);
    }

    @Test
    public void secondTapDeselectsAndHidesTheOverlay() {
        StickerGalleryFragment gallery = openGallery();
        View cell = tap(gallery, 0);
        View overlay = cell.findViewById(R.id.image_view_item_selected);
        // The overlay shows once the sticker's selectionCount goes above 0.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        tap(gallery, 0);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        // A second tap on the same sticker removes it from the picks and sets its count back to 0.
        assertTrue(gallery.selectedStickers.isEmpty());
        assertEquals(0, gallery.stickerAdapter.stickers[0].selectionCount);
    }

    @Test
    public void pickPastTheLimitShowsAlertAndIsNotAdded() {
        StickerGalleryFragment gallery = openGallery();
        // Counts 11 as already placed: the first pick reaches 12 with no alert, while the second
        // would make 13 and brings up an AlertDialog instead of being added.
        gallery.setSelectedCount(11);
        tap(gallery, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tap(gallery, 1);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, gallery.selectedStickers.size());
        assertEquals(0, gallery.stickerAdapter.stickers[1].selectionCount);
    }

    @Test
    public void headerCountsPlacedAndPickedAndMenuClearsPicks() {
        StickerGalleryFragment gallery = openGallery();
        tap(gallery, 0);
        tap(gallery, 1);
        gallery.getView().findViewById(R.id.sticker_gallery_ok).performClick();
        shadowOf(getMainLooper()).idle();

        gallery = openGallery();
        // 3 is Gravity.LEFT; the drawer has opened by itself when the gallery is shown.
        assertTrue(gallery.drawerLayout.isDrawerOpen(3));
        tap(gallery, 0);
        // The two stickers placed by the first OK, plus one picked.
        assertTrue(header(gallery), header(gallery).startsWith("3 of 12"));
        gallery.getView().findViewById(R.id.imb_fragment_sticker_menu).performClick();
        assertTrue(gallery.selectedStickers.isEmpty());
        assertEquals(0, gallery.stickerAdapter.stickers[0].selectionCount);
        // The menu button clears the picks, so only the two placed stickers are counted.
        assertTrue(header(gallery), header(gallery).startsWith("2 of 12"));
    }

    @Test
    public void okWithoutListenerRemovesTheGallery() {
        StickerGalleryFragment gallery = new StickerGalleryFragment();
        // Added directly with no listener; commitNow creates its view at once.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, gallery).commitNow();
        gallery.getView().findViewById(R.id.sticker_gallery_ok).performClick();
        shadowOf(getMainLooper()).idle();
        // OK still removes the fragment when no listener is set.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }
}
