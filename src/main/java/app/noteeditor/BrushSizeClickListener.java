/*
 * Click handler that moves a BrushSizeSlider to one end of its range: mode 0 sets 0 and any other
 * mode sets 1.
 */
package app.noteeditor;

import android.view.View;

import com.google.android.material.slider.Slider;
import com.quaranix.postit.feature.noteeditor.BrushSizeSlider;

public final class BrushSizeClickListener implements View.OnClickListener {
    public final int mode;
    public final BrushSizeSlider slider;

    public BrushSizeClickListener(BrushSizeSlider brushSizeSlider, int mode) {
        this.mode = mode;
        this.slider = brushSizeSlider;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ((Slider) this.slider.binding.primaryView).setValue(0.0f);
                // The same value is also passed to applySliderValue, so both the Slider widget and
                // the BrushSizeSlider receive it.
                this.slider.applySliderValue(0.0f);
                return;
            default:
                ((Slider) this.slider.binding.primaryView).setValue(1.0f);
                this.slider.applySliderValue(1.0f);
                return;
        }
    }
}
