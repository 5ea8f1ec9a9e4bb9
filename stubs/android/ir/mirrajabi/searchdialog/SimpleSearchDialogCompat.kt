// Stand-in for SearchableDialog (ir.mirrajabi:searchable-dialog): no registry here serves it.
// A small dialog built in code: title, search field and the list of item titles.
package ir.mirrajabi.searchdialog

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Filter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat
import ir.mirrajabi.searchdialog.core.SearchResultListener
import ir.mirrajabi.searchdialog.core.Searchable
import java.util.ArrayList

/**
 * Shows [title], a search field hinted with [searchHint] and the titles of [items]. Typing keeps
 * only the items whose title contains the text (case ignored); a tap hands the item and its
 * position in the shown list to [listener]. [filter] is accepted for the callers' call form and
 * not used.
 */
class SimpleSearchDialogCompat<T : Searchable>(
    context: Context,
    private val title: String,
    private val searchHint: String,
    filter: Filter?,
    private val items: ArrayList<T>,
    private val listener: SearchResultListener<T>
) : BaseSearchDialogCompat<T>(context) {

    private val shownItems = ArrayList<T>(items)

    init {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val padding = (16 * context.resources.displayMetrics.density).toInt()

        val titleView = TextView(context)
        titleView.text = title
        titleView.setPadding(padding, padding, padding, 0)

        val searchView = EditText(context)
        searchView.hint = searchHint
        searchView.setSingleLine()

        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, ArrayList<String>())
        val listView = ListView(context)
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ ->
            listener.onSelected(this, shownItems[position], position)
        }

        showMatching("", adapter)
        searchView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                showMatching(s?.toString() ?: "", adapter)
            }
        })

        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(padding, 0, padding, padding)
        layout.addView(titleView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        layout.addView(searchView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        layout.addView(listView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setContentView(layout)
    }

    /**
     * Keeps the items whose title contains [text] (case ignored; an empty text keeps all) and
     * shows their titles.
     */
    private fun showMatching(text: String, adapter: ArrayAdapter<String>) {
        shownItems.clear()
        shownItems.addAll(items.filter { (it.getTitle() ?: "").contains(text, ignoreCase = true) })
        adapter.clear()
        adapter.addAll(shownItems.map { it.getTitle() ?: "" })
    }
}
