/*
 * Glide extension functions that load images into an ImageView or the cache from URL strings,
 * bitmaps or base64 text, with optional center-crop and rounded-corner transforms and success or
 * failure callbacks. URL strings without a scheme get a prefix read from Firebase Remote Config,
 * and requested sizes travel as w, h and sharp query parameters. createRequestBuilder is the
 * shared core behind loadIncremental and preload. It builds a chain where a small thumbnail, and
 * optionally a mid-size image, show until the full image arrives. setFullscreenExpand opens a
 * full-screen gallery and runs loadIncremental for each page it shows.
 */
package com.midarex.foodak2020.utils.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Base64
import android.widget.ImageView
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.midarex.foodak2020.R
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.extensions.px
import com.stfalcon.imageviewer.StfalconImageViewer

/**
 * Builds the progressive request through createRequestBuilder and starts it against this view.
 * viewHeight and viewWidth are not passed, so percentage-based thumbnail and mid sizes are
 * computed from 1 rather than from the view's size.
 */
fun ImageView.loadIncremental(
    centerCrop : Boolean = false,
    imageUrl : String,
    roundedCorners : Int? = null,
    onSuccess : ((Drawable) -> Unit)? = null,
    onFailed : (() -> Unit)? = null,
    placeholderDrawable : Drawable? = null,
    placeholder : Int? = null,
    resize : Int? = null,
    thumbPercentage : Float? = null,
    thumbSize : Int? = null,
    midImagePercentage : Float? = null,
    midImageSize : Int? = null,
    priority : Priority? = null
){
    context.createRequestBuilder(centerCrop,imageUrl,roundedCorners,onSuccess,onFailed,placeholderDrawable,placeholder,
        resize,thumbPercentage,thumbSize,midImagePercentage,midImageSize,priority).into(this)
}

/**
 * Runs the same request as loadIncremental with no target, so it only warms Glide's caches; the
 * callbacks still fire through the listener createRequestBuilder attaches.
 */
fun Context.preload(
    centerCrop : Boolean = false,
    imageUrl : String,
    roundedCorners : Int? = null,
    onSuccess : ((Drawable) -> Unit)? = null,
    onFailed : (() -> Unit)? = null,
    placeholderDrawable : Drawable? = null,
    placeholder : Int? = null,
    resize : Int? = null,
    thumbPercentage : Float? = null,
    thumbSize : Int? = null,
    midImagePercentage : Float? = null,
    midImageSize : Int? = null,
    priority : Priority? = null
){
    createRequestBuilder(centerCrop,imageUrl,roundedCorners,onSuccess,onFailed,placeholderDrawable,placeholder,
        resize,thumbPercentage,thumbSize,midImagePercentage,midImageSize,priority).preload()
}

/**
 * Returns an unstarted request for the full-size url. Unless a placeholder is given, its thumbnail
 * is a chain of smaller variants of the same address. Every request in the chain uses
 * DiskCacheStrategy.ALL, and all of them share the same priority and transform options.
 */
