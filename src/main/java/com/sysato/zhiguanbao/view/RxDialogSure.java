/*
 * Inflates a one-button layout, keeps its message and button views, and lets callers set the text
 * and the click handler. The button does nothing until setSureListener is called, and it does not
 * dismiss the dialog on its own; the listener has to do that.
 */
package com.sysato.zhiguanbao.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sysato.zhiguanbao.R;

/**
 * A message with one confirm button.
 */
public class RxDialogSure extends RxDialog {

    private TextView tv_content;
    private TextView tv_sure;

    public RxDialogSure(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sure_layout, null);
        tv_content = view.findViewById(R.id.tv_content);
        tv_sure = view.findViewById(R.id.tv_sure);
        setContentView(view);
    }

    public void setContent(String content) {
        tv_content.setText(content);
    }

    public TextView getSureView() {
        return tv_sure;
    }

    public void setSureListener(View.OnClickListener listener) {
        tv_sure.setOnClickListener(listener);
    }
}
