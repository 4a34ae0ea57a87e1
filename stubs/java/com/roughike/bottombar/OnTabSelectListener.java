// A small replacement of roughike's BottomBar listener (com.roughike.bottombar.OnTabSelectListener),
// written from its caller (StatusSaverFragment).
package com.roughike.bottombar;

public interface OnTabSelectListener {
    /** Called with the id of the newly selected tab, and once with the current tab when set. */
    void onTabSelected(int tabId);
}
