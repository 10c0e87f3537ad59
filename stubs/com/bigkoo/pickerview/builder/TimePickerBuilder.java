// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: option and time wheels
// (android.widget.NumberPicker) shown over the decor view, with the builder calls the app makes.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    private final Context context;
    private final OnTimeSelectListener listener;
    private final PickerOptions options = new PickerOptions();

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The label flag is ignored here, unlike the library, which uses it to place unit labels.
     */
    public TimePickerBuilder isCenterLabel(boolean b) { return this; }
    public TimePickerBuilder setBgColor(int color) { options.bgColorWheel = color; return this; }
    public TimePickerBuilder setCancelColor(int color) { options.textColorCancel = color; return this; }
    public TimePickerBuilder setCancelText(String text) { options.textContentCancel = text; return this; }
    /**
     * Text size, divider colour, visible item count and line spacing are dropped by this stub; the
     * library applies them to the wheels.
     */
    public TimePickerBuilder setContentTextSize(int size) { return this; }
    public TimePickerBuilder setDate(Calendar date) { options.date = date; return this; }
    public TimePickerBuilder setDecorView(ViewGroup decorView) { options.decorView = decorView; return this; }
    public TimePickerBuilder setDividerColor(int color) { return this; }
    public TimePickerBuilder setItemVisibleCount(int count) { return this; }
    public TimePickerBuilder setLineSpacingMultiplier(float m) { return this; }
    public TimePickerBuilder setOutSideCancelable(boolean b) { options.cancelable = b; return this; }
    public TimePickerBuilder setRangDate(Calendar start, Calendar end) { options.startDate = start; options.endDate = end; return this; }
    public TimePickerBuilder setSubCalSize(int size) { options.textSizeSubmitCancel = size; return this; }
    public TimePickerBuilder setSubmitColor(int color) { options.textColorConfirm = color; return this; }
    public TimePickerBuilder setSubmitText(String text) { options.textContentConfirm = text; return this; }
    public TimePickerBuilder setType(boolean[] type) { options.type = type; return this; }

    public TimePickerView build() {
        return new TimePickerView(context, options, listener);
    }
}
