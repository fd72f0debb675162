/*
 * Helpers that install input filters on EditTexts and tie a button's enabled state to two fields.
 * type and subType are shared object state written by every bound pair, so they reflect whichever
 * pair changed last.
 */
package app.verify

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText

/** 输入框工具：输入过滤、禁止空格、两个输入框都有内容时才可点击按钮。 */
object EditTextUtils {
    /** 第一个输入框的状态：0 为空，1 有内容 */
    var type = 0

    /** 第二个输入框的状态：0 为空，1 有内容 */
    var subType = 0

    /**
     * Returning null keeps the typed text; otherwise it is replaced by its non-blank characters,
     * so pasting "a b" inserts "ab".
     */
    private val noSpace = InputFilter { source, _, _, _, _, _ ->
        if (source.any { it.isWhitespace() }) source.filterNot { it.isWhitespace() } else null
    }

    /** 账号、密码、验证码类输入框：不能输入空白字符，最长 20 位 */
    fun applyInputFilter(editText: EditText?) {
        // Replaces any filters already set; the length limit counts the characters left after
        // blanks are removed.
        editText?.filters = arrayOf(noSpace, InputFilter.LengthFilter(20))
    }

    fun setInhibitInputSpace(editText: EditText?) {
        editText?.filters = arrayOf(noSpace)
    }

    fun bindRegisterButton(activity: Activity, first: EditText?, second: EditText?, button: Button?) {
        val update = {
            type = if (first?.text.isNullOrEmpty()) 0 else 1
            subType = if (second?.text.isNullOrEmpty()) 0 else 1
            button?.isEnabled = type == 1 && subType == 1
        }
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = update()
        }
        first?.addTextChangedListener(watcher)
        second?.addTextChangedListener(watcher)
        // Run once so pre-filled text sets the button state straight away.
        update()
    }
}
