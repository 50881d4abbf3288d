// Stand-in for Android-PickerView 4.x BasePickerView: a dialog with cancel, title and submit over NumberPicker wheels.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

public abstract class BasePickerView {
    private final Dialog dialog;
    final LinearLayout wheels;
    private final boolean cyclic;

    BasePickerView(Context context, String cancel, String submit, String title, boolean outSideCancelable, boolean cyclic) {
        this.cyclic = cyclic;
        // The library draws its own wheel views and uses a dialog only when isDialog is set. This
        // stub always uses a Dialog.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context), bar = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        Button cancelBtn = new Button(context), submitBtn = new Button(context);
        TextView titleView = new TextView(context);
        cancelBtn.setText(cancel == null ? "Cancel" : cancel);
        submitBtn.setText(submit == null ? "OK" : submit);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        bar.addView(cancelBtn);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(submitBtn);
        root.addView(bar);
        root.addView(wheels);
        cancelBtn.setOnClickListener(v -> dialog.dismiss());
        submitBtn.setOnClickListener(v -> {
            onSubmit(v);
            dialog.dismiss();
        });
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
    }

    NumberPicker addWheel(int min, int max) {
        NumberPicker wheel = new NumberPicker(wheels.getContext());
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setWrapSelectorWheel(cyclic);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheels.addView(wheel);
        return wheel;
    }

    abstract void onSubmit(View v);

    public void show() {
        dialog.show();
    }
}
