/*
 * Lets a host record and drop the BaseFragment it treats as current.
 */
package com.ctrip.implus.kit.contract;

import com.ctrip.implus.kit.view.fragment.BaseFragment;

public interface BackHandlerInterface {
    void setCurrentFragment(BaseFragment fragment);

    void removeCurrentFragment(BaseFragment fragment, boolean needWaitTime);
}
