// Stand-in for SearchableDialog (ir.mirrajabi:searchable-dialog): no registry here serves it.
// Receives the item picked in a search dialog.
package ir.mirrajabi.searchdialog.core

/**
 * Called with the dialog, the picked item and its position in the list as shown (after
 * filtering). The dialog stays open until the listener dismisses it.
 */
fun interface SearchResultListener<T> {
    fun onSelected(dialog: BaseSearchDialogCompat<*>, item: T, position: Int)
}
