/*
 * Shows a prompt listing updates that must be installed before a requested ability can start. It
 * reads the ability and update data from its arguments. installNext then installs one update at a
 * time by posting it to a background HandlerThread. Each successful installer callback calls
 * installNext again, and once every entry is installed it starts the ability and finishes the host
 * activity. A failed install swaps the prompt for an error panel on the UI thread.
 */
package app.shell;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.huawei.ohos.localability.R;
import com.huawei.ohos.localability.base.IInstallerCallback;

import java.util.ArrayList;

public class UpdateDialogFragment extends DialogFragment {
    /**
     * Set in onAttach only when the host activity implements UpdateDialogListener, and cleared in
     * onDetach. Callers such as LinkSpan must check it for null.
     */
    public UpdateDialogListener listener;
    public ArrayList<AbilityInfo> newVersionInfos;
    public Intent abilityIntent;
    public LaunchData abilityData;
    public int requestCode;
    /**
     * Only when true does cancelPendingInstalls ask the resolver to cancel every listed install.
     */
    public boolean needCancel = false;
    /**
     * Set by the installer callback for any nonzero result code except 11 and 12.
     */
    public boolean failed = false;
    public View remindLayout;
    public View errorLayout;
    public TextView errorReasonView;

    /**
     * Created in onViewCreated and quit in onDestroyView. workHandler runs on its looper, so
     * install requests never block the UI thread.
     */
    public HandlerThread updateThread;
    public Handler workHandler;

    /**
     * Index of the next entry to install. installNext reads the entry first and then increments,
     * so a value equal to the list size means all entries are done.
     */
    public int installIndex;

