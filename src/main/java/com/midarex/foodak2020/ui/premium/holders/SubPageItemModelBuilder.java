/*
 * Declares the chainable setters for one sub-page list item. Every method returns the builder
 * itself, so the id, layout, lifecycle listeners and the item's content can be set in one
 * expression. The content is a SubPageItem, a premium flag, a click callback and a span size.
 * SubPageItemModel_ in this package implements it and narrows each return type to itself.
 */
package com.midarex.foodak2020.ui.premium.holders;

import com.airbnb.epoxy.EpoxyBuildScope;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.midarex.foodak2020.models.landingpage.SubPageItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@EpoxyBuildScope
public interface SubPageItemModelBuilder {

    SubPageItemModelBuilder id(long id);

    SubPageItemModelBuilder id(long id1, long id2);

    SubPageItemModelBuilder id(CharSequence key);

    SubPageItemModelBuilder id(CharSequence key, long id);

    SubPageItemModelBuilder id(CharSequence key, CharSequence... otherKeys);

    SubPageItemModelBuilder id(Number... ids);

    SubPageItemModelBuilder layout(int layoutRes);

    /**
     * Listener types are tied to SubPageItemModel_ and its SubPageItemHolder, so callbacks get the
     * concrete model and holder without casts.
     */
    SubPageItemModelBuilder onBind(
            OnModelBoundListener<SubPageItemModel_, SubPageItemModel.SubPageItemHolder> listener);

    SubPageItemModelBuilder onUnbind(
            OnModelUnboundListener<SubPageItemModel_, SubPageItemModel.SubPageItemHolder> listener);

    SubPageItemModelBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<SubPageItemModel_, SubPageItemModel.SubPageItemHolder> listener);

    SubPageItemModelBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<SubPageItemModel_, SubPageItemModel.SubPageItemHolder> listener);

    SubPageItemModelBuilder premium(boolean premium);

    SubPageItemModelBuilder subpageItem(SubPageItem subpageItem);

    /**
     * The callback receives the SubPageItem, and Unit is Kotlin's void-like return type, so a
     * Kotlin lambda can be passed directly.
     */
    SubPageItemModelBuilder clickListener(Function1<? super SubPageItem, Unit> clickListener);

    SubPageItemModelBuilder spanSize(int spanSize);

    SubPageItemModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
