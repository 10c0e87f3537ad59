// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: option and time wheels
// (android.widget.NumberPicker) shown over the decor view, with the builder calls the app makes.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.PickerOptions;
import com.bigkoo.pickerview.listener.OnDismissListener;

/** A bottom panel with cancel / confirm buttons above a row of wheels, added to the decor view. */
public abstract class BasePickerView {
    protected final Context context;
    protected final PickerOptions options;
    protected final LinearLayout wheels;
    private final FrameLayout root;
    private OnDismissListener onDismissListener;

    protected BasePickerView(Context context, PickerOptions options) {
        this.context = context;
        this.options = options;
        root = new FrameLayout(context);
        root.setBackgroundColor(0x60000000);
        root.setOnClickListener(v -> {
            if (options.cancelable) dismiss();
        });
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(options.bgColorWheel);
        panel.setClickable(true);
        LinearLayout bar = new LinearLayout(context);
        bar.addView(button(options.textContentCancel, options.textColorCancel, v -> dismiss()),
            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(button(options.textContentConfirm, options.textColorConfirm, v -> {
            returnData(v);
            dismiss();
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        panel.addView(bar);
        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        panel.addView(wheels);
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private Button button(String text, int color, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.textSizeSubmitCancel);
        button.setOnClickListener(listener);
        return button;
    }

    protected void addLabel(String label) {
        if (label == null || label.isEmpty()) return;
        TextView text = new TextView(context);
        text.setText(label);
        wheels.addView(text);
    }

    /** Hands the selection to the listener. */
    protected abstract void returnData(View confirm);

    /**
     * Adds the panel at once with no enter animation, where the library slides it up from the
     * bottom.
     */
    public void show() {
        if (!isShowing()) options.decorView.addView(root);
    }

    public boolean isShowing() {
        return root.getParent() != null;
    }

    /**
     * Removes the panel and calls the dismiss listener immediately; the library first plays an
     * exit animation and removes the view after it ends.
     */
    public void dismiss() {
        if (!isShowing()) return;
        options.decorView.removeView(root);
        if (onDismissListener != null) onDismissListener.onDismiss(this);
    }

    public BasePickerView setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }
}
