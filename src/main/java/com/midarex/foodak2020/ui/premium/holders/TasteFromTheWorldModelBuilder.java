/*
 * Declares the chainable setters for a list item that shows one AroundTheWorld entry. Each method
 * returns the builder, so the id, layout, lifecycle listeners, the item and its click handler can
 * be set in one chained call. Listener types are bound to TasteFromTheWorldModel_ and its
 * ViewHolder, so callbacks receive the concrete model and holder.
 */
package com.midarex.foodak2020.ui.premium.holders;

import com.airbnb.epoxy.EpoxyBuildScope;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.midarex.foodak2020.models.landingpage.AroundTheWorld;
import com.midarex.foodak2020.ui.landingpage.LandingPageClickListener;

@EpoxyBuildScope
public interface TasteFromTheWorldModelBuilder {

    TasteFromTheWorldModelBuilder id(long id);

    TasteFromTheWorldModelBuilder id(long id1, long id2);

    TasteFromTheWorldModelBuilder id(CharSequence key);

    TasteFromTheWorldModelBuilder id(CharSequence key, long id);

    TasteFromTheWorldModelBuilder id(CharSequence key, CharSequence... otherKeys);

    TasteFromTheWorldModelBuilder id(Number... ids);

    TasteFromTheWorldModelBuilder layout(int layoutRes);

    TasteFromTheWorldModelBuilder onBind(
            OnModelBoundListener<TasteFromTheWorldModel_, TasteFromTheWorldModel.ViewHolder> listener);

    TasteFromTheWorldModelBuilder onUnbind(
            OnModelUnboundListener<TasteFromTheWorldModel_, TasteFromTheWorldModel.ViewHolder> listener);

    TasteFromTheWorldModelBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<TasteFromTheWorldModel_, TasteFromTheWorldModel.ViewHolder> listener);

    TasteFromTheWorldModelBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<TasteFromTheWorldModel_, TasteFromTheWorldModel.ViewHolder> listener);

    /**
     * item takes the AroundTheWorld data. Unlike SubPageItemModelBuilder, this interface has no
     * premium or span-size setter, and its click handler is a LandingPageClickListener rather than
     * a Kotlin function.
     */
    TasteFromTheWorldModelBuilder item(AroundTheWorld item);

    TasteFromTheWorldModelBuilder clickListener(LandingPageClickListener clickListener);

    TasteFromTheWorldModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
