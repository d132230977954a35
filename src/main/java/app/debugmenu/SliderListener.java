/*
 * Turns slider moves into settings or brush-size updates, with kind choosing both the slider type
 * expected and what owner must be. Kind 0 reads the three thumb values of a RangeSlider, scales
 * them and writes them through a SettingsStateUpdater. Any other kind passes the single value to a
 * BrushSizeSlider. Both paths ignore changes that did not come from the user.
 */
package app.debugmenu;

import android.view.View;
import com.google.android.material.slider.RangeSlider;
import com.google.android.material.slider.Slider;
import com.quaranix.postit.feature.noteeditor.BrushSizeSlider;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import app.compose.SettingsStateUpdater;
import settingsstate.SettingsUpdates;

/**
 * Single listener class shared by two sliders; kind picks the behaviour and owner holds the
 * object it writes to, so the cast on owner must match the kind.
 */
public final class SliderListener implements Slider.OnChangeListener {
    public final int kind;
    public final Object owner;

    public SliderListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onValueChange(Slider slider, float sliderValue, boolean fromUser) {
        // The platform callback forwards to the View overload, where the casts for each kind are
        // made.
        onValueChange((View) slider, sliderValue, fromUser);
    }

    public final void onValueChange(View sliderWidget, float sliderValue, boolean fromUser) {
        switch (kind) {
            case 0:
                {
                    RangeSlider rangeSlider = (RangeSlider) sliderWidget;
                    SettingsStateUpdater updater = (SettingsStateUpdater) owner;
                    if (fromUser) {
                        List values = rangeSlider.getValues();
                        // The initial capacity is the list size, or 10 if the size is not known.
                        ArrayList scaledValues = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(values, 10));
                        // Slider positions are divided by ten before they are stored.
                        for (Float value : (ArrayList<Float>) values) {
                            scaledValues.add(Float.valueOf(value.floatValue() / 10.0F));
                        }
                        // Exactly three thumbs are read: a slider with fewer values throws
                        // IndexOutOfBoundsException here, and any extra ones are ignored. For
                        // example, positions 40, 80 and 120 become 4, 8 and 12.
                        float first = ((Number) scaledValues.get(0)).floatValue();
                        float second = ((Number) scaledValues.get(1)).floatValue();
                        float third = ((Number) scaledValues.get(2)).floatValue();
                        SettingsUpdates.applySliderValues(updater, new TextSizeDebugUpdater(first, second, third));
                    }
                    return;
                }
            default:
                {
                    Slider slider = (Slider) sliderWidget;
                    BrushSizeSlider brushSizeSlider = (BrushSizeSlider) owner;
                    if (fromUser) {
                        brushSizeSlider.applySliderValue(sliderValue);
                    }
                    return;
                }
        }
    }
}
