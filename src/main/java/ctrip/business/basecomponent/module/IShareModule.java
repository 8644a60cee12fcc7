/*
 * A host-supplied share entry point. shareModel is an untyped Object, so an implementation must
 * know which concrete model it receives.
 */
package ctrip.business.basecomponent.module;

import android.content.Context;

import org.json.JSONArray;

/** Shares content through the app's share panel. */
public interface IShareModule {
    void callShareAction(Context context, Object shareModel, JSONArray activityTypes, String channelType, boolean needDefaultMsg, String module);
}
