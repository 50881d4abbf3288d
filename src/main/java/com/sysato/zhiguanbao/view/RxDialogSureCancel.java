/*
 * Inflates a two-button layout and exposes its title, message, confirm and cancel views. Neither
 * button has a click handler until setSureListener or setCancelListener is called, and neither
 * dismisses the dialog unless its listener does. Callers can also reach the buttons directly
 * through getSureView and getCancelView, for example to call performClick.
 */
package com.sysato.zhiguanbao.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sysato.zhiguanbao.R;

/**
 * A title and message with confirm and cancel buttons.
 */
public class RxDialogSureCancel extends RxDialog {

    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_sure;
    private TextView tv_cancel;

    public RxDialogSureCancel(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sure_cancel_layout, null);
        tv_title = view.findViewById(R.id.tv_title);
        tv_content = view.findViewById(R.id.tv_content);
        tv_sure = view.findViewById(R.id.tv_sure);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        setContentView(view);
    }

    /**
     * A call with a String picks this overload over Dialog's setTitle(CharSequence). It writes the
     * layout's own title view, since RxDialog removed the window's title bar.
     */
    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setContent(String content) {
        tv_content.setText(content);
    }

    public TextView getSureView() {
        return tv_sure;
    }

    public TextView getCancelView() {
        return tv_cancel;
    }

    public void setSureListener(View.OnClickListener listener) {
        tv_sure.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        tv_cancel.setOnClickListener(listener);
    }
}