fun Context.createRequestBuilder(
    centerCrop : Boolean = false,
    imageUrl : String,
    roundedCorners : Int? = null,
    onSuccess : ((Drawable) -> Unit)? = null,
    onFailed : (() -> Unit)? = null,
    placeholderDrawable : Drawable? = null,
    placeholder : Int? = null,
    resize : Int? = null,
    thumbPercentage : Float? = null,
    thumbSize : Int? = null,
    midImagePercentage : Float? = null,
    midImageSize : Int? = null,
    priority : Priority? = null,
    viewHeight : Int? = null,
    viewWidth : Int? = null) : GlideRequest<Drawable> {

    var url = imageUrl

    val remoteConfigImgPath = Firebase.remoteConfig.getString("images_path_url")
    // Only the server's relative paths (no scheme) get the remote prefix; http(s), content and file
    // addresses load as they are. An empty config value leaves url unchanged.
    if(remoteConfigImgPath.isNotEmpty() && Uri.parse(url).scheme == null) url = remoteConfigImgPath+url

    // thumbSize wins when set; otherwise the view dimension, defaulting to 1, is scaled by the
    // percentage, also defaulting to 1. With no view height and thumbPercentage 0.25, this gives
    // (1 * 0.25).toInt() = 0, so h=0; with neither value set it gives h=1.
    val thumbHeight = thumbSize ?: ((viewHeight?.toFloat() ?: 1f) * (thumbPercentage ?: 1f)).toInt()
    val thumbWidth = thumbSize ?: ((viewWidth?.toFloat() ?: 1f) * (thumbPercentage ?: 1f)).toInt()

    // Picks "&" when the address already has a query string so that the added parameters extend
    // it. For example, "a.jpg?v=2" becomes "a.jpg?v=2&w=..&h=..&sharp=1".
    val prefix = if(url.contains("?")) "&" else "?"
    // The thumbnail address is built before resize is applied, so it carries only its own w and h
    // values.
    val thumbUrl = "$url${prefix}w=${thumbWidth}&h=${thumbHeight}&sharp=1"

    // check for resize
    if (resize != null){
        url = if (url.contains("?"))
            "$url&w=$resize&h=$resize&sharp=1"
        else
            "$url?w=$resize&h=$resize&sharp=1"
    }

    var requestOptions = RequestOptions()

    if(priority != null)
        requestOptions = requestOptions.priority(priority)

    // When both transforms are set, CenterCrop is listed before RoundedCorners, so the corners are
    // cut from the cropped image.
    if (roundedCorners != null && centerCrop) {
        requestOptions = requestOptions.transform(CenterCrop(), RoundedCorners(roundedCorners.px()))
    } else if (roundedCorners != null) {
        requestOptions = requestOptions.transform(RoundedCorners(roundedCorners.px()))
    } else if (centerCrop) {
        requestOptions = requestOptions.transform(CenterCrop())
    }

    // Both overrides return false, so Glide still puts the resource or the error state into the
    // target after the callback runs.
    val listener: RequestListener<Drawable> = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            onFailed?.invoke()
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            onSuccess?.invoke(resource)
            return false
        }

    }

    // check for low res

    var requestManager = if (midImagePercentage != null || midImageSize != null){
        // Uses the same size rule as the thumbnail. However, midUrl is built from url after resize
        // was appended, so with both set the address carries the resize w and h values followed by
        // the mid w and h values.
        val midHeight = midImageSize ?: ((viewHeight?.toFloat() ?: 1f) * (midImagePercentage ?: 1f)).toInt()
        val midWidth = midImageSize ?: ((viewWidth?.toFloat() ?: 1f) * (midImagePercentage ?: 1f)).toInt()
        val midPrefix = if(url.contains("?")) "&" else "?"
        val midUrl = "$url${midPrefix}w=${midWidth}&h=${midHeight}&sharp=1"

        // The mid-size image loads with the thumbnail image as its own thumbnail. The visible
        // order is therefore thumbnail, then mid-size, then the full image.
        GlideApp.with(this).load(midUrl).thumbnail(GlideApp.with(this).load(thumbUrl).diskCacheStrategy(DiskCacheStrategy.ALL).apply(requestOptions)).diskCacheStrategy(DiskCacheStrategy.ALL).apply(requestOptions)
    }else{
        GlideApp.with(this).load(thumbUrl).diskCacheStrategy(DiskCacheStrategy.ALL).apply(requestOptions)
    }

    // The thumbnail chain reports to the callbacks only when both are supplied. With the main
    // request also using the listener, onSuccess can then run once for each stage that finishes.
    if (onFailed != null && onSuccess != null)
        requestManager = requestManager.listener(listener)

    var requestBuilder = GlideApp.with(this)
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.ALL)

    // An integer placeholder takes precedence over a Drawable one. Either of them replaces the
    // thumbnail chain entirely, so the thumbnail and mid-size variants are not requested.
    requestBuilder = if(placeholder != null) {
        requestBuilder.placeholder(placeholder)
    }else if (placeholderDrawable != null){
        requestBuilder.placeholder(placeholderDrawable)
    }else
        requestBuilder.thumbnail(requestManager)

    return requestBuilder.apply((requestOptions))
        .listener(listener)
}

/**
 * Single-stage load with a cross-fade transition; the address gets the same Remote Config prefix
 * and optional resize parameters that createRequestBuilder applies.
 */
fun ImageView.load(
    centerCrop : Boolean = false,
    imageUrl : String,
    roundedCorners : Int? = null,
    onSuccess : ((Drawable) -> Unit)? = null,
    onFailed : (() -> Unit)? = null,
    placeholder : Int? = null,
    resize : Int? = null){
    var url = imageUrl

    val remoteConfigImgPath = Firebase.remoteConfig.getString("images_path_url")
    if(remoteConfigImgPath.isNotEmpty() && Uri.parse(url).scheme == null) url = remoteConfigImgPath+url

    // check for resize
    if (resize != null){
        url = if (url.contains("?"))
            "$url&w=$resize&h=$resize&sharp=1"
        else
            "$url?w=$resize&h=$resize&sharp=1"
    }

    // Only the integer placeholder is supported here, and it is applied before the transforms.
    var glide =
        if(placeholder != null)
            GlideApp.with(this).load(url).transition(withCrossFade()).placeholder(placeholder)
        else
            GlideApp.with(this).load(url).transition(withCrossFade())

    if (roundedCorners != null && centerCrop) {
        glide = glide
            .apply(
                RequestOptions()
                    .transform(CenterCrop(), RoundedCorners(roundedCorners.px()))
            )
    } else
        if (roundedCorners != null) {
            glide = glide
                .apply(
                    RequestOptions()
                        .transform(RoundedCorners(roundedCorners.px()))
                )
        } else
            if (centerCrop) {
                glide = glide
                    .apply(
                        RequestOptions()
                            .transform(CenterCrop())
                    )
            }

    // The later load(Uri.parse(url)) replaces the String model set earlier on this builder, and it
    // keeps the transition, placeholder and transforms already applied. Both callbacks return
    // false so Glide still displays the result.
    glide
        .listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                onFailed?.invoke()
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                onSuccess?.invoke(resource)
                return false
            }

        })
        .load(Uri.parse(url))
        .into(this)

}

