/*
 * Renders each Request as one list row and forwards row taps to a single registered listener. The
 * RecyclerView calls onCreateViewHolder to inflate list_item_request, then onBindViewHolder, which
 * hands the request at that position to RequestHolder.bind. The requestType fixed at construction
 * decides which company a row shows: SUBMITTED rows use the companyName and companyImageUrl
 * fields, RECEIVED rows use submitCompanyName and submitCompanyImageUrl. The listener is read at
 * click time, so setItemListener may be called after rows are bound.
 */
package com.garnedex.requests

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.garnedex.R
import com.garnedex.data.company.Request
import com.garnedex.data.company.RequestType
import com.garnedex.utils.Constants
import kotlinx.android.synthetic.main.list_item_request.view.*
import java.text.SimpleDateFormat
import java.util.Locale

class RequestAdapter(private val requestList: List<Request>, private val context: Context?, private val locale: Locale, private val requestType: RequestType) : RecyclerView.Adapter<RequestAdapter.RequestHolder>() {

    private val TAG = RequestAdapter::class.java.simpleName
    /**
     * Null until setItemListener runs; taps before then do nothing because of the safe call in the
     * click handler.
     */
    private var listener: ItemListener? = null

    interface ItemListener {

        fun onItemClicked(request: Request)

    }

    inner class RequestHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(request: Request) = with(itemView) {
            Log.d(TAG, "bind: $request")

            // Dates are shown day first with fixed English formatting, for example a createdDate
            // of 5 March 2019 becomes 05-03-2019; createdDate must be non-null or the !! throws.
            val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
            text_company_description.text = request.description
            text_request_date.text = dateFormat.format(request.createdDate!!)

            when (requestType) {
                RequestType.SUBMITTED -> {

                    // Absolute URLs are loaded as is, relative paths are resolved against the backend
                    if (request.companyImageUrl != null && request.companyImageUrl!!.contains("http"))
                        Glide.with(itemView.context).load(request.companyImageUrl).apply(RequestOptions().placeholder(R.drawable.home)).into(image_company)
                    else
                        Glide.with(itemView.context)
                                .load("${Constants.BASE_URL}${request.companyImageUrl}")
                                .apply(RequestOptions().placeholder(R.drawable.home))
                                .into(image_company)

                    text_company_name.text = request.companyName
                }
                RequestType.RECEIVED -> {

                    if (request.submitCompanyImageUrl != null && request.submitCompanyImageUrl!!.contains("http"))
                        Glide.with(itemView.context).load(request.submitCompanyImageUrl).apply(RequestOptions().placeholder(R.drawable.home)).into(image_company)
                    else
                        Glide.with(itemView.context)
                                .load("${Constants.BASE_URL}${request.submitCompanyImageUrl}")
                                .apply(RequestOptions().placeholder(R.drawable.home))
                                .into(image_company)

                    text_company_name.text = request.submitCompanyName
                }
            }

            // Handle item clicks here.
            setOnClickListener {
                Log.d(TAG, "bind: click  $listener")
                // The listener is looked up on each tap, so whichever listener is current at that
                // moment receives the request bound to this row.
                listener?.onItemClicked(request)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RequestHolder {
        Log.d(TAG, "onCreateViewHolder: ")
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_request, parent, false)
        return RequestHolder(view)
    }

    override fun onBindViewHolder(holder: RequestHolder, position: Int) {
        Log.d(TAG, "onBindViewHolder: ")
        holder.bind(requestList[position])
    }

    override fun getItemCount() = requestList.size

    fun setItemListener(listener: ItemListener) {
        this.listener = listener
    }

}
