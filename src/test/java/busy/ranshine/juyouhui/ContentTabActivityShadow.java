/*
 * Makes getTabHost return the TabHost that sits in the activity's own view tree, so tab switches
 * in tests change the tabs that are actually displayed.
 */
package busy.ranshine.juyouhui;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;

/**
 * Robolectric's own TabActivity shadow hands out a detached TabHost; a device gives the one in the
 * content view, as this does (robolectric.properties installs it).
 */
@Implements(TabActivity.class)
public class ContentTabActivityShadow extends ShadowTabActivity {
	@RealObject
	private TabActivity real;

	@Implementation
	protected TabHost getTabHost() {
		// This only works after setContentView has inflated a layout that holds
		// android.R.id.tabhost. Before that, or without that id, findViewById returns null, and so
		// does this method.
		return (TabHost) real.findViewById(android.R.id.tabhost);
	}
}
