// Stand-in for SearchableDialog (ir.mirrajabi:searchable-dialog): no registry here serves it.
// Common type of the search dialogs handed to SearchResultListener.
package ir.mirrajabi.searchdialog.core

import android.content.Context
import android.support.v7.app.AppCompatDialog

/**
 * A dialog that lists items of type [T] to search and pick from.
 */
abstract class BaseSearchDialogCompat<T : Searchable>(context: Context) : AppCompatDialog(context)
