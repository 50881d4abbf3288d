/*
 * Removes the title bar and caches the window's LayoutParams for the dialogs built on this class.
 * Each constructor calls initView right after super, before any content is set, because
 * requestWindowFeature must come before setContentView. Later changes to mLayoutParams reach the
 * window only when setAttributes is called again, as the alpha and gravity constructor and
 * setFullScreenWidth do.
 */
package com.sysato.zhiguanbao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's dialogs: no title bar, window attributes at hand.
 */
public class RxDialog extends Dialog {

    private WindowManager.LayoutParams mLayoutParams;

    public RxDialog(Context context) {
        super(context);
        initView();
    }

    public RxDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    public RxDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public RxDialog(Context context, float alpha, int gravity) {
        super(context);
        initView();
        // alpha 1.0 is opaque and 0.0 is invisible; gravity takes Gravity constants such as
        // Gravity.BOTTOM.
        mLayoutParams.alpha = alpha;
        mLayoutParams.gravity = gravity;
        getWindow().setAttributes(mLayoutParams);
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLayoutParams = getWindow().getAttributes();
    }

    /**
     * The window's own attributes: changes made before show() take effect when it shows.
     */
    public WindowManager.LayoutParams getLayoutParams() {
        return mLayoutParams;
    }

    public void setFullScreenWidth() {
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(mLayoutParams);
    }
}
