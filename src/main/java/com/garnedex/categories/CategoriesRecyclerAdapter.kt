/*
 * Binds categories to list rows, each showing a title and an image. Taps are reported as category
 * ids to one listener set from outside. Images load through Glide from the base URL plus the
 * category's relative path, with a bundled drawable as the fallback.
 */
package com.garnedex.categories

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.garnedex.R
import com.garnedex.data.syncData.Category
import com.garnedex.utils.Constants

class CategoriesRecyclerAdapter(var categories: ArrayList<Category>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null until setOnCategoryClickListener runs; taps made before then are ignored.
     */
    private var categoryClickListener: CategoryClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_categories, parent, false)
        return CategoryHolder(view)
    }
    override fun getItemCount(): Int = categories.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? CategoryHolder)?.bind(categories[position])
    }
    inner class CategoryHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun bind(category: Category) {

            itemView.findViewById<TextView?>(R.id.text_category_title)?.text = category.categoryName

            // A null or empty image path, or a row without the image view, takes the
            // default-drawable branch.
            if (!category.categoryImageUrl.isNullOrEmpty() && itemView.findViewById<ImageView?>(R.id.image_category) != null) {
                Glide.with(itemView.context)
                        .load(Constants.BASE_URL + category.categoryImageUrl)
                        .into(itemView.findViewById<ImageView?>(R.id.image_category)!!)
            }
            else
                itemView.findViewById<ImageView?>(R.id.image_category)?.setImageResource(R.drawable.category)

            // The click handler captures this category, so rebinding a recycled row makes its tap
            // report the new item's id.
            itemView.setOnClickListener { categoryClickListener?.onItemClickListener(category.id) }
        }
    }
    interface CategoryClickListener{
        fun onItemClickListener(categoryId: Int)
    }
    fun setOnCategoryClickListener(categoryClickListener: CategoryClickListener){ this.categoryClickListener = categoryClickListener }
}
