/*
 * Fragment that hosts a TiltView for choosing a tilt mode over an image. Before the view is
 * created, the host hands it the source and blurred bitmaps and an optional starting TiltConfig
 * through the setters, because onCreateView reads them. Mode buttons switch the view's controller
 * between NONE, RADIAL and LINEAR and highlight the chosen button. OK passes the controller's
 * config to the listener's onApply, and Cancel calls onCancel.
 */
package com.bramerel.collage.musically.grid.tiltshift;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import halloween.makeup.photo.editor.grid.R;

public class TiltShiftFragment extends Fragment {

    /**
     * onApply receives the controller's own config object, the same reference it holds, not a copy
     * made here.
     */
    public interface TiltListener {
        void onCancel();
        void onApply(TiltConfig config);
    }

    public Bitmap sourceBitmap;
    public Bitmap blurBitmap;
    TiltConfig config;
    TiltView tiltView;
    TiltListener listener;
    View.OnClickListener clickListener = new ButtonClickListener();
    /**
     * highlightMode indexes these slots with TiltMode.getIndex, and onCreateView fills them in
     * NONE, RADIAL, LINEAR order.
     */
    Button modeButtons[] = new Button[3];

    /**
     * One instance is shared by all five buttons and dispatches on view id. Mode buttons set the
     * controller mode first, then update the highlight, so the view and the buttons show the same
     * mode.
     */
    class ButtonClickListener implements View.OnClickListener {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tilt_button_none) {
                tiltView.controller.setMode(TiltConfig.TiltMode.NONE);
                highlightMode(TiltConfig.TiltMode.NONE);
            } else if (id == R.id.tilt_button_radial) {
                tiltView.controller.setMode(TiltConfig.TiltMode.RADIAL);
                highlightMode(TiltConfig.TiltMode.RADIAL);
            } else if (id == R.id.tilt_button_linear) {
                tiltView.controller.setMode(TiltConfig.TiltMode.LINEAR);
                highlightMode(TiltConfig.TiltMode.LINEAR);
            } else if (id == R.id.tilt_ok) {
                listener.onApply(tiltView.controller.config);
            } else if (id == R.id.tilt_cancel) {
                if (listener != null)
                    listener.onCancel();
            }
        }
    }

    private void highlightMode(TiltConfig.TiltMode mode) {
        // Reset all mode buttons, then highlight the selected one
        for (Button btn : modeButtons)
            btn.setBackgroundResource(R.drawable.selector_btn_tilt_mode);
        // All buttons are reset first, so only the selected one keeps the pressed colour. This
        // method needs modeButtons to be filled by onCreateView first, or the loop meets null
        // entries.
        modeButtons[mode.getIndex()].setBackgroundResource(R.color.lib_footer_button_color_pressed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tilt_art, container, false);

        // The display width and height go to the TiltView constructor together with the bitmaps
        // and config, which therefore must be set before this method runs.
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        // Connect up the view to the root viewgroup we inflated
        tiltView = new TiltView(getActivity(), sourceBitmap, blurBitmap, display.getWidth(), display.getHeight(), config);
        FrameLayout tiltViewContainer = (FrameLayout) rootView.findViewById(R.id.tilt_view_container);

        // Wrap-content size, centred in the container, so the view keeps its own measured size.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        tiltViewContainer.addView(tiltView, lp);

        Button noneButton = (Button) rootView.findViewById(R.id.tilt_button_none);
        noneButton.setOnClickListener(clickListener);

        Button radialButton = (Button) rootView.findViewById(R.id.tilt_button_radial);
        radialButton.setOnClickListener(clickListener);

        Button linearButton = (Button) rootView.findViewById(R.id.tilt_button_linear);
        linearButton.setOnClickListener(clickListener);

        modeButtons[0] = noneButton;
        modeButtons[1] = radialButton;
        modeButtons[2] = linearButton;

        // A config set through setConfig decides the initial highlight. Otherwise the controller's
        // config is used, and if neither exists no button is highlighted.
        if (config != null) {
            highlightMode(config.mode);
        } else if (tiltView != null && tiltView.controller != null && tiltView.controller.config != null) {
            highlightMode(tiltView.controller.config.mode);
        }

        rootView.findViewById(R.id.tilt_ok).setOnClickListener(clickListener);
        rootView.findViewById(R.id.tilt_cancel).setOnClickListener(clickListener);

        return rootView;
    }

    /**
     * Lets the host fire the same cancel callback as the Cancel button without going through the
     * view.
     */
    public void cancel() {
        if (listener != null)
            listener.onCancel();
    }

    /**
     * Only stores the references; they take effect the next time onCreateView builds a TiltView.
     */
    public void setBitmaps(Bitmap source, Bitmap blurred) {
        sourceBitmap = source;
        blurBitmap = blurred;
    }

    public void setConfig(TiltConfig tilt) {
        config = tilt;
    }

    public void setListener(TiltListener listener) {
        this.listener = listener;
    }
}