/**
 * Same transforms and callbacks as the String overload, applied to an in-memory Bitmap that gets
 * no URL handling or resize.
 */
fun ImageView.load(
    centerCrop : Boolean = false,
    imageUrl : Bitmap,
    roundedCorners : Int? = null,
    onSuccess : ((Drawable) -> Unit)? = null,
    onFailed : (() -> Unit)? = null,
    placeholder : Int? = null){

    var glide =
        if(placeholder != null)
            GlideApp.with(this).load(imageUrl).transition(withCrossFade()).placeholder(placeholder)
        else
            GlideApp.with(this).load(imageUrl).transition(withCrossFade())

    if (roundedCorners != null && centerCrop) {
        glide = glide
            .apply(
                RequestOptions()
                    .transform(CenterCrop(), RoundedCorners(roundedCorners.px()))
            )
    } else
        if (roundedCorners != null) {
            glide = glide
                .apply(
                    RequestOptions()
                        .transform(RoundedCorners(roundedCorners.px()))
                )
        } else
            if (centerCrop) {
                glide = glide
                    .apply(
                        RequestOptions()
                            .transform(CenterCrop())
                    )
            }

    // The model is set again to the same bitmap by the final load call before the request starts.
    glide
        .listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                onFailed?.invoke()
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                onSuccess?.invoke(resource)
                return false
            }

        })
        .load(imageUrl)
        .into(this)

}

/**
 * Decodes the text with Base64.DEFAULT and loads the bytes as a Bitmap, so the onSuccess callback
 * receives a Bitmap rather than a Drawable. Malformed base64 makes Base64.decode throw an
 * IllegalArgumentException before any request is built. A null string gives a null byte array as
 * the model.
 */
fun ImageView.loadBase64(
    centerCrop : Boolean = false,
    imageBase64 : String?,
    roundedCorners : Int? = null,
    onSuccess : ((Bitmap) -> Unit)? = null,
    onFailed : (() -> Unit)? = null,
    placeholder : Int? = null){

    val decodedString: ByteArray? = imageBase64?.let { Base64.decode(it, Base64.DEFAULT) }

    var glide =
        if(placeholder != null)
            // This is a Bitmap request, so no cross-fade transition is set here, unlike the other
            // loaders.
            GlideApp.with(this).asBitmap().load(decodedString).placeholder(placeholder)
        else
            GlideApp.with(this).asBitmap().load(decodedString)

    if (roundedCorners != null && centerCrop) {
        glide = glide
            .apply(
                RequestOptions()
                    .transform(CenterCrop(), RoundedCorners(roundedCorners.px()))
            )
    } else
        if (roundedCorners != null) {
            glide = glide
                .apply(
                    RequestOptions()
                        .transform(RoundedCorners(roundedCorners.px()))
                )
        } else
            if (centerCrop) {
                glide = glide
                    .apply(
                        RequestOptions()
                            .transform(CenterCrop())
                    )
            }

    glide
        .listener(object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>?,
                isFirstResource: Boolean
            ): Boolean {
                onFailed?.invoke()
                return false
            }

            override fun onResourceReady(
                resource: Bitmap,
                model: Any,
                target: Target<Bitmap>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                onSuccess?.invoke(resource)
                return false
            }

        })
        .into(this)

}

/**
 * Opens a full-screen gallery over imagesList, starting at startPosition, with its opening
 * transition starting from this view and zooming turned off. loaderString turns each item into the
 * address that loadIncremental loads.
 */
fun <T> ImageView.setFullscreenExpand(
    imagesList : List<T>,
    startPosition : Int = 0,
    placeholder : Int? = null,
    loaderString : (T) -> String = { it.toString() },
    resize : Int? = null,
    midSize : Int? = null,
    thumbPercentage : Float? = null,
    thumbSize : Int? = null
){
    // The viewer calls this block each time it binds a page, so the viewed event is logged once
    // for every page shown, including repeat visits.
    val viewer = StfalconImageViewer.Builder(context, imagesList){ view, image ->
        //logging
        EventLogger(context).logItemImageViewed()
        // Pages load at IMMEDIATE priority. Since onSuccess is not passed, createRequestBuilder
        // leaves the listener off the thumbnail chain, so only a failure of the full-size request
        // calls onFailed. A non-null placeholder also removes the thumbnail chain.
        view.loadIncremental(
            placeholder = placeholder,
            imageUrl = loaderString(image),
            resize = resize,
            midImageSize = midSize,
            thumbPercentage = thumbPercentage,
            thumbSize = thumbSize,
            priority = Priority.IMMEDIATE,
            onFailed = {
                view.post { view.setImageResource(placeholder ?: R.drawable.ic_placeholder_brand_gallery) }
            }
        )
    }.withStartPosition(startPosition).allowZooming(false)
        .withTransitionFrom(this).show()
}
