/*
 * One static list shared by all callers. Push appends, pop removes entries by fragment identity,
 * and getH5PageList returns the live list itself, so callers read and can change the same state.
 */
package ctrip.android.view.h5.plugin;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * The stack of open H5 pages, oldest first: each container fragment pushes itself when it opens and
 * pops itself when it goes; page plugins walk it to go back to a named page.
 */
public class H5PageManager {

    private static final ArrayList<H5PageObject> h5PageList = new ArrayList<>();

    public static ArrayList<H5PageObject> getH5PageList() {
        return h5PageList;
    }

    public static void pushH5PageToList(String pageName, Fragment h5Container) {
        h5PageList.add(new H5PageObject(pageName, h5Container));
    }

    public static void popH5PageFromList(Fragment h5Container) {
        // Walks backwards so that removing index i does not shift entries not yet visited; every
        // entry for the fragment is removed, not only the newest.
        for (int i = h5PageList.size() - 1; i >= 0; i--) {
            // Compares references, not equals, so only the very same fragment instance matches.
            if (h5PageList.get(i).h5Container == h5Container) {
                h5PageList.remove(i);
            }
        }
    }

    public static int getPageListSize() {
        return h5PageList.size();
    }
}
