// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: option and time wheels
// (android.widget.NumberPicker) shown over the decor view, with the builder calls the app makes.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final PickerOptions options = new PickerOptions();

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * These three flags return the builder without storing anything, unlike the library, where
     * they change how the wheels draw and behave.
     */
    public OptionsPickerBuilder isAlphaGradient(boolean b) { return this; }
    public OptionsPickerBuilder isCenterLabel(boolean b) { return this; }
    public OptionsPickerBuilder isRestoreItem(boolean b) { return this; }
    public OptionsPickerBuilder setBgColor(int color) { options.bgColorWheel = color; return this; }
    public OptionsPickerBuilder setCancelColor(int color) { options.textColorCancel = color; return this; }
    public OptionsPickerBuilder setCancelText(String text) { options.textContentCancel = text; return this; }
    /**
     * Content text size, divider colour, visible item count and line spacing are all dropped here;
     * the library applies them to the wheels.
     */
    public OptionsPickerBuilder setContentTextSize(int size) { return this; }
    public OptionsPickerBuilder setCyclic(boolean c1, boolean c2, boolean c3) { options.cyclic1 = c1; options.cyclic2 = c2; options.cyclic3 = c3; return this; }
    public OptionsPickerBuilder setDecorView(ViewGroup decorView) { options.decorView = decorView; return this; }
    public OptionsPickerBuilder setDividerColor(int color) { return this; }
    public OptionsPickerBuilder setItemVisibleCount(int count) { return this; }
    public OptionsPickerBuilder setLabels(String l1, String l2, String l3) { options.label1 = l1; options.label2 = l2; options.label3 = l3; return this; }
    public OptionsPickerBuilder setLineSpacingMultiplier(float m) { return this; }
    public OptionsPickerBuilder setOutSideCancelable(boolean b) { options.cancelable = b; return this; }
    public OptionsPickerBuilder setSelectOptions(int o1, int o2, int o3) { options.option1 = o1; options.option2 = o2; options.option3 = o3; return this; }
    public OptionsPickerBuilder setSubCalSize(int size) { options.textSizeSubmitCancel = size; return this; }
    public OptionsPickerBuilder setSubmitColor(int color) { options.textColorConfirm = color; return this; }
    public OptionsPickerBuilder setSubmitText(String text) { options.textContentConfirm = text; return this; }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(context, options, listener);
    }
}
