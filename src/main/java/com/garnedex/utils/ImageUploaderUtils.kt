package com.garnedex.utils

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.provider.MediaStore
import android.util.Log

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * Prepares a picked or photographed image for upload: decodes it at a reduced size, turns camera
 * shots upright, writes the result to a JPEG file of the app and gives its path for the upload.
 */
object ImageUploaderUtils {

    private const val TAG = "ImageUploaderUtils"

    private const val JPEG_QUALITY = 90

    /**
     * Decodes the image at uri, halving its size until both sides are at most requiredSize.
     * Returns null when the content is not a decodable image or context or uri is null. Throws
     * FileNotFoundException when uri cannot be opened.
     */
    @Throws(FileNotFoundException::class)
    fun decodeUri(context: Context?, uri: Uri?, requiredSize: Int): Bitmap? {
        val contentResolver = context?.contentResolver ?: return null
        if (uri == null) return null

        // First pass reads only the dimensions.
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }

        var width = bounds.outWidth
        var height = bounds.outHeight
        var scale = 1
        while (width > requiredSize || height > requiredSize) {
            width /= 2
            height /= 2
            scale *= 2
        }

        val options = BitmapFactory.Options()
        options.inSampleSize = scale
        return contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    }

    /**
     * Rotates a camera picture by the orientation stored in its EXIF data. selectedImage is the
     * file:// Uri the camera wrote to.
     */
    @Throws(IOException::class)
    fun rotateImageIfRequired(context: Context?, img: Bitmap?, selectedImage: Uri): Bitmap? {
        val exif = ExifInterface(selectedImage.path ?: throw FileNotFoundException("No file path in $selectedImage"))
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(img, 90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(img, 180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(img, 270f)
            else -> img
        }
    }

    private fun rotateImage(img: Bitmap?, degree: Float): Bitmap? {
        if (img == null) return null
        val matrix = Matrix()
        matrix.postRotate(degree)
        return Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)
    }

    /**
     * Writes the bitmap as a new JPEG file in the app's cache directory and returns its file://
     * Uri, or null when there is nothing to write or the write fails.
     */
    fun getImageUri(context: Context?, bitmap: Bitmap?): Uri? {
        if (context == null || bitmap == null) return null
        // A new name each time, so an image loader never shows an earlier picture for it.
        val file = File(context.cacheDir, "IMG_" + System.currentTimeMillis() + ".jpg")
        return try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
            Uri.fromFile(file)
        } catch (e: IOException) {
            Log.e(TAG, "getImageUri: ", e)
            null
        }
    }

    /**
     * The path of the file behind uri, to be shown with a "file://" prefix. Same result as
     * [getPath].
     */
    fun getRealPathFromURI(context: Context?, uri: Uri?): String? {
        return getPath(context, uri)
    }

    /**
     * A local file path for uri, which the upload opens as a File: the path itself for a file
     * Uri; for a content Uri the MediaStore DATA column when the provider has it, otherwise the
     * path of a copy in the cache directory. Null when neither works.
     */
    fun getPath(context: Context?, uri: Uri?): String? {
        if (context == null || uri == null) return null
        return when (uri.scheme) {
            null, ContentResolver.SCHEME_FILE -> uri.path
            ContentResolver.SCHEME_CONTENT -> getDataColumn(context, uri) ?: copyToCacheFile(context, uri)
            else -> null
        }
    }

    private fun getDataColumn(context: Context, uri: Uri): String? {
        val projection = arrayOf(MediaStore.MediaColumns.DATA)
        return try {
            context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            }
        } catch (e: IllegalArgumentException) {
            // Providers that do not know the column reject the projection.
            null
        }
    }

    private fun copyToCacheFile(context: Context, uri: Uri): String? {
        val file = File(context.cacheDir, "UPLOAD_" + System.currentTimeMillis())
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { stream -> FileOutputStream(file).use { stream.copyTo(it) } }
            file.absolutePath
        } catch (e: IOException) {
            Log.e(TAG, "copyToCacheFile: ", e)
            null
        }
    }

    /**
     * The bitmap compressed as JPEG; empty when bitmap is null.
     */
    fun encodeAndCompressImage(bitmap: Bitmap?): ByteArray {
        val stream = ByteArrayOutputStream()
        bitmap?.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream)
        return stream.toByteArray()
    }
}
