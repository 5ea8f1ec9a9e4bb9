/*
 * Runs a three-card header slideshow that moves one card every two seconds and lights the matching
 * one of three indicator dots. The snap helper is attached in onActivityCreated, the Handler is
 * created in onStart, and each onResume builds the cards, a fresh adapter and a looping Runnable
 * posted on that Handler. onStop removes the Runnable. Because the Runnable reads the snapped card
 * before advancing, a card the user swiped to becomes the start of the next step.
 */
package com.garnedex.headerHome

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SnapHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.garnedex.R
import com.garnedex.base.BaseFragment

class HeaderHomeFragment: BaseFragment(), HeaderHomeContract.View {
    private val TAG = "HeaderHomeFragment"
    private lateinit var presenter: HeaderHomeContract.Presenter
    private lateinit var snapHelper: SnapHelper
    /**
     * Null until onStart; every use goes through a safe call, so nothing is posted before it
     * exists.
     */
    private var handler: Handler? = null
    /**
     * Kept in a field so that showData and onStop can remove the same loop they scheduled.
     */
    private var runnable: Runnable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        showData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        /**
         * Inflate the layout for this fragment
         */
        return inflater.inflate(R.layout.fragment_header_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must run before showData, because the slideshow Runnable asks this helper which card is
        // currently snapped.
        snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(requireView().findViewById(R.id.recycler_view))

        // Starting dot state marks card 0, which matches the list before any slide has run.
        requireView().findViewById<ImageView>(R.id.firstCircle)
            ?.setBackgroundResource(R.drawable.blue_circle)
        requireView().findViewById<ImageView>(R.id.secondCircle)
            ?.setBackgroundResource(R.drawable.gray_circle)
        requireView().findViewById<ImageView>(R.id.thirdCircle)
            ?.setBackgroundResource(R.drawable.gray_circle)
    }

    override fun setLoadingIndicator(isActive: Boolean) {
        TODO("not implemented")
    }

    override fun setPresenter(presenter: HeaderHomeContract.Presenter) {
        this.presenter = presenter
    }

    override fun showServerErrorMessage() = showServerError()

    override fun showAuthenticationErrorMessage() = showAuthenticationError()

    override fun showConnectionErrorMessage() = showConnectionError()

    override fun showMessage(message: String) {
        showMessageOf(message)
    }

    /**
     * Runs on every resume, so the cards, the adapter and the slideshow loop are rebuilt each
     * time; the earlier loop is removed first so that only one runs.
     */
    private fun showData() {
        handler?.removeCallbacks(runnable)
        val contents = arrayOf(
            HeaderContent(
            context?.resources?.getString(R.string.find_marine_services),
            context?.resources?.getString(R.string.easily_find_marine_services_in_seconds),
            R.drawable.loupe),
            HeaderContent(
            context?.resources?.getString(R.string.send_rfq_to_providers),
            context?.resources?.getString(R.string.contact_service_providers_and_request_quotes),
            R.drawable.contact
        ), HeaderContent(
            context?.resources?.getString(R.string.join_us_on_board),
            context?.resources?.getString(R.string.list_your_company_and_start_getting_quotes_request),
            R.drawable.unlink
        ))
        // Copies the three cards into the ArrayList the adapter takes; the adapter is rebuilt on
        // every resume.
        val headerRecyclerAdapter = HeaderRecyclerAdapter(contents = arrayListOf<HeaderContent>().apply { addAll(contents) })
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.adapter = headerRecyclerAdapter
        // Read once here, after the adapter is set, and captured by the Runnable below for every
        // later tick.
        val layoutManager = requireView().findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager

        runnable = object : Runnable {
            // Index of the card last shown; it is replaced by the snapped card's index whenever a
            // snap view is found, otherwise it keeps the value from the previous tick.
            var position = 0
            override fun run() {

                val snapView: View? = snapHelper.findSnapView(layoutManager)
                snapView?.also {
                    position = layoutManager?.getPosition(snapView)!!
                }

                // With three cards the step goes 0 to 1, 1 to 2, and 2 wraps to 0; for example, if
                // the user swiped to card 2, the next tick scrolls back to card 0 and lights the
                // first dot.
                if (position < headerRecyclerAdapter.itemCount) {
                    if (position != headerRecyclerAdapter.itemCount - 1) position++
                    else position = 0
                    // Dot choice follows the new position: 0 lights the first dot, 1 the second,
                    // and any other position the third.
                    if (position == 0) {
                        requireView().findViewById<ImageView>(R.id.firstCircle)
                            ?.setBackgroundResource(R.drawable.blue_circle)
                        requireView().findViewById<ImageView>(R.id.secondCircle)
                            ?.setBackgroundResource(R.drawable.gray_circle)
                        requireView().findViewById<ImageView>(R.id.thirdCircle)
                            ?.setBackgroundResource(R.drawable.gray_circle)
                    }
                    else if (position == 1) {
                        requireView().findViewById<ImageView>(R.id.firstCircle)
                            ?.setBackgroundResource(R.drawable.gray_circle)
                        requireView().findViewById<ImageView>(R.id.secondCircle)
                            ?.setBackgroundResource(R.drawable.blue_circle)
                        requireView().findViewById<ImageView>(R.id.thirdCircle)
                            ?.setBackgroundResource(R.drawable.gray_circle)
                    }
                    else {
                        requireView().findViewById<ImageView>(R.id.firstCircle)
                            ?.setBackgroundResource(R.drawable.gray_circle)
                        requireView().findViewById<ImageView>(R.id.secondCircle)
                            ?.setBackgroundResource(R.drawable.gray_circle)
                        requireView().findViewById<ImageView>(R.id.thirdCircle)
                            ?.setBackgroundResource(R.drawable.blue_circle)
                    }
                    requireView().findViewById<RecyclerView>(R.id.recycler_view)?.smoothScrollToPosition(position)
                    // Posting itself again keeps the loop going until onStop or the next showData
                    // removes it.
                    handler?.postDelayed(this, 2000) // schedule the next slide
                }
            }
        }
        // First slide comes two seconds after resume, not at once.
        handler?.postDelayed(runnable, 2000)
    }

    override fun onStart() {
        super.onStart()
        // Created without a Looper argument, so it posts to the thread running onStart, which is
        // the main thread; onStart comes before onResume, so showData finds it set.
        handler = Handler()
    }

    override fun onStop() {
        // Stops the slideshow while the fragment is not visible; the next onResume starts a new
        // loop through showData.
        handler?.removeCallbacks(runnable)
        super.onStop()
    }
}
