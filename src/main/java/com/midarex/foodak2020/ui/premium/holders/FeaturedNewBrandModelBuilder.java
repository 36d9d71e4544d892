/*
 * Defines the chainable configuration contract for a featured-brand list item: the BrandCard it
 * shows, a LandingPageClickListener, identity, layout, four lifecycle listeners and a span-size
 * callback. Every method returns the builder, so one expression can configure a whole item.
 */
package com.midarex.foodak2020.ui.premium.holders;

import com.airbnb.epoxy.EpoxyBuildScope;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.midarex.foodak2020.models.landingpage.BrandCard;
import com.midarex.foodak2020.ui.landingpage.LandingPageClickListener;

/**
 * Builder interface for {@link FeaturedNewBrandModel_}. It has setters for each model attribute,
 * and each returns the model being built.
 */
@EpoxyBuildScope
public interface FeaturedNewBrandModelBuilder {
  /**
   * The BrandCard and the click listener are the only item-specific attributes; everything below
   * them is identity, layout or callbacks.
   */
  FeaturedNewBrandModelBuilder item(BrandCard item);

  FeaturedNewBrandModelBuilder clickListener(
      LandingPageClickListener clickListener);

  /**
   * The six id overloads accept numbers, strings or a mix of both to identify the item among its
   * siblings.
   */
  FeaturedNewBrandModelBuilder id(java.lang.Number... ids);

  FeaturedNewBrandModelBuilder id(long id);

  FeaturedNewBrandModelBuilder id(long id0, long id1);

  FeaturedNewBrandModelBuilder id(java.lang.CharSequence key);

  FeaturedNewBrandModelBuilder id(java.lang.CharSequence key, long id);

  FeaturedNewBrandModelBuilder id(java.lang.CharSequence key,
      java.lang.CharSequence...otherKeys);

  FeaturedNewBrandModelBuilder layout(int layoutRes);

  /**
   * The listener types name FeaturedNewBrandModel_ and its ViewHolder, so callbacks get those
   * concrete types without casts.
   */
  FeaturedNewBrandModelBuilder onBind(OnModelBoundListener<FeaturedNewBrandModel_, FeaturedNewBrandModel.ViewHolder> listener);

  FeaturedNewBrandModelBuilder onUnbind(OnModelUnboundListener<FeaturedNewBrandModel_, FeaturedNewBrandModel.ViewHolder> listener);

  FeaturedNewBrandModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<FeaturedNewBrandModel_, FeaturedNewBrandModel.ViewHolder> listener);

  FeaturedNewBrandModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<FeaturedNewBrandModel_, FeaturedNewBrandModel.ViewHolder> listener);

  /**
   * The callback supplies the span size, and this method returns the builder so the chain can go
   * on.
   */
  FeaturedNewBrandModelBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
