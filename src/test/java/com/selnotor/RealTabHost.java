package com.selnotor;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Takes the place of Robolectric's legacy ShadowTabHost, which keeps its own tab list and calls
 * the change listener even for the tab already shown (MainActivity's listener selects the tab
 * again, so that shadow recursed). With no method of its own, the real TabHost code runs; the
 * same for its TabSpec, whose legacy shadow keeps the indicator from the real TabHost.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
