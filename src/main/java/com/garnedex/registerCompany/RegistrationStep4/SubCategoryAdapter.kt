/*
 * Shows a list of categories, each with a checkbox, and reports row taps to a registered
 * ItemListener. A box is checked when the category id is in selectedIds. The adapter reads
 * selectedIds at each bind and never writes to it. So a toggled row that scrolls away and is
 * rebound shows whatever selectedIds holds at that time.
 */
package com.garnedex.registerCompany.RegistrationStep4

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.garnedex.R
import com.garnedex.data.syncData.Category

import kotlinx.android.synthetic.main.list_item_sub_category.view.*

import java.util.Locale

class SubCategoryAdapter(private val categoryList: List<Category>,
                         private val context: Context?,
                         private val locale: Locale,
                         private val selectedIds:List<Int>)
    : RecyclerView.Adapter<SubCategoryAdapter.CategoryHolder>() {
    interface ItemListener {
        fun onCheckBoxChanged(isChecked: Boolean,subCategory: Category)
    }

    /**
     * Stays null until setItemClickListener is called; taps still flip the checkbox without it.
     */
    private var listener: ItemListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_sub_category, parent, false)
        return CategoryHolder(view)
    }

    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        holder.bind(categoryList[position])
    }

    fun setItemClickListener(listener: ItemListener) {
        this.listener = listener
    }

    inner class CategoryHolder(val view: View): RecyclerView.ViewHolder(view) {

        fun bind(category: Category){
            view.txtSubCategory.text = category.categoryName

            // Both branches set the checkbox explicitly, because a recycled view still holds the
            // checked state of the row it showed before.
            if (selectedIds.contains(category.id)){
                view.checkboxSubCategory.isChecked = true
            } else {
                view.checkboxSubCategory.isChecked = false
            }

            // Tapping anywhere on the row flips the checkbox and passes the new state with this
            // row's category. The listener is read at click time, so one set after binding still
            // receives the event.
            view.setOnClickListener {
                view.checkboxSubCategory.isChecked = !view.checkboxSubCategory.isChecked
                listener?.onCheckBoxChanged(view.checkboxSubCategory.isChecked,category)
            }
        }
    }

}
