/*
 * A TextView that cuts its text to the max line count and ends it with an ellipsis, measuring with
 * a StaticLayout as wide as the view minus its padding. Text set by callers is kept in mContent
 * and marks the view stale. The next draw rebuilds the shown text from mContent and sets
 * programmaticChange, so that its own setText is not taken as new content.
 */
package ctrip.android.basebusiness.ui.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自换行TextView，实现多行ellipsize效果
 * 
 */
public class EllipsizingTextView extends TextView {
	// ellipsize字符
	private static final String ELLIPSIS = "\u2026";

	// 要显示的最大行数
	private int maxLines = -1;

	// 记录ellipsiz后的状态
	private boolean isEllipsized;

	// 行间距
	private float lineSpacingMultiplier = 1.0f;
	private float lineAdditionalVerticalPadding = 0.0f;

	//默认文本内容
	private CharSequence mContent;

	private boolean isStale;
	private boolean programmaticChange;

	public EllipsizingTextView(Context context) {
		this(context, null, 0);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (attrs != null) {
			int[] attributeSet = new int[] { android.R.attr.maxLines };
			TypedArray a = context.obtainStyledAttributes(attrs, attributeSet);
			// A missing maxLines attribute becomes Integer.MAX_VALUE, which no layout exceeds, so
			// such text is never cut.
			setMaxLines(a.getInt(0, Integer.MAX_VALUE));

			attributeSet = new int[] { android.R.attr.text };
			a = context.obtainStyledAttributes(attrs, attributeSet);
			mContent = a.getText(0);
		}
	}


	/**
	 * Needs the view laid out, since it uses the current width less the horizontal padding.
	 */
	private Layout createWorkingLayout(String workingText) {
		return new StaticLayout(workingText, getPaint(), getWidth() - getPaddingLeft()
				- getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
				lineAdditionalVerticalPadding, false /* includepad */);
	}

	private void sortOutText() {
		if (mContent == null) { return; }

		int maxLineNum = getMaxLines();
		String charSequence = mContent.toString();
		isEllipsized = false;
		if (maxLineNum != -1) {
			Layout layout = createWorkingLayout(charSequence);

			if (layout.getLineCount() > maxLineNum) {
				String lastLineText = charSequence.substring(0, layout.getLineEnd(maxLineNum - 1)).trim();
				lastLineText = lastLineText.substring(0, lastLineText.length() - 1);
				charSequence = lastLineText + ELLIPSIS;
				isEllipsized = true;
			}
		}
		// Skipping equal text avoids a needless setText and layout pass.
		if (!charSequence.equals(getText())) {
			programmaticChange = true;
			try {
				setText(charSequence);
			} finally {
				programmaticChange = false;
			}
		}
		isStale = false;
	}

	public int getMaxLines() {
		return maxLines;
	}

	public boolean isEllipsized() {
		return isEllipsized;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isStale) {
			// Clears the platform's own ellipsize so that only the cut made here applies.
			super.setEllipsize(null);
			sortOutText();
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		// Only text set by callers updates mContent; the setText inside sortOutText is ignored
		// here.
		if (!programmaticChange) {
			mContent = text.toString();
			isStale = true;
		}
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		this.lineAdditionalVerticalPadding = add;
		this.lineSpacingMultiplier = mult;
		super.setLineSpacing(add, mult);
	}

	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		maxLines = maxlines;
		isStale = true;
	}
}
