/*
 * Loads images into an ImageView through Glide, cropped to a circle or to a center crop with
 * rounded corners. The source can be a URL string, a File, a drawable resource id or a Bitmap. It
 * also encodes a local image file as Base64 text. Every request is bound to the application
 * context rather than the context passed in, so it follows the application's lifecycle, not an
 * activity's. Most variants decode to a static ARGB_8888 bitmap and cache everything on disk. The
 * rounded variant that takes a placeholder uses Glide's defaults instead.
 */
package com.minetra.recordscreen.utils

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Base64
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

object ImageUtils {

    fun setCircleImage(
        context: Context,
        url: String,
        placeholderId: Int,
        imageView: ImageView
    ) {
        val options = RequestOptions()
        options.circleCrop()
        options.diskCacheStrategy(DiskCacheStrategy.ALL)
        options.format(DecodeFormat.PREFER_ARGB_8888)
        // A placeholder id of 0 means no placeholder. Only this URL variant also sets an error
        // image. The File, resource and Bitmap variants show the placeholder while loading but set
        // no error image.
        if (placeholderId != 0) {
            options.placeholder(placeholderId)
            options.error(placeholderId)
        }
        // asBitmap makes Glide decode a single static Bitmap, so an animated GIF shows only its
        // first frame.
        Glide.with(context.applicationContext)
            .asBitmap()
            .apply(options)
            .load(url)
            .into(imageView)
    }

    fun setCircleImage(
        context: Context,
        fileUrl: File,
        placeholderId: Int,
        imageView: ImageView
    ) {
        val options = RequestOptions()
        options.circleCrop()
        options.diskCacheStrategy(DiskCacheStrategy.ALL)
        options.format(DecodeFormat.PREFER_ARGB_8888)
        if (placeholderId != 0) {
            options.placeholder(placeholderId)
        }
        Glide.with(context.applicationContext)
            .asBitmap()
            .apply(options)
            .load(fileUrl)
            .into(imageView)
    }

    fun setCircleImage(
        context: Context,
        drawableId: Int,
        placeholderId: Int,
        imageView: ImageView
    ) {
        val options = RequestOptions()
        options.circleCrop()
        options.diskCacheStrategy(DiskCacheStrategy.ALL)
        options.format(DecodeFormat.PREFER_ARGB_8888)
        if (placeholderId != 0) {
            options.placeholder(placeholderId)
        }
        Glide.with(context.applicationContext)
            .asBitmap()
            .apply(options)
            .load(drawableId)
            .into(imageView)
    }

    fun setCircleImage(
        context: Context,
        bitmap: Bitmap,
        placeholderId: Int,
        imageView: ImageView
    ) {
        val options = RequestOptions()
        options.circleCrop()
        options.diskCacheStrategy(DiskCacheStrategy.ALL)
        options.format(DecodeFormat.PREFER_ARGB_8888)
        if (placeholderId != 0) {
            options.placeholder(placeholderId)
        }
        Glide.with(context.applicationContext)
            .asBitmap()
            .apply(options)
            .load(bitmap)
            .into(imageView)
    }

    fun setImageRoundCorner(
        context: Context,
        url: String,
        imageView: ImageView,
        placeholderId: Int,
        corner: Int
    ) {
        val options = RequestOptions()
        // The transforms run in order. The image is first center-cropped to the view's size, and
        // then its corners are rounded with a radius of corner pixels.
        options.transforms(CenterCrop(), RoundedCorners(corner))
        // Unlike the circle variants, placeholder and error are set even when placeholderId is 0.
        options.placeholder(placeholderId)
        options.error(placeholderId)
        // This variant sets no asBitmap, disk cache strategy or decode format, so Glide's defaults
        // apply, unlike the other corner variants.
        Glide.with(context.applicationContext)
            .load(url.trim { it <= ' ' })
            .apply(options)
            .into(imageView)
    }

    /**
     * 根据起始地址加载圆角图片
     * @param context
     * @param url
     * @param imageView
     * @param corner
     */
    fun setImageRoundCorner(context: Context, url: String, imageView: ImageView, corner: Int) {
        val options = RequestOptions()
        options.transforms(CenterCrop(), RoundedCorners(corner))
        // 加个缓存
        options.diskCacheStrategy(DiskCacheStrategy.ALL)
        options.format(DecodeFormat.PREFER_ARGB_8888)
        Glide.with(context.applicationContext)
            .asBitmap()
            .load(url.trim { it <= ' ' })
            .apply(options)
            .into(imageView)
    }

    /**
     * 根据起始文本路径加载圆角图片
     *
     * @param context
     * @param url
     * @param imageView
     * @param corner
     */
    fun setImageRoundCorner(context: Context, url: File, imageView: ImageView, corner: Int) {
        val options = RequestOptions()
        options.transforms(CenterCrop(), RoundedCorners(corner))
        // 加个缓存
        options.diskCacheStrategy(DiskCacheStrategy.ALL)
        options.format(DecodeFormat.PREFER_ARGB_8888)
        Glide.with(context.applicationContext)
            .asBitmap()
            .load(url)
            .apply(options)
            .into(imageView)
    }

    /**
     * 根据Bitmap加载圆角图片
     * @param context
     * @param bitmap
     * @param imageView
     * @param corner
     */
    fun setImageRoundCorner(context: Context, bitmap: Bitmap, imageView: ImageView, corner: Int) {
        val options = RequestOptions()
        options.transforms(CenterCrop(), RoundedCorners(corner))
        // 加个缓存
        options.diskCacheStrategy(DiskCacheStrategy.ALL)
        options.format(DecodeFormat.PREFER_ARGB_8888)
        Glide.with(context.applicationContext)
            .asBitmap()
            .load(bitmap)
            .apply(options)
            .into(imageView)
    }

    /**
     * 将本地图片地址变成base64位编码
     *
     * @param path
     * @return
     */
    fun imageToBase64(path: String): String? {
        // An empty path returns null before any file access.
        if (TextUtils.isEmpty(path)) {
            return null
        }
        var inputStream: InputStream? = null
        var data: ByteArray
        var result: String? = null
        try {
            // Any failure to open or read, such as a missing file, is caught below and leaves
            // result null. Base64.DEFAULT wraps the encoded text into lines of 76 characters and
            // ends it with a newline.
            inputStream = FileInputStream(path)
            //创建一个字符流大小的数组。
            data = ByteArray(inputStream.available())
            //写入数组
            inputStream.read(data)
            //用默认的编码格式进行编码
            result = Base64.encodeToString(data, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The stream is closed whether reading succeeded or failed. The null check covers the
            // case where the FileInputStream constructor threw before the stream was assigned.
            if (null != inputStream) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
        return result
    }
}
