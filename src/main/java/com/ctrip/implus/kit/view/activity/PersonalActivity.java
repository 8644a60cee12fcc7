/*
 * Starts the agent's own page from any Context and shows a new personal fragment in it.
 */
package com.ctrip.implus.kit.view.activity;

import android.content.Context;
import android.content.Intent;

import com.ctrip.implus.kit.view.fragment.BaseFragment;
import com.ctrip.implus.kit.view.fragment.PersonalFragment;

/**
 * The agent's own page (name, avatar, working time, settings).
 */
public class PersonalActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, PersonalActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a Context that is not an activity, such as the application,
        // start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected BaseFragment createFragment() {
        return PersonalFragment.newInstance();
    }
}
