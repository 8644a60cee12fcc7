/*
 * Mounts a CRNBaseFragment into a container view of the given activity, passing the page URL under
 * the "CRNURLKey" argument. It registers itself as the fragment's display listener and load-error
 * listener, but both callbacks are empty, so neither event changes anything here.
 */
package ctrip.base.ui.gallery.gallerylist;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import ctrip.android.reactnative.CRNBaseFragment;

public class GalleryV2CRNCustomViewManager implements CRNBaseFragment.OnReactViewDisplayListener, CRNBaseFragment.OnLoadRNErrorListener {

    public void addCrnBottomView(FragmentActivity activity, String url, int id){
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        CRNBaseFragment fragment = (CRNBaseFragment) Fragment.instantiate( activity, CRNBaseFragment.class.getName() );
        fragment.setLoadRNErrorListener(this);
        fragment.setReactViewDisplayListener(this);
        try {
            Bundle bundle = new Bundle();
            bundle.putString("CRNURLKey", url);
            fragment.setArguments(bundle);
        }catch (Exception e){}
        // The tag lets the fragment be found later through the fragment manager; add does not
        // replace an existing fragment, so a second call stacks another fragment under the same
        // tag.
        transaction.add(id,fragment,"gallery_crn_bottom_view");
        transaction.commit();
    }
    @Override
    public void reactViewDisplayed() {

    }
    @Override
    public void onErrorBrokeCallback(int i, String s) {}
}
