/*
 * Binds a list of HeaderContent cards to slider item views, one card per position, each holder
 * inflated from the slider layout.
 */
package com.garnedex.headerHome

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.garnedex.R

class HeaderRecyclerAdapter(
    var contents: ArrayList<HeaderContent>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_slider, parent, false)
        return ContentHolder(view)
    }

    /**
     * Reads the current list size, so the item count follows contents if the list is changed or
     * replaced.
     */
    override fun getItemCount(): Int = contents.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder this adapter creates is a ContentHolder, so each bound position gets its
        // card.
        if (holder is ContentHolder) {
            holder.bind(contents[position])
        }
    }

    inner class ContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(headerContent: HeaderContent) {
            with(itemView) {
                // A null title or description is set as it is, which leaves that TextView empty.
                findViewById<TextView>(R.id.text_slider_title)?.text = headerContent.title
                findViewById<TextView>(R.id.text_slider_description)?.text = headerContent.description
                // When imageId is null, the image is cleared, so a recycled holder does not keep
                // the previous card's image.
                findViewById<ImageView>(R.id.image_slider)?.setImageResource(headerContent.imageId ?: 0)
            }
        }
    }
}
