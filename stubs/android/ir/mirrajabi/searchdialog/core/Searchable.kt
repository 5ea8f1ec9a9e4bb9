// Stand-in for SearchableDialog (ir.mirrajabi:searchable-dialog): no registry here serves it.
// Items a search dialog can list and match.
package ir.mirrajabi.searchdialog.core

/**
 * An item shown and matched in a search dialog by its title.
 */
interface Searchable {
    fun getTitle(): String?
}
