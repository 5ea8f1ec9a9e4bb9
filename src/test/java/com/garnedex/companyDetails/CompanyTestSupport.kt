package com.garnedex.companyDetails

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import android.widget.TextView
import com.garnedex.R
import com.garnedex.companies.CompaniesFragment
import com.garnedex.waitFor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Helpers shared by the company, favourite and claim job tests. */

/** Opens a company's details the way a list row does, and waits for them. */
internal fun openDetails(companyId: Int): CompanyDetailsActivity =
    Robolectric.buildActivity(CompanyDetailsActivity::class.java, Intent().putExtra(CompaniesFragment.COMPANY_ID, companyId))
        .setup().get().also { waitLoaded(it) }

internal fun waitLoaded(activity: Activity) = waitFor { activity.findViewById<TextView>(R.id.text_company_name).text.isNotEmpty() }

/** Runs the main looper with the clock moving, so posted layouts and frames happen too. */
internal fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

/** Waits until the latest started activity is one that [match]es, and takes it. */
internal fun nextStarted(match: (Intent) -> Boolean): Intent {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    waitFor { app.peekNextStartedActivity()?.let(match) == true }
    return app.nextStartedActivity
}

internal fun nextStarted(activity: Class<out Activity>): Intent = nextStarted { it.component?.className == activity.name }

/** The text of the Snackbar shown in [activity], if any. */
internal fun snackbarText(activity: Activity): String? {
    settle()
    return activity.window.decorView.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString()
}

/** True when [view] shows the drawable [res]. */
internal fun ImageView.shows(res: Int): Boolean =
    drawable != null && drawable.constantState == ContextCompat.getDrawable(context, res)!!.constantState
