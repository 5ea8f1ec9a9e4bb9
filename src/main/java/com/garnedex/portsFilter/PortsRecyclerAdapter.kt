/*
 * Lists ports in a RecyclerView, and each row shows the port name, the country name and a country
 * flag loaded by Glide. setData swaps in a new list and redraws all rows. A click on a row reports
 * that port's id to the listener given through setOnPortClickListener.
 */
package com.garnedex.portsFilter

import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.garnedex.R
import com.garnedex.data.syncData.Port
import com.garnedex.utils.Constants

import java.util.ArrayList

class PortsRecyclerAdapter(private var ports: ArrayList<Port>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface PortClickListener {
        fun onItemClickListener(portId: Int)
    }

    /**
     * Stays null until setOnPortClickListener is called, and row clicks do nothing until then. It
     * is read at click time, so a later listener also serves rows that are already bound.
     */
    private var portClickListener: PortClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.list_item_port, parent, false)
        return PortHolder(view)
    }


    override fun getItemCount(): Int {
        return ports.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only PortHolder rows are bound, and onCreateViewHolder creates no other kind.
        if (holder is PortHolder) holder.bind(ports[position])
    }

    fun setOnPortClickListener(portClickListener: PortClickListener) {
        this.portClickListener = portClickListener
    }

    fun setData(ports: ArrayList<Port>) {

        Log.d(TAG, "setData: $ports")
        // The adapter keeps the passed list itself, not a copy, and notifyDataSetChanged rebinds
        // every row.
        this.ports = ports
        notifyDataSetChanged()
    }

    inner class PortHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(port: Port) {
            itemView.apply {
                findViewById<TextView>(R.id.text_port_name)?.text = port.portName
                findViewById<TextView>(R.id.text_country_name)?.text = port.countryName
                // The flag address is Constants.BASE_URL followed by the port's countryFlagUrl.
                Glide.with(itemView.context!!)
                    .load(Constants.BASE_URL + port.countryFlagUrl)
                    .apply(RequestOptions())
                    .into(findViewById<ImageView>(R.id.image_flag))
            }
            // The click listener is set on every bind, so a recycled holder reports the id of the
            // port it currently shows.
            itemView.setOnClickListener {
                portClickListener?.onItemClickListener(port.id)
            }
        }

    }

    private val TAG = "PortsRecyclerAdapter"
}
