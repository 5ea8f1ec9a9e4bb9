// Stand-in for CountryCodePicker (com.hbb20:ccp): no registry here serves it. A plain Spinner of
// ISO 3166 country name codes.
package com.hbb20

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.Spinner
import java.util.Locale

/**
 * Lets the user pick a two-letter country name code ("EG", "US", ...) from the codes of
 * [Locale.getISOCountries]. The first code is selected until another is picked or set.
 */
class CountryCodePicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.spinnerStyle
) : Spinner(context, attrs, defStyleAttr) {

    private val nameCodes: List<String> = Locale.getISOCountries().toList()

    init {
        val codesAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, nameCodes)
        codesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        adapter = codesAdapter
    }

    /**
     * The name code of the selected country (getSelectedCountryNameCode() from Java).
     */
    val selectedCountryNameCode: String
        get() = nameCodes[selectedItemPosition]

    /**
     * Selects the country with this name code (case ignored); a null or unknown code leaves the
     * selection as it is.
     */
    fun setCountryForNameCode(nameCode: String?) {
        val position = nameCodes.indexOfFirst { it.equals(nameCode, ignoreCase = true) }
        if (position >= 0) {
            setSelection(position)
        }
    }
}
