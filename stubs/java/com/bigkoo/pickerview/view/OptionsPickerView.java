// Stand-in for Android-PickerView 4.x OptionsPickerView: a single wheel of options.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final String label;
    private NumberPicker wheel;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String label, boolean cyclic,
                             String cancel, String submit, String title, boolean outSideCancelable) {
        super(context, cancel, submit, title, outSideCancelable, cyclic);
        this.listener = listener;
        this.label = label == null ? "" : label;
    }

    public void setPicker(List<T> items) {
        String[] shown = new String[items.size()];
        // The label is appended to each item's text here, while the library draws it beside the
        // wheel.
        for (int i = 0; i < shown.length; i++) shown[i] = items.get(i) + label;
        wheels.removeAllViews();
        wheel = addWheel(0, 0);
        wheel.setDisplayedValues(shown);
        wheel.setMaxValue(shown.length - 1);
    }

    @Override
    void onSubmit(View v) {
        listener.onOptionsSelect(wheel.getValue(), 0, 0, v);
    }
}
