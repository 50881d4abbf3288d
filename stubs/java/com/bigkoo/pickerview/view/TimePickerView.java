// Stand-in for Android-PickerView 4.x TimePickerView: one wheel per field the builder's type asks for.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    /**
     * The day wheel always runs from 1 to 31 here, while the library limits it to the length of
     * the chosen month.
     */
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0}, MAX = {2100, 12, 31, 23, 59, 59};
    private final NumberPicker[] pickers = new NumberPicker[6];
    private final OnTimeSelectListener listener;
    private Calendar date;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, boolean cyclic,
                          String cancel, String submit, String title, boolean outSideCancelable) {
        super(context, cancel, submit, title, outSideCancelable, cyclic);
        this.listener = listener;
        for (int i = 0; i < 6; i++) if (type[i]) pickers[i] = addWheel(MIN[i], MAX[i]);
        setDate(Calendar.getInstance());
    }

    public void setDate(Calendar date) {
        this.date = (Calendar) date.clone();
        for (int i = 0; i < 6; i++) if (pickers[i] != null) pickers[i].setValue(date.get(FIELDS[i]) + (i == 1 ? 1 : 0));
    }

    @Override
    void onSubmit(View v) {
        Calendar c = (Calendar) date.clone();
        for (int i = 0; i < 6; i++) if (pickers[i] != null) c.set(FIELDS[i], pickers[i].getValue() - (i == 1 ? 1 : 0));
        listener.onTimeSelect(c.getTime(), v);
    }
}