    @Override
    public @Nullable
    View onCreateView(@NonNull
                      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments nothing is read and no view is returned.
        final Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        abilityIntent = args.getParcelable("abilityIntent");
        newVersionInfos = args.getParcelableArrayList("newVersionAbilityInfos");
        abilityData = args.getParcelable("abilityData");
        requestCode = args.getInt("requestCode");

        View updateView = inflater.inflate(R.layout.remind_update_dialog, container, false);

        // Prefer the update info whose package matches the requested ability, else the first one
        AbilityInfo abilityInfo = null;
        for (AbilityInfo info : newVersionInfos) {
            String specificPackageName = info.packageName;
            // Entries with an empty package name can never be the preferred match.
            if (specificPackageName.isEmpty()) {
                continue;
            }
            if (specificPackageName.equals(abilityData.abilityInfo.packageName)) {
                abilityInfo = info;
                break;
            }
        }
        if (abilityInfo == null) {
            // With no update entries at all, an empty AbilityInfo fills the labels.
            abilityInfo = (newVersionInfos != null && newVersionInfos.size() > 0) ? newVersionInfos.get(0) : new AbilityInfo();
        }
        TextView userAgreement = updateView.findViewById(R.id.text_update_user_agreement);
        // The info's MIME type is used as the visible link text, and its host is the address
        // LinkSpan opens.
        String privacyPolicy = abilityInfo.getMimeType();
        SpannableStringBuilder spannablePrivacyPolicy = new SpannableStringBuilder(privacyPolicy);
        String website = abilityInfo.getHost();
        LinkSpan linkSpan = new LinkSpan(this, website);
        // Both spans cover the whole inserted text, so all of it is clickable and coloured the
        // same.
        spannablePrivacyPolicy.setSpan(linkSpan, 0, spannablePrivacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.emui_functional_blue));
        spannablePrivacyPolicy.setSpan(foregroundColorSpan, 0, spannablePrivacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        userAgreement.setText(DialogUtils.formatText(getResources().getString(R.string.update_user_agreement), spannablePrivacyPolicy));
        userAgreement.setLinksClickable(true);
        // ClickableSpan only receives taps when the TextView has a LinkMovementMethod.
        userAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        Button cancelButton = updateView.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));

        Button openButton = updateView.findViewById(R.id.button_open);
        View waitingLayout = updateView.findViewById(R.id.waiting_layout);
        openButton.setOnClickListener(new OpenClickListener(this, openButton, waitingLayout));

        TextView bundleName = updateView.findViewById(R.id.text_bundle_name);
        bundleName.setText(abilityInfo.description);

        TextView textBundleSizeLabel = updateView.findViewById(R.id.text_bundle_size_label);
        String bundleSizeLabelText = getResources().getString(R.string.bundle_size);
        // The priority fields of all entries are summed and treated as bytes. For a total of
        // 1572864, 1572864 / 1048576 × 100 = 150, which rounds to 150 and divides back to 1.5,
        // giving "1.5 MB".
        int size = 0;
        for (AbilityInfo info : newVersionInfos) {
            size += info.priority;
        }
        // Bytes to megabytes, rounded to two decimals
        String bundleSize = (float) Math.round(size / 1024f / 1024f * 100) / 100 + " MB";
        SpannableStringBuilder spannableBundleSize = new SpannableStringBuilder(bundleSize);
        String boldFont = getResources().getString(R.string.emui_text_font_family_medium);
        TypefaceSpan typefaceSpan = new TypefaceSpan(boldFont);
        // wrap gives a separate span object around the same typeface span, so the style can be
        // applied again for the version label below.
        CharacterStyle tsResult = CharacterStyle.wrap(typefaceSpan) ;
        spannableBundleSize.setSpan(tsResult, 0, spannableBundleSize.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textBundleSizeLabel.setText(DialogUtils.formatText(bundleSizeLabelText, spannableBundleSize));

        TextView textBundleVersionLabel = updateView.findViewById(R.id.text_bundle_version_label);
        // The version label shows the chosen info's pathPattern.
        String bundleVersion = abilityInfo.pathPattern;
        String bundleVersionLabelText = getResources().getString(R.string.bundle_version);
        SpannableStringBuilder spannableBundleGrade = new SpannableStringBuilder(bundleVersion);
        spannableBundleGrade.setSpan(CharacterStyle.wrap(typefaceSpan), 0, spannableBundleGrade.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textBundleVersionLabel.setText(DialogUtils.formatText(bundleVersionLabelText, spannableBundleGrade));



        Dialog dialog = getDialog();
        // Outside touches are blocked while the view is built, but onStart switches this back on.
        dialog.setCanceledOnTouchOutside(false);

        remindLayout = updateView.findViewById(R.id.dialog_update_remind_layout);
        errorLayout = updateView.findViewById(R.id.dialog_errror_layout);
        errorReasonView = updateView.findViewById(R.id.dialog_error_reason);
        Button confirmButton = updateView.findViewById(R.id.button_error_confirm);
        confirmButton.setOnClickListener(new ErrorConfirmClickListener(this));

        return updateView;
    }

    /**
     * Called from onCancel before the activity is finished, so installs already queued do not
     * continue after the dialog goes away.
     */
    public final void cancelPendingInstalls() {
        if (needCancel) {
            for (AbilityInfo info : newVersionInfos) {
                AbilityResolver.INSTANCE.cancelInstall(info);
            }
        }
    }

    /**
     * The installer callback runs off the UI thread, so the view change is posted to the activity.
     * Nothing happens once the fragment has no activity.
     */
    public static void showErrorMessage(UpdateDialogFragment fragment, int resId) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ErrorReasonRunnable(fragment, resId));
        }
    }

    public static void installNext(UpdateDialogFragment fragment) {
        // Reaching the list size means every update has been installed. The requested ability is
        // then launched with the saved intent and request code, and the dialog is closed.
        if (fragment.installIndex == fragment.newVersionInfos.size()) {
            AbilityResolver.INSTANCE.startAbility(fragment.getActivity(), fragment.abilityData, fragment.abilityIntent, false, fragment.requestCode);
            fragment.dismissAndFinish();
        } else {
            AbilityInfo nextInfo = fragment.newVersionInfos.get(fragment.installIndex);
            fragment.installIndex++;
            Message message = Message.obtain();
            // The work handler acts only on messages with what equal to 1 that carry an
            // AbilityInfo.
            message.what = 1;
            message.obj = nextInfo;
            fragment.workHandler.sendMessage(message);
        }
    }

    public final void dismissAndFinish() {
        // Skipped when detached or already finishing, so a repeated call does not dismiss or
        // finish twice.
        if (getActivity() != null && !getActivity().isFinishing()) {
            dismissAllowingStateLoss();
            getActivity().finish();
        }
    }

    /**
     * A new callback is built for each install. A zero result continues the chain, and any other
     * result stops it and shows an error.
     */
    public final IInstallerCallback createInstallerCallback() {
        return new IInstallerCallback.Stub() {
            @Override
            public void onFinished(int resultCode, String resultMsg) {
                if (resultCode != 0) {
                    String msg = "free install update failed! resultCode = " + resultCode + "resultMsg = " + resultMsg;
                    // Codes 11 and 12 show the download-failed text and leave failed unset. Every
                    // other nonzero code shows the generic error and sets failed.
                    if (resultCode == 11 || resultCode == 12) {
                        showErrorMessage(UpdateDialogFragment.this, R.string.download_failed_error_info);
                    } else {
                        showErrorMessage(UpdateDialogFragment.this, R.string.other_error_info);
                        failed = true;
                    }
                } else {
                    // A successful install moves on to the next entry, or launches the ability
                    // after the last one.
                    installNext(UpdateDialogFragment.this);
                }
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity instanceof UpdateDialogListener) {
            listener = (UpdateDialogListener) activity;
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Pending installs are cancelled first, then the dialog is dismissed and the host activity
        // finished.
        cancelPendingInstalls();
        dismissAndFinish();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Overrides the false set in onCreateView, so once the dialog is showing an outside touch
        // cancels it and reaches onCancel.
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        DialogUtils.adjustDialog(getContext(), getDialog());
        updateThread = new HandlerThread("updateThread");
        updateThread.start();
        workHandler = new Handler(updateThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // Other messages are ignored. The install runs on the update thread with a fresh
                // callback.
                if (msg.what == 1 && msg.obj instanceof AbilityInfo) {
                    AbilityResolver.INSTANCE.installAbility((AbilityInfo) msg.obj, true,
                            createInstallerCallback());
                }
                super.handleMessage(msg);
            }
        };
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // quit stops the looper and drops messages still queued, so no further install is started
        // after the view is gone.
        if (updateThread != null) {
            updateThread.quit();
        }
        super.onDestroyView();
    }
    /**
     * Implemented by the host activity to learn that the dialog is closing.
     */
    public interface UpdateDialogListener {
        void onDialogClosed();
    }
}
