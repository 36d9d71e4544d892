/*
 * Declares the chainable builder for a video spotlight row in an Epoxy list. Every method returns
 * the builder so that calls can be chained, and VideoSpotlightModel_ implements it, returning
 * itself from each call. The @EpoxyBuildScope marker keeps Kotlin builder blocks from reaching
 * setters of an outer builder scope by accident.
 */
package com.midarex.foodak2020.ui.premium.holders;

import android.view.View;

import com.airbnb.epoxy.EpoxyBuildScope;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.midarex.foodak2020.models.landingpage.VideoSpotlight;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@EpoxyBuildScope
public interface VideoSpotlightModelBuilder {

    VideoSpotlightModelBuilder id(long id);

    VideoSpotlightModelBuilder id(long id1, long id2);

    VideoSpotlightModelBuilder id(CharSequence id);

    VideoSpotlightModelBuilder id(CharSequence key, long id);

    /**
     * Each key overload feeds Epoxy's id hashing, so the same keys in the same order give the same
     * id across rebuilds.
     */
    VideoSpotlightModelBuilder id(CharSequence key, CharSequence... otherKeys);

    VideoSpotlightModelBuilder id(Number... ids);

    VideoSpotlightModelBuilder layout(int layoutRes);

    VideoSpotlightModelBuilder onBind(OnModelBoundListener<VideoSpotlightModel_, VideoSpotlightModel.ViewHolder> listener);

    VideoSpotlightModelBuilder onUnbind(OnModelUnboundListener<VideoSpotlightModel_, VideoSpotlightModel.ViewHolder> listener);

    VideoSpotlightModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<VideoSpotlightModel_, VideoSpotlightModel.ViewHolder> listener);

    VideoSpotlightModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<VideoSpotlightModel_, VideoSpotlightModel.ViewHolder> listener);

    /**
     * The spotlight data to render, compared by equals when Epoxy diffs models.
     */
    VideoSpotlightModelBuilder item(VideoSpotlight item);

    VideoSpotlightModelBuilder position(int position);

    /**
     * The click callback receives the VideoSpotlight that was clicked. Equality only notes whether
     * one is set, so a new lambda alone does not rebind the row.
     */
    VideoSpotlightModelBuilder clickListener(Function1<? super VideoSpotlight, Unit> clickListener);

    /**
     * The callback receives a View; as with the click callback, only its presence counts toward
     * equality.
     */
    VideoSpotlightModelBuilder setVideoRecyclerView(Function1<? super View, Unit> setVideoRecyclerView);

    /**
     * Set this if you want to dynamically set full span or not
     */
    VideoSpotlightModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
