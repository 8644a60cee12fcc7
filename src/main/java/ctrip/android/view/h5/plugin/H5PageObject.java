/*
 * A plain mutable pair stored in the page list; the page manager matches entries by the
 * h5Container reference.
 */
package ctrip.android.view.h5.plugin;

import androidx.fragment.app.Fragment;

/**
 * One H5 page on the stack: the name the page gave itself and the fragment that hosts it.
 */
public class H5PageObject {
    public String pageName;
    public Fragment h5Container;

    public H5PageObject(String pageName, Fragment h5Container) {
        this.pageName = pageName;
        this.h5Container = h5Container;
    }
}
