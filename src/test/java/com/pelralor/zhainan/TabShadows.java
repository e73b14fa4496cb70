package com.pelralor.zhainan;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host set-up, not app code: Robolectric's own shadows of TabActivity, TabHost and TabSpec are fakes
 * (getTabHost() gives a new empty TabHost), so these empty ones, named in robolectric.properties,
 * let the real framework classes run for XiangxiActivity.
 */
public final class TabShadows {
    /**
     * TabActivity extends ActivityGroup, so its shadow keeps the group's shadow behaviour.
     */
    @Implements(TabActivity.class)
    public static class Activity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    /**
     * TabSpec is not a View, so this shadow has no parent shadow.
     */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
