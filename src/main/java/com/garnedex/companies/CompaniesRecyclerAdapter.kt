/*
 * Shows company cards in a RecyclerView and, while fewer companies are loaded than totalCount, one
 * extra footer row with a progress bar. Binding the last loaded company asks the load-more
 * listener for the next page. The listener's callback sets the network flag that the footer reads
 * when it is next bound. New pages are appended through dataRangeChanged. Taps go out through
 * CompanyClickListener, and favourite changes and removals come back in by company or by id.
 */
package com.garnedex.companies

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.garnedex.R
import com.garnedex.data.company.Company
import com.garnedex.utils.Constants
import com.garnedex.utils.gone
import kotlinx.android.synthetic.main.list_item_company_home.view.*

class CompaniesRecyclerAdapter(

    /* List of companies, this list will be updated with new items when user scrolls to the end of list */
    var companies: ArrayList<Company>,

    /* Total companies count */
    private val totalCount: Int,
    private var layoutManager: RecyclerView.LayoutManager,
    private val myCompanyId: Int? = null

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val TAG = "CompaniesRecyclerAdapte"
    // Row view types; a footer row is used only at position companies.size, and only while
    // totalCount exceeds the loaded count.
    private val LIST_ITEM = 0
    private val FOOTER_ITEM = 1

    /* Used to determine is there is active internet (Show progress bar, else hide it) */
    private var isNetworkAvailable = false

    private var loadMoreListener: OnLoadMoreListener? = null
    private var networkCheckListener: OnNetworkCheckListener? = null

    private var companyClickListener: CompanyClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == FOOTER_ITEM) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_footer, parent, false)
            return FooterHolder(view)
        }
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_company_home, parent, false)
        return CompanyHolder(view)
    }

    override fun getItemCount(): Int {
        // For example, with totalCount 50 and 20 loaded, this gives 21 rows, and row 20 is the
        // footer.
        return if (isLoadMoreAvailable())
            companies.size + 1
        else
            companies.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This runs each time the last loaded company (position size - 1) is bound, so rebinding
        // that row calls onLoadMore again.
        if (totalCount > companies.size && position == companies.size - 1) {
            // The callback only records the flag; the progress bar changes only when the footer is
            // bound again.
            loadMoreListener?.onLoadMore(callBack = object : OnLoadMoreCallback {
                override fun onNetworkAvailable() {
                    isNetworkAvailable = true
                }

                override fun onNetworkFailed() {
                    isNetworkAvailable = false
                }
            })
        }

        if (holder is CompanyHolder) {
            holder.bind(companies[position])
        } else if (holder is FooterHolder) {
            holder.bind()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (totalCount > companies.size && isFooter(position)) {
            FOOTER_ITEM
        } else {
            LIST_ITEM
        }
    }

    inner class CompanyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bind(company: Company) = with(itemView) {
            text_company_name?.text = company.companyName
            text_company_address?.text = company.companyAddress

            // The trailing comma yields "Category in Port, Country"; with no port the text keeps a
            // double space.
            var portName = ""
            if (!company.portName.isNullOrEmpty()) {
                portName = "${company.portName},"
            }

            if (!company.companyDescription.isNullOrEmpty()) {
                text_company_description?.text = company.companyDescription
            } else {
                text_company_description?.text =
                    "${company.parentCategoryName} in $portName ${company.countryName} "
            }

            // A null logo gets the placeholder, so a recycled row does not keep the previous
            // company's image.
            if (company.logoImageUrl != null) {
                if (findViewById<ImageView>(R.id.image_company) != null) {
                    // Absolute http or https URLs load as given; any other value is treated as a
                    // path relative to Constants.BASE_URL.
                    if (company.logoImageUrl!!.contains("https://") || company.logoImageUrl!!.contains("http://")) {
                        Glide.with(context).load(company.logoImageUrl).apply(RequestOptions())
                            .into(image_company)
                    } else {
                        Glide.with(context).load(
                            Constants.BASE_URL + company.logoImageUrl
                        ).apply(RequestOptions()).into(image_company)
                    }
                }
            } else {
                image_company?.setImageResource(R.drawable.company_placeholder)
            }

            // Handle favorite image
            if (company.isFavorite != null) {
                image_favourite?.visibility = View.VISIBLE
                // Any isFavorite value other than 0 or 1 leaves whatever image the recycled view
                // last had.
                if (company.isFavorite == 0) {
                    image_favourite?.setImageResource(R.drawable.not_favourite)
                } else if (company.isFavorite == 1) {
                    image_favourite?.setImageResource(R.drawable.favorite)
                }
            } else {
                image_favourite?.visibility = View.GONE
            }

            // User can't add his company to his favourite list, hide the icon
            if (company.id == myCompanyId) image_favourite.gone()

            // Handle company item click
            setOnClickListener {
                // Both listeners are created on every bind, so they always refer to the company
                // currently shown in this row.
                companyClickListener?.onItemClickListener(company = company)
            }
            // Handling Favourite or Unfavorite click
            image_favourite?.setOnClickListener {
                companyClickListener?.onFavouriteClicked(company = company)
            }
        }
    }

    inner class FooterHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        fun bind() {
            if (layoutManager is StaggeredGridLayoutManager) {
                // In a staggered grid the footer spans every column, so the progress bar sits
                // under all cards rather than in one column.
                val layoutParams = itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
                layoutParams.isFullSpan = true
            }

            if (isNetworkAvailable) {
                itemView.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
            } else {
                itemView.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            }

        }
    }

    private fun isLoadMoreAvailable() = totalCount > companies.size

    private fun isFooter(position: Int) = position == companies.size

    interface OnLoadMoreListener {
        fun onLoadMore(callBack: OnLoadMoreCallback)
    }

    interface OnLoadMoreCallback {
        fun onNetworkAvailable()
        fun onNetworkFailed()
    }

    interface OnNetworkCheckListener {
        fun onNetworkCheck(callBack: OnNetworkCheckCallBack)
    }

    interface OnNetworkCheckCallBack {
        fun onNetworkAvailable()
        fun onNetworkFailed()
    }

    interface CompanyClickListener {
        fun onItemClickListener(company: Company)
        fun onFavouriteClicked(company: Company)
    }

    fun setLoadMoreListener(loadMoreListener: OnLoadMoreListener) {
        this.loadMoreListener = loadMoreListener
    }

    fun setNetworkCheckListener(networkCheckListener: OnNetworkCheckListener) {
        this.networkCheckListener = networkCheckListener
    }

    // New companies are appended to the shared list. The old footer row, if any, now holds the
    // first new company and is rebound; the rows past the old count are inserted.
    fun dataRangeChanged(companies: ArrayList<Company>) {
        // oldCount includes the footer. For example, totalCount 50 with 20 loaded gives oldCount
        // 21 and start 20. After adding 20 more, row 20 is reported changed and rows 21 to 40
        // inserted, giving 41 rows with the footer last. If no footer existed before, the changed
        // range is empty.
        val oldCount = itemCount
        val start = this.companies.size
        this.companies.addAll(companies)
        notifyItemRangeChanged(start, oldCount - start)
        notifyItemRangeInserted(oldCount, itemCount - oldCount)
    }

    fun clearData() {
        // totalCount is not reset, so an empty list with a positive totalCount still shows one
        // footer row.
        companies.clear()
        notifyDataSetChanged()
    }

    fun setOnCompanyClickListener(companyClickListener: CompanyClickListener) {
        this.companyClickListener = companyClickListener
    }

    fun changeFavState(fav: Boolean, company: Company) {
        // Matching is by equals. The company object itself is mutated, and writing it back at the
        // same index does not change the list's contents. A company not in the list gives -1, and
        // the set call then throws.
        val position = companies.indexOf(company)
        if (fav) {
            company.isFavorite = 1
            companies[position] = company
        } else {
            company.isFavorite = 0
            companies[position] = company
        }
        notifyItemChanged(position)
    }

    fun changeFavStateWithId(fav: Boolean, companyId: Int) {
        // An id with no match is only logged, and no row changes.
        val company = companies.firstOrNull { it.id == companyId }
        Log.d(TAG, "changeFavStateWithId: $company")
        company?.let {
            changeFavState(fav, company = it)
        }
    }

    fun removeItem(companyId: Int) {
        // An unknown id gives -1, and removeAt throws. The footer position shifts down with the
        // list, since it is computed from companies.size.
        val position = companies.indexOfFirst { it.id == companyId }
        companies.removeAt(position)
        notifyItemRemoved(position)
    }

}
