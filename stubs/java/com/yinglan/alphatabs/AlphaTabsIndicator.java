/*
 * Stand-in for the AlphaTabsIndicator tab bar (not served): a row of tabs; tapping tab i shows it
 * fully opaque, dims the others, and calls onTabSelected(i).
 */
package com.yinglan.alphatabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AlphaTabsIndicator extends LinearLayout {
    private OnTabChangedListner listener;

    public AlphaTabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabChangedListner(OnTabChangedListner listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int tabNum = i;
            getChildAt(i).setOnClickListener(v -> {
                select(tabNum);
                if (listener != null) {
                    listener.onTabSelected(tabNum);
                }
            });
        }
        select(0);
    }

    private void select(int tabNum) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == tabNum ? 1f : 0.4f);
        }
    }
}
