/*
 * Shows categories as checkable rows and reports each checkbox change to one registered listener,
 * with the category id and whether the box is now checked. selectedSubcategories is only read
 * here: it decides whether a row starts checked when it is bound. Binding takes three steps in
 * order: clear the old checkbox listener, set the state, then attach a new listener tied to the
 * bound category. onBindViewHolder then sets the final check state through changeCheckState.
 */
package com.garnedex.subcategories

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.garnedex.R
import com.garnedex.data.syncData.Category

class SubcategoriesRecyclerAdapter(var subcategories: ArrayList<Category>, var selectedSubcategories: ArrayList<Int>) :
RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Implemented by the host; add is true when the row's box became checked and false when it was
     * cleared.
     */
    interface SubcategoryClickListener{
        fun onItemClickListener(subcategoryId:Int,add:Boolean)
    }

    /**
     * Stays null until setOnSubcategoryClickListener is called, and the safe calls drop any change
     * made before then.
     */
    private var subcategoryClickListener: SubcategoryClickListener?=null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_subcategories, parent, false)
        return SubcategoryHolder(v)

    }

    inner class SubcategoryHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        /**
         * Returns the result of the safe call that attaches the checkbox listener: Unit, or null
         * when the row has no view with that checkbox id.
         */
        fun bind(subcategory: Category): Unit? {

            itemView.findViewById<TextView>(R.id.text_checkbox_subcategory)?.text = subcategory.categoryName
            // A recycled row still has the listener of the subcategory it showed before; it is
            // removed so that setting the box below reports nothing for that one.
            itemView.findViewById<CheckBox>(R.id.checkbox_subcategory)?.setOnCheckedChangeListener(null)

            // Rows are matched by category id, so an id listed in selectedSubcategories checks the
            // box for that row.
            if(selectedSubcategories.contains(subcategory.id)){

                itemView.findViewById<CheckBox>(R.id.checkbox_subcategory).isChecked = true
            }


            // Tapping anywhere on the row toggles the checkbox
            itemView.setOnClickListener(object : View.OnClickListener {
                // Flipping the box here runs the checkbox listener attached below, so a tap on the
                // row is reported like a tap on the box.
                override fun onClick(view: View?) {
                    if (itemView.findViewById<CheckBox>(R.id.checkbox_subcategory).isChecked) {
                        changeCheckState(false)
                    } else {
                        changeCheckState(true)
                    }
                }

            })

            // The listener captures this subcategory, so each report carries the id of the
            // category bound to the row now.
            return itemView.findViewById<CheckBox>(R.id.checkbox_subcategory)?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

                    if(isChecked){

                        subcategoryClickListener?.onItemClickListener(subcategory.id,true)
                    } else {

                        subcategoryClickListener?.onItemClickListener(subcategory.id,false)
                    }
                }


            })

        }

        /**
         * Setting isChecked runs the listener attached in bind whenever the state actually
         * changes.
         */
        fun changeCheckState(isChecked:Boolean){
            itemView.findViewById<CheckBox>(R.id.checkbox_subcategory).isChecked = isChecked
        }
    }

    override fun getItemCount(): Int {
        return subcategories.size
    }

    /**
     * Holders of any other type are left untouched.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is SubcategoryHolder){

            holder.bind(subcategories[position])
            // For example, with selectedSubcategories [3, 7], the row for id 7 ends checked and
            // the row for id 5 ends unchecked.
            if(selectedSubcategories.contains(subcategories[position].id)){

                holder.changeCheckState(true)
            } else{

                holder.changeCheckState(false)
            }
        }
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    fun setOnSubcategoryClickListener(subcategoryClickListener: SubcategoryClickListener){

        this.subcategoryClickListener = subcategoryClickListener
    }

}
