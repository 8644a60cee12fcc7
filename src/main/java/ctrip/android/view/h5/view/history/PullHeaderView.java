/*
 * Shows a pull-to-refresh header whose text follows the pull status. CAN_LOOSE shows looseText,
 * while PULLING and NORMAL show normalText.
 */
package ctrip.android.view.h5.view.history;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.view.h5.R;

public class PullHeaderView extends FrameLayout {
    private TextView headTextView;

    private String normalText;

    private String looseText;

    /**
     * 当前下拉的状态
     */
    private HistoryPullLayout.PullStatus pullStatus = HistoryPullLayout.PullStatus.NORMAL;

    /**
     * Both texts are fixed at construction and chosen between in updatePullStatus.
     */
    public PullHeaderView(Context context, String normalText, String looseText) {
        super(context);
        this.normalText = normalText;
        this.looseText = looseText;
        inflate(context, R.layout.pull_layout_header, this);
        headTextView = (TextView) findViewById(R.id.header_text);
    }

    public void updateHeight(int i) {

    }

    /**
     * 下拉状态变化
     */
    public void updatePullStatus(HistoryPullLayout.PullStatus status) {
        this.pullStatus = status;
        // The status is stored before the text is switched, so pullStatus always matches the text
        // shown.
        switch (pullStatus) {
            case PULLING:
                headTextView.setText(normalText);
                break;
            case CAN_LOOSE:
                headTextView.setText(looseText);
                break;
            case NORMAL:
                headTextView.setText(normalText);
                break;
        }
    }
}
