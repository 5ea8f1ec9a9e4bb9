package com.garnedex.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Turns a document picked through the Storage Access Framework into a local file that can be
 * uploaded.
 */
object FileUtils {

    private const val TAG = "FileUtils"

    /**
     * Largest attachment accepted, in bytes (5 MB).
     */
    const val MAX_FILE_SIZE: Long = 5L * 1024 * 1024

    private const val BUFFER_SIZE = 8 * 1024

    /**
     * Copies the document at uri into the app's cache directory. The result pair is (display
     * name, copy); the copy is null when the document is larger than [MAX_FILE_SIZE]. The work is
     * done at once; the returned task is already complete, so its listeners run on the main
     * thread. It fails with the IOException when the document cannot be read or copied.
     */
    fun openFileUsingStorageAccessFramework(context: Context?, contentResolver: ContentResolver?, uri: Uri): Task<Pair<String?, File?>> {
        if (context == null || contentResolver == null) {
            return Tasks.forException<Pair<String?, File?>>(IOException("No context to open $uri"))
        }
        return try {
            val name = getDisplayName(contentResolver, uri)
            val file = copyToCache(context, contentResolver, uri, name)
            Tasks.forResult<Pair<String?, File?>>(Pair(name, file))
        } catch (e: IOException) {
            Log.e(TAG, "openFileUsingStorageAccessFramework: ", e)
            Tasks.forException<Pair<String?, File?>>(e)
        }
    }

    /**
     * The name the provider shows for the document, or the last segment of the Uri when it gives
     * none.
     */
    private fun getDisplayName(contentResolver: ContentResolver, uri: Uri): String? {
        val projection = arrayOf(OpenableColumns.DISPLAY_NAME)
        val name = contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
        }
        return name ?: uri.lastPathSegment
    }

    /**
     * Copies at most [MAX_FILE_SIZE] bytes; a longer document is dropped and null returned.
     */
    @Throws(IOException::class)
    private fun copyToCache(context: Context, contentResolver: ContentResolver, uri: Uri, name: String?): File? {
        val fileName = (name ?: "attachment_" + System.currentTimeMillis()).replace('/', '_')
        val file = File(context.cacheDir, fileName)
        val input = contentResolver.openInputStream(uri) ?: throw IOException("Unable to open $uri")

        var tooLarge = false
        input.use { stream ->
            FileOutputStream(file).use { output ->
                val buffer = ByteArray(BUFFER_SIZE)
                var total = 0L
                while (true) {
                    val read = stream.read(buffer)
                    if (read == -1) break
                    total += read
                    if (total > MAX_FILE_SIZE) {
                        tooLarge = true
                        break
                    }
                    output.write(buffer, 0, read)
                }
            }
        }

        if (tooLarge) {
            file.delete()
            return null
        }
        return file
    }
}
