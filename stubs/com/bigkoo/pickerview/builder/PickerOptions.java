// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: option and time wheels
// (android.widget.NumberPicker) shown over the decor view, with the builder calls the app makes.
package com.bigkoo.pickerview.builder;

import android.graphics.Color;
import android.view.ViewGroup;

import java.util.Calendar;

/** What the builders collect for the picker views. */
public class PickerOptions {
    public String textContentCancel = "取消";
    public String textContentConfirm = "确定";
    public int textColorCancel = Color.GRAY;
    public int textColorConfirm = Color.BLUE;
    public int bgColorWheel = Color.WHITE;
    public int textSizeSubmitCancel = 17;
    public boolean cancelable = true;
    public boolean cyclic1, cyclic2, cyclic3;
    public int option1, option2, option3;
    public String label1 = "", label2 = "", label3 = "";
    public ViewGroup decorView;
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date, startDate, endDate;
}
