/*
 * The host's part (not the app's code): Robolectric's ViewAnimator shadow keeps the displayed
 * child in a field of its own, so ViewSwitcher.getNextView, which reads the real one, names the
 * shown view; as on a device, this names the other one, the view that showNext brings in.
 */
package com.xf.grid.screen.stubs;

import android.view.View;
import android.widget.ViewSwitcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

@Implements(ViewSwitcher.class)
public class ShadowViewSwitcher extends ShadowViewAnimator {
    @RealObject
    private ViewSwitcher realObject;

    @Implementation
    protected View getNextView() {
        return realObject.getChildAt(realObject.getDisplayedChild() == 0 ? 1 : 0);
    }
}
