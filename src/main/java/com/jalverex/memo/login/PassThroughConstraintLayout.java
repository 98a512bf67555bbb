/*
 * Overlay layout whose own area lets touches through. Children still receive touches through
 * normal dispatch, and touches they leave unhandled fall to the view below.
 */
package com.jalverex.memo.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 叠在融合认证页之上的自定义层：只有子控件接收触摸，自身不消费，
 * 未被子控件处理的触摸落到下面的 SDK 页面。
 */
public class PassThroughConstraintLayout extends ConstraintLayout {

    public PassThroughConstraintLayout(Context context) {
        super(context);
    }

    public PassThroughConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Never consumes, even when made clickable, so the touch goes on to the views below. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false even for the down event means this layout never becomes the touch
        // target.
        return false;
    }
}
