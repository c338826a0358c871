/* Stand-in for AlphaTabsIndicator's listener (not served). */
package com.yinglan.alphatabs;

public interface OnTabChangedListner {
    void onTabSelected(int tabNum);
}
