// Stand-in for NiceImageView (com.shehuan.niv), which no registry serves. The app uses it only as an ImageView
// (setImageResource / setImageDrawable / a Glide target), so it is a plain AppCompatImageView here.
package com.shehuan.niv;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The corner, border and circle attributes are ignored here, unlike in the library.
 */
public class NiceImageView extends AppCompatImageView {
    public NiceImageView(Context context) {
        super(context);
    }

    public NiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NiceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
