// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: option and time wheels
// (android.widget.NumberPicker) shown over the decor view, with the builder calls the app makes.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.Collections;
import java.util.List;

/** One to three linked option wheels: the second lists the items of the first's choice, the third of the second's. */
public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final NumberPicker wheel1, wheel2, wheel3;
    private List<T> items1 = Collections.emptyList();
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    public OptionsPickerView(Context context, PickerOptions options, OnOptionsSelectListener listener) {
        super(context, options);
        this.listener = listener;
        wheel1 = wheel(options.cyclic1, options.label1);
        wheel2 = wheel(options.cyclic2, options.label2);
        wheel3 = wheel(options.cyclic3, options.label3);
        // Each change of the first wheel puts the second and third back on their first item, and
        // each change of the second does the same to the third; the library by default keeps their
        // current index, cut to the new list's length.
        wheel1.setOnValueChangedListener((p, o, n) -> refresh(n, 0, 0));
        wheel2.setOnValueChangedListener((p, o, n) -> refresh(wheel1.getValue(), n, 0));
    }

    private NumberPicker wheel(boolean cyclic, String label) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setWrapSelectorWheel(cyclic);
        wheels.addView(wheel);
        addLabel(label);
        return wheel;
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        fill(wheel1, items1, options.option1);
        refresh(wheel1.getValue(), options.option2, options.option3);
    }

    private void refresh(int o1, int o2, int o3) {
        fill(wheel2, items2 == null ? null : items2.get(o1), o2);
        fill(wheel3, items3 == null ? null : items3.get(o1).get(wheel2.getValue()), o3);
    }

    private static <E> void fill(NumberPicker wheel, List<E> items, int selected) {
        wheel.setVisibility(items == null ? View.GONE : View.VISIBLE);
        if (items == null || items.isEmpty()) return;
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) names[i] = String.valueOf(items.get(i));
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(Math.min(selected, names.length - 1));
    }

    @Override
    protected void returnData(View confirm) {
        listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), wheel3.getValue(), confirm);
    }
}
