/*
 * Carries a single pick from SelectionDialogFragment back to the form. It fills the EditText,
 * stores the item's index in the caller's one-element array, forwards the constructor's tag to the
 * SpinnerCallback and clears the field's error.
 */
package test.andrew.wow

import android.widget.EditText

class SpinnerItemListener(
    private val editText: EditText?,
    private val currentIndex: IntArray,
    private val spinnerCallback: UpdateUserInfoDialog.SpinnerCallback,
    private val tag: String?,
) : SelectionDialogFragment.SelectionListener {

    override fun onItemsSelected(tag: String, list: java.util.ArrayList<SpinnerItem>) {}


    override fun onItemSelected(tag: String, spinnerObject: SpinnerItem) {
        editText?.setText(spinnerObject.title)
        currentIndex[0] = spinnerObject.index
        spinnerCallback.onSpinnerItemSelected(this.tag, spinnerObject)
        editText?.error = null
    }
}
