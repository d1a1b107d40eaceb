/*
 * Reformats an EditText as the user types, laying the unmasked text into a mask and writing the
 * result back with the cursor at its end.
 */
package VeldeTia

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class EditTextMaskWatcher(private val mask: String, private val ediTxt: EditText) : TextWatcher {

    var isUpdating = false
    var old = ""

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val str = EditTextMask.unmask(s.toString())
        var mascara = ""
        // setText below fires this callback again; the flag makes that nested call only record old
        // and return.
        if (isUpdating) {
            old = str
            isUpdating = false
            return
        }
        var i = 0
        for (m in mask.toCharArray()) {
            // literal mask characters are only inserted while the text is growing
            if (m != '#' && str.length > old.length) {
                mascara += m
                continue
            }
            try {
                mascara += str[i]
            } catch (e: Exception) {
                // Running past the text ends the output, so while growing, mask "##/##" with
                // unmasked text "123" gives "12/3".
                break
            }

            i++
        }
        isUpdating = true
        ediTxt.setText(mascara)
        ediTxt.setSelection(mascara.length)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable) {

    }
}
