/*
 * Binds six text fields found under rootView, and reports every edit of each field as a plain
 * string to an optional callback for that field. Callers assign the callbacks, then call
 * showCardInfo to fill the fields from a BusinessCard. setText also triggers text watchers, so
 * filling the form fires any callbacks already assigned, in the order the fields are set.
 * SimpleTextWatcher empties the two unused TextWatcher methods, so each field's watcher writes
 * only afterTextChanged.
 */
package ui.businesscard.holders

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.fenlenex.hxxfapp.R
import app.attributes.logDebug

class CardInfoForm(val rootView: View) {

    /**
     * Each id must exist under rootView; a missing one leaves a null field, and the init block
     * then fails when it attaches that field's watcher.
     */
    private val nameEdit = rootView.findViewById<EditText>(R.id.et_name)
    private val phoneEdit = rootView.findViewById<EditText>(R.id.et_phone)
    private val positionEdit = rootView.findViewById<EditText>(R.id.et_position)
    private val wxEdit = rootView.findViewById<EditText>(R.id.et_wx)
    private val emailEdit = rootView.findViewById<EditText>(R.id.et_email)
    private val addressEdit = rootView.findViewById<EditText>(R.id.et_address)

    /**
     * Each callback starts null, so edits made before a caller assigns it are not reported.
     */
    var nameListener : ((String) -> Unit)? = null

    var positionListener : ((String) -> Unit)? = null

    var wxListener : ((String) -> Unit)? = null

    var emailListener : ((String) -> Unit)? = null

    var addressListener : ((String) -> Unit)? = null

    var phoneListener : ((String) -> Unit)? = null

    init {
        nameEdit.addTextChangedListener(object : SimpleTextWatcher(){
            override fun afterTextChanged(s: Editable?) {
                logDebug("et_name afterTextChanged")
                // A null Editable becomes "", so callbacks always get a non-null string.
                nameListener?.invoke(s?.toString() ?: "")
            }

        })

        positionEdit.addTextChangedListener(object : SimpleTextWatcher(){
            override fun afterTextChanged(s: Editable?) {
                positionListener?.invoke(s?.toString() ?: "")
            }

        })

        wxEdit.addTextChangedListener(object : SimpleTextWatcher(){
            override fun afterTextChanged(s: Editable?) {
                wxListener?.invoke(s?.toString() ?: "")
            }

        })

        emailEdit.addTextChangedListener(object : SimpleTextWatcher(){
            override fun afterTextChanged(s: Editable?) {
                emailListener?.invoke(s?.toString() ?: "")
            }

        })

        addressEdit.addTextChangedListener(object : SimpleTextWatcher(){
            override fun afterTextChanged(s: Editable?) {
                addressListener?.invoke(s?.toString() ?: "")
            }

        })

        phoneEdit.addTextChangedListener(object : SimpleTextWatcher(){
            override fun afterTextChanged(s: Editable?) {
                phoneListener?.invoke(s?.toString() ?: "")
            }

        })
    }

    fun showCardInfo(data : BusinessCardViewHolder.BusinessCard) {
        logDebug("showCardInfo data = $data")
        // Values are trimmed before display, so " Ann " shows and is reported as "Ann". The fields
        // are set, and their callbacks fire, in this order: name, phone, position, wx, email,
        // address.
        nameEdit.setText(data.name.trim())
        phoneEdit.setText(data.phone.trim())
        positionEdit.setText(data.position.trim())
        wxEdit.setText(data.wx.trim())
        emailEdit.setText(data.email.trim())
        addressEdit.setText(data.address.trim())
    }

    /**
     * afterTextChanged stays abstract, so each anonymous subclass must supply it.
     */
    abstract class SimpleTextWatcher: TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }
}
