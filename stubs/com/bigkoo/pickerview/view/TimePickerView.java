// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: option and time wheels
// (android.widget.NumberPicker) shown over the decor view, with the builder calls the app makes.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.PickerOptions;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/** Year / month / day / hour / minute / second wheels, those that setType switches on, within setRangDate. */
public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
        Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};
    private final OnTimeSelectListener listener;
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private final Calendar selected = Calendar.getInstance();

    public TimePickerView(Context context, PickerOptions options, OnTimeSelectListener listener) {
        super(context, options);
        this.listener = listener;
        if (options.date != null) selected.setTimeInMillis(options.date.getTimeInMillis());
        for (int i = 0; i < FIELDS.length; i++) {
            if (!options.type[i]) continue;
            NumberPicker picker = new NumberPicker(context);
            int field = FIELDS[i];
            picker.setOnValueChangedListener((p, o, n) -> {
                selected.set(field, field == Calendar.MONTH ? n - 1 : n);
                refresh();
            });
            pickers[i] = picker;
            wheels.addView(picker);
            addLabel(LABELS[i]);
        }
        refresh();
    }

    private void refresh() {
        if (options.startDate != null && selected.before(options.startDate)) selected.setTimeInMillis(options.startDate.getTimeInMillis());
        if (options.endDate != null && selected.after(options.endDate)) selected.setTimeInMillis(options.endDate.getTimeInMillis());
        for (int i = 0; i < FIELDS.length; i++) {
            if (pickers[i] == null) continue;
            // Shown months run 1 to 12 while Calendar counts 0 to 11, so the wheel values are
            // shifted by one, as the listener above undoes. Choosing a month shorter than the
            // selected day rolls the lenient Calendar into the next month, whereas the library's
            // day wheel shrinks to fit.
            int shift = FIELDS[i] == Calendar.MONTH ? 1 : 0;
            // Without a start or end date the year wheel spans the Calendar's whole year range,
            // not the library's default 1900 to 2100. Month and lower wheels always show their
            // full range, and a pick outside the range is only snapped back afterwards.
            pickers[i].setMinValue(FIELDS[i] == Calendar.YEAR && options.startDate != null
                ? options.startDate.get(Calendar.YEAR) : selected.getActualMinimum(FIELDS[i]) + shift);
            pickers[i].setMaxValue(FIELDS[i] == Calendar.YEAR && options.endDate != null
                ? options.endDate.get(Calendar.YEAR) : selected.getActualMaximum(FIELDS[i]) + shift);
            pickers[i].setValue(selected.get(FIELDS[i]) + shift);
        }
    }

    @Override
    protected void returnData(View confirm) {
        listener.onTimeSelect(selected.getTime(), confirm);
    }
}
