package com.garnedex.utils

import android.Manifest

/**
 * Permission sets requested at runtime.
 */
object PermissionsUtils {

    /**
     * Needed to pick an image or file from storage and to save the re-encoded picture.
     */
    val permissionsImage: Array<String> = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
}
