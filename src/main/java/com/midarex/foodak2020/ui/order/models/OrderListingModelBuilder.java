/*
 * Declares the chainable setters that configure one OrderListingModel_ row while an Epoxy
 * controller builds its list, and every call returns the builder so the setup reads as one
 * expression. Alongside the row's identity, layout, grid span and lifecycle callbacks typed to
 * OrderListingModel.BrandHolder, it takes an OrderDetails value and the OrderClickListener that
 * handles taps on the row.
 */
package com.midarex.foodak2020.ui.order.models;

import com.airbnb.epoxy.EpoxyBuildScope;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.midarex.foodak2020.models.order.OrderDetails;
import com.midarex.foodak2020.ui.order.OrderClickListener;

/**
 * Builder interface for {@link OrderListingModel_}.
 */
@EpoxyBuildScope
public interface OrderListingModelBuilder {
  /**
   * All id overloads feed the one identity Epoxy uses to match this row across builds, so rows in
   * the same build need distinct ids.
   */
  OrderListingModelBuilder id(long id);

  OrderListingModelBuilder id(long id1, long id2);

  OrderListingModelBuilder id(CharSequence key);

  OrderListingModelBuilder id(CharSequence key, long id);

  OrderListingModelBuilder id(CharSequence key, CharSequence... otherKeys);

  OrderListingModelBuilder id(Number... ids);

  OrderListingModelBuilder layout(int layoutRes);

  /**
   * The callbacks are typed to OrderListingModel_ and BrandHolder, so a listener gets the concrete
   * model and holder directly.
   */
  OrderListingModelBuilder onBind(
      OnModelBoundListener<OrderListingModel_, OrderListingModel.BrandHolder> onModelBoundListener);

  OrderListingModelBuilder onUnbind(
      OnModelUnboundListener<OrderListingModel_, OrderListingModel.BrandHolder> onModelUnboundListener);

  OrderListingModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<OrderListingModel_, OrderListingModel.BrandHolder> onModelVisibilityStateChangedListener);

  OrderListingModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<OrderListingModel_, OrderListingModel.BrandHolder> onModelVisibilityChangedListener);

  /**
   * Sets the order details.
   *
   * @return this
   */
  OrderListingModelBuilder orderDetails(OrderDetails orderDetails);

  /**
   * Sets the order click listener.
   *
   * @return this
   */
  OrderListingModelBuilder clickListener(OrderClickListener clickListener);

  /**
   * Lets the row take a custom number of columns when it is shown in a grid.
   */
  OrderListingModelBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
