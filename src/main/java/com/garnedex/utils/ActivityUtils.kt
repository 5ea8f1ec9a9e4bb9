package com.garnedex.utils

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.util.Log
import com.garnedex.R

/**
 * Helpers for adding and replacing fragments in an activity.
 */
class ActivityUtils {


    /**
     * Add a fragment with slide animation.
     *
     * @param fragmentManager ClientFragmentManager.
     * @param fragment        The fragment to add.
     * @param frameId         A frame layout Id.
     */

    fun addFragmentToActivity(
        fragmentManager: FragmentManager, fragment: Fragment, frameId: Int
    ): Boolean {
        val transaction = fragmentManager.beginTransaction()
        // Enter and exit animations come first; the second pair runs when the back stack is
        // popped.
        transaction.setCustomAnimations(
            R.anim.slide_in,
            R.anim.slide_out,
            R.anim.slide_in_back,
            R.anim.slide_out_back
        )
        // Tagged with the simple class name, so findFragmentByTag with that name finds it. Two
        // fragments of one class share a tag.
        transaction.add(frameId, fragment, fragment.javaClass.simpleName)
        // commit() runs later, not immediately, and throws IllegalStateException if the activity
        // state has already been saved.
        transaction.commit()
        // Always returns true.
        return true
    }

    /**
     * Replace a fragment with fade animation.
     *
     * @param fragmentManager ClientFragmentManager.
     * @param fragment        The new fragment to replace with.
     * @param frameId         A frame layout Id.
     */

    fun replaceFragmentToActivity(
        fragmentManager: FragmentManager, fragment: Fragment, frameId: Int
    ): Boolean {
        val transaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.fade_in,
            R.anim.fade_out
        )
        // Replaces every fragment in the container; without a back stack entry, Back does not
        // bring the old one back.
        transaction.replace(frameId, fragment, fragment.javaClass.simpleName)
        transaction.commit()
        return true
    }

    // replace fragment to back stack with custom animation
    fun replaceFragmentToActivityBackStack(
        fragmentManager: FragmentManager, fragment: Fragment, frameId: Int
    ): Boolean {
        val transaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.slide_in,
            R.anim.slide_out,
            R.anim.slide_in_back,
            R.anim.slide_out_back
        )
        // No tag is given here, so this fragment cannot be found by tag. The back stack entry is
        // named by its simple class name.
        transaction.replace(frameId, fragment)
        transaction.addToBackStack(fragment.javaClass.simpleName)
        Log.d("Fragment::New", fragment.javaClass.simpleName)
        transaction.commit()
        return true
    }

    //  add fragment to back stack with custom animation.
    fun addFragmentToActivityBackStack(
        fragmentManager: FragmentManager, fragment: Fragment, frameId: Int
    ): Boolean {
        val transaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.slide_in,
            R.anim.slide_out,
            R.anim.slide_in_back,
            R.anim.slide_out_back
        )
        transaction.add(frameId, fragment, fragment.javaClass.simpleName)
        // The back stack entry uses the full class name while the tag uses the simple name, so
        // popping by name needs the full name.
        transaction.addToBackStack(fragment.javaClass.name)
        transaction.commit()
        return true
    }

    // replace fragment to back stack with custom animation and bundle
    fun replaceFragmentToActivityBackStack(
        fragmentManager: FragmentManager,
        fragment: Fragment,
        frameId: Int,
        bundle: Bundle
    ): Boolean {
        val transaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.slide_in,
            R.anim.slide_out,
            R.anim.slide_in_back,
            R.anim.slide_out_back
        )
        transaction.replace(frameId, fragment, fragment.javaClass.simpleName)
        transaction.addToBackStack(fragment.javaClass.simpleName)
        // Arguments can only be set on a fragment not yet added; otherwise setArguments throws.
        fragment.arguments = bundle
        Log.d("Fragment::New", fragment.javaClass.simpleName)

        transaction.commit()
        return true
    }

    // add fragment with fade animation
    fun addFragmentToActivityWithFadeAnimation(
        fragmentManager: FragmentManager,
        fragment: Fragment,
        frameId: Int
    ): Boolean {
        val transaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.fade_in,
            R.anim.fade_out
        )
        transaction.add(frameId, fragment, fragment.javaClass.simpleName)
        transaction.commit()
        return true
    }
}
