package com.garnedex.utils

import android.content.Context
import android.support.design.widget.TextInputLayout
import android.util.AttributeSet

/**
 * A TextInputLayout whose field background keeps its normal colour: TextInputLayout tints the
 * EditText background with the error colour while an error shows, and that tint is cleared again
 * here. The error text itself is still shown below the field.
 */
class NoChangingBackgroundTextInputLayout : TextInputLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setError(errorText: CharSequence?) {
        super.setError(errorText)
        clearEditTextBackgroundTint()
    }

    /**
     * TextInputLayout re-applies the error tint on every drawable state change, e.g. on focus.
     * During construction the EditText is not added yet, so there is nothing to clear.
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        clearEditTextBackgroundTint()
    }

    private fun clearEditTextBackgroundTint() {
        editText?.background?.clearColorFilter()
    }
}
