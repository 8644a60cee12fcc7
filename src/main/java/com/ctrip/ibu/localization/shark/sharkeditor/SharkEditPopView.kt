/*
 * A dialog for viewing and trying out a replacement for one tagged string: setData looks up the
 * key record SharkEditor stored for the tagged value, fills the layout's fields and wires the
 * buttons. The preview button only rewrites the given TextView's text; nothing is written back to
 * SharkEditor or Shark.
 */
package com.ctrip.ibu.localization.shark.sharkeditor

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.SpannableString
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.ctrip.ibu.localization.Shark
import com.ctrip.ibu.localization.android.R

class SharkEditPopView : Dialog {
    private var sharkKey: String = ""
    private var originValue: String = ""
    private var newValue: String = ""

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        initView(context)
    }

    protected constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener) {
        initView(context)
    }

    private fun initView(context: Context) {
        val contentView: View = View.inflate(context, R.layout.localization_editor_pop_view, null)
        setContentView(contentView)
    }

    fun setData(textView: TextView, originValue: String) {
        try {
            // getValue throws when the tagged value was never recorded, and the catch below turns
            // that into an IllegalArgumentException.
            val keyStore: EditKeyStore? = SharkEditor.valuesMap.getValue(originValue)
            sharkKey = keyStore!!.sharkKey
            findViewById<TextView>(R.id.tvSharkKey)!!.text = sharkKey
            val appid: String = keyStore.appid
            this.originValue = originValue
            // The tagged text passed in is replaced by a fresh lookup through Shark using the
            // stored app id and key.
            this.originValue = Shark.getStringWithAppid(appid, sharkKey)
            // Bind id suffixes are stripped before the text is displayed or edited.
            findViewById<TextView>(R.id.tvOriginValue)!!.text = SharkEditor.getTextWithoutBindID(this.originValue)
            newValue = this.originValue
            findViewById<EditText>(R.id.etContent)!!.setText(SharkEditor.getTextWithoutBindID(newValue))
            findViewById<TextView>(R.id.tvAppId)!!.text = appid
            findViewById<TextView>(R.id.tvLocale)!!.text = keyStore.locale

            findViewById<Button>(R.id.btnClear)!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    findViewById<EditText>(R.id.etContent)!!.setText("")
                }
            })
            findViewById<Button>(R.id.btnCancel)!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                }
            })
            // Closes the dialog, then shows the edited text as a plain SpannableString in the
            // tapped view.
            findViewById<Button>(R.id.btnPreview)!!.setOnClickListener {
                dismiss()
                textView.text = SpannableString(findViewById<EditText>(R.id.etContent)!!.text.toString())
            }
        } catch (e: Exception) {
            // Any failure, including a view missed by the findViewById checks, surfaces as this
            // one exception.
            throw IllegalArgumentException("set data error")
        }
    }
}
