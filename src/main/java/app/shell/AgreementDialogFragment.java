/*
 * Shows the ability's description and a sentence that holds its agreement as a blue, tappable
 * name, then lets the user cancel or open. The ability intent, launch data and request code come
 * in the fragment arguments. Open runs openAbility, which either starts the ability and closes or
 * calls showError. Cancel, the error confirm button and a back-press cancel all end in
 * dismissAndFinish, which also finishes the host activity.
 */
package app.shell;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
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

/**
 * Asks the user to accept the ability's user agreement (its text comes in the ability's path)
 * before the ability is started.
 */
public class AgreementDialogFragment extends DialogFragment {
    /**
     * Set in onAttach. onCreateView reads the link color through it and showAgreement builds its
     * alert on it, so both need the fragment attached.
     */
    public Context context;
    public UpdateDialogListener listener;
    public LaunchData abilityData;
    public Intent abilityIntent;
    public int requestCode;
    public View remindLayout;
    public View errorLayout;
    public View errorView;
    public TextView errorReasonView;

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        // Without arguments no view is built at all, so the fragment must be created with its
        // bundle set.
        final Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        abilityIntent = args.getParcelable("abilityIntent");
        abilityData = args.getParcelable("abilityData");
        requestCode = args.getInt("requestCode");
        // A missing ability info falls back to an empty one, so the field reads below see its
        // defaults instead of a null object.
        AbilityInfo abilityInfo = abilityData != null && abilityData.abilityInfo != null
            ? abilityData.abilityInfo : new AbilityInfo();

        View view = inflater.inflate(R.layout.remind_update_dialog, container, false);
        TextView bundleName = view.findViewById(R.id.text_bundle_name);
        bundleName.setText(abilityInfo.description);
        view.findViewById(R.id.text_bundle_size_label).setVisibility(View.GONE);
        view.findViewById(R.id.text_bundle_version_label).setVisibility(View.GONE);

        // The path is what the span receives, and the label is only what the user reads. When the
        // label is null or empty the path is shown instead: label "" and path "terms" give the
        // link text "terms".
        String agreement = abilityInfo.path == null ? "" : abilityInfo.path;
        String agreementName = abilityInfo.label == null || abilityInfo.label.isEmpty() ? agreement : abilityInfo.label;
        SpannableStringBuilder spannableAgreement = new SpannableStringBuilder(agreementName);
        spannableAgreement.setSpan(new UserAgreementSpan(this, agreement), 0, spannableAgreement.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableAgreement.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.emui_functional_blue)),
            0, spannableAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView userAgreement = view.findViewById(R.id.text_update_user_agreement);
        userAgreement.setText(DialogUtils.formatText(getResources().getString(R.string.update_user_agreement),
            spannableAgreement));
        // LinkMovementMethod is what makes clickable spans in a TextView react to taps; without it
        // the name is only colored text.
        userAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        remindLayout = view.findViewById(R.id.dialog_update_remind_layout);
        errorLayout = view.findViewById(R.id.dialog_errror_layout);
        errorView = errorLayout;
        errorReasonView = view.findViewById(R.id.dialog_error_reason);

        Button cancelButton = view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndFinish();
            }
        });
        Button openButton = view.findViewById(R.id.button_open);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAbility();
            }
        });
        Button confirmButton = view.findViewById(R.id.button_error_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndFinish();
            }
        });
        return view;
    }

    /**
     * The user accepted: the ability is started and the dialog closes, or the error panel shows
     * when it can't be started.
     */
    public final void openAbility() {
        if (abilityData == null || abilityIntent == null) {
            showError(this, R.string.other_error_info);
            return;
        }
        try {
            AbilityResolver.INSTANCE.startAbility(getActivity(), abilityData, abilityIntent, false, requestCode);
        } catch (RuntimeException exception) {
            showError(this, R.string.other_error_info);
            return;
        }
        dismissAndFinish();
    }

    /**
     * Posts the error display to the UI thread, so it can be called from any thread. When the
     * fragment has no activity any more, nothing is shown.
     */
    public static void showError(AgreementDialogFragment fragment, int resId) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ErrorLayoutRunnable(fragment, resId));
        }
    }

    /**
     * Shows the agreement's text over the dialog.
     */
    public static void showAgreement(AgreementDialogFragment fragment, String agreementText) {
        new AlertDialog.Builder(fragment.context)
            .setMessage(agreementText)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }

    public final void dismissAndFinish() {
        // The guard makes repeated calls harmless: once the activity is finishing, a second click
        // or the cancel callback that follows does nothing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The state-loss variant does not throw when the host has already saved its state,
            // which a plain dismiss would.
            dismissAllowingStateLoss();
            getActivity().finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (getActivity() instanceof UpdateDialogListener) {
            listener = (UpdateDialogListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * A back press or a tap outside the dialog ends the same way as the cancel button.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        dismissAndFinish();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Sizing happens here, once the dialog and its window exist, and not while the view is
        // being inflated.
        Dialog dialog = getDialog();
        DialogUtils.adjustDialog(getContext(), dialog);
        super.onViewCreated(view, savedInstanceState);
    }

    public interface UpdateDialogListener {
        void onDialogClosed();
    }
}
