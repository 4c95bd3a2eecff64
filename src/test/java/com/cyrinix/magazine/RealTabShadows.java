package com.cyrinix.magazine;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of the tab classes are fakes that leave getTabHost() detached; these
 * empty ones, registered in robolectric.properties, let the framework's code run.
 */
public class RealTabShadows {
	/**
	 * The empty bodies let every method run the framework's own code.
	 */
	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivityGroup {
	}
	
	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}
	
	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}
}
