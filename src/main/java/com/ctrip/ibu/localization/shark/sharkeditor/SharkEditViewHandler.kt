/*
 * Lets a user tap a string on screen to open the translation dialog for its key.
 * collectAndResetViews gathers the visible TextViews under rootView, either at once or after the
 * next layout pass. Half a second later, revertViewDisplay stores each view's tagged text in its
 * tag and shows the text without the bind id. onTouch matches a tap to a collected view by its
 * screen rectangle and uses that tag to find the record in SharkEditor.valuesMap.
 */
package com.ctrip.ibu.localization.shark.sharkeditor

import android.content.Context
import android.graphics.RectF
import android.os.Handler
import android.text.SpannableString
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.TextView

import com.ctrip.ibu.localization.shark.util.I18nViewUtil

class SharkEditViewHandler(var context: Context, var rootView: ViewGroup) {
    /**
     * Null until collectAndResetViews runs; onTouch and revertViewDisplay do nothing while it is
     * null.
     */
    private var list: List<View>? = null

    private fun calcViewScreenLocation(view: View): RectF {
        val location = intArrayOf(0, 0)
        view.getLocationOnScreen(location)

        return RectF(location[0].toFloat(), location[1].toFloat(), (location[0] + view.width).toFloat(), (location[1] + view.height).toFloat())
    }

    private fun collectViews(): List<View> {
        val childViews: MutableList<View> = mutableListOf()
        traversalView(rootView, childViews)

        return childViews
    }

    /**
     * ViewGroups are walked whatever their visibility, but only TextViews (EditTexts included)
     * that are themselves visible are kept.
     */
    private fun traversalView(vGroup: ViewGroup, childViews: MutableList<View>) {
        for (i in 0..vGroup.childCount - 1) {
            (vGroup.getChildAt(i)).apply {
                when {
                    this is ViewGroup -> traversalView(this, childViews)
                    this is TextView && this.visibility == View.VISIBLE -> childViews.add(this)
                }
            }
        }
    }

    fun collectAndResetViews(isDirect: Boolean) {
        list = mutableListOf()
        val vto: ViewTreeObserver = rootView.viewTreeObserver
        if (isDirect) {
            list = collectViews()

            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one, normally the main thread.
            Handler().postDelayed({
                revertViewDisplay()
            }, 500L)
        } else {
            vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {

                    list = collectViews()
                    // The listener is removed at once so the collection happens for one layout
                    // pass only.
                    rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    Handler().postDelayed({
                        revertViewDisplay()
                    }, 500L)
                }
            })

        }
    }

    fun onTouch(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val rawX: Float = event.rawX
            val rawY: Float = event.rawY
            var tempsel: View? = null
            // When rectangles overlap, the view found last in traversal order wins.
            list?.forEach {
                if (calcViewScreenLocation(it).contains(rawX, rawY)) {
                    tempsel = it
                }
            }

            if (tempsel != null && tempsel is TextView) {
                // The tag is set by revertViewDisplay, so a tap before that revert finds no text.
                val text: String? = (tempsel as TextView).tag as? String

                if (text != null) {
                    val keyStore: EditKeyStore? = SharkEditor.valuesMap.get(text)
                    val sharkKey: String = keyStore?.sharkKey ?: ""
                    if (!TextUtils.isEmpty(sharkKey)) {
                        I18nViewUtil.getInstance().showTranslateDialog(context, tempsel as TextView, text)
                    }
                }
            }
        }

        // Every event is reported as consumed, not only ACTION_DOWN.
        return true
    }

    fun revertViewDisplay() {
        list?.forEach {
            if (it is TextView) {
                // Keep the original text (with its bind id) as the tag for later lookup
                val temptext: String = it.text.toString()
                // Example: text "Hello#{3}" sets the tag "Hello#{3}" and displays "Hello"; a later
                // pass over the plain "Hello" keeps the existing tag.
                if (it.tag == null || SharkEditor.getTextWithoutBindID(temptext) != temptext) {
                    it.tag = temptext
                }

                it.text = SpannableString(SharkEditor.getTextWithoutBindID(it.text.toString()))
                if (it is EditText) {
                    val hint: CharSequence? = it.hint
                    if (hint != null) {
                        it.setHint(SpannableString(SharkEditor.getTextWithoutBindID(hint.toString())))
                    }
                }
            }
        }
    }
}
