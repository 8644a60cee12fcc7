/*
 * Runs one launch request. The resolver first maps the intent to an AbilityInfo, and
 * LaunchDataFactory turns that into LaunchData. Then one of two paths is taken: a dialog activity
 * is started with everything needed to continue the launch, or the resolver checks permission and
 * launches the ability itself. The four fields are final and are set once in the constructor.
 */
package app.shell;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.ohos.localability.base.AlertDialogActivity;

/**
 * task for start ability
 */
public class StartAbilityTask implements Runnable {
    public final AbilityResolver dispatcher;
    public final Intent intent;
    public final Context context;
    public final int requestCode;

    /**
     * constructor
     *
     * @param dispatcher ability resolver
     * @param intent the intent
     * @param context the context
     * @param requestCode request code
     */
    public StartAbilityTask(AbilityResolver dispatcher, Intent intent, Context context, int requestCode) {
        this.dispatcher = dispatcher;
        this.intent = intent;
        this.context = context;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        // A null result from either step ends the task with nothing started.
        AbilityInfo abilityInfo = AbilityResolver.resolve(dispatcher, intent);
        LaunchData launchData = LaunchDataFactory.fromAbilityInfo(abilityInfo);
        if (launchData == null) {
            return;
        }

        // A non-empty path sends the launch to the dialog activity instead of the direct path
        // below. The dialog receives dialogName 1, the request code, the launch data and the
        // original intent under these keys.
        if (launchData.abilityInfo.path != null && !launchData.abilityInfo.path.isEmpty()) {
            Intent wrapperIntent = new Intent(this.context, AlertDialogActivity.class);
            Bundle data = new Bundle();
            data.putInt("dialogName", 1);
            data.putInt("requestCode", requestCode);
            data.putParcelable("abilityData", launchData);
            data.putParcelable("abilityIntent", intent);
            wrapperIntent.putExtras(data);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an Activity.
            wrapperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(wrapperIntent);
            return;
        }
        // a SecurityException here stops the launch
        try {
            dispatcher.checkLaunchPermission(this.context, launchData, intent, false, requestCode);
        } catch (SecurityException exception) {
            return;
        }

        // This is reached only when the path was null or empty and the permission check returned
        // without throwing.
        dispatcher.launchAbility(this.context, launchData, intent, requestCode);
    }
}
