/*
 * Declares the chainable setters that configure one OrderHeaderModel_ row inside an Epoxy build,
 * where every call returns the builder so several settings fit in one expression. The row's stable
 * identity, layout and grid span are set here, along with typed lifecycle callbacks, and then the
 * order header data and the tap handler that the row displays and forwards.
 */
package com.midarex.foodak2020.ui.order.models;

import com.airbnb.epoxy.EpoxyBuildScope;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.midarex.foodak2020.ui.order.OrderClickListener;

/**
 * Builder interface for {@link OrderHeaderModel_}.
 */
@EpoxyBuildScope
public interface OrderHeaderModelBuilder {
  /**
   * Each id overload sets the single identity Epoxy compares between builds to match rows, so rows
   * added in the same build need distinct ids.
   */
  OrderHeaderModelBuilder id(long id);

  OrderHeaderModelBuilder id(long id1, long id2);

  OrderHeaderModelBuilder id(CharSequence key);

  OrderHeaderModelBuilder id(CharSequence key, long id);

  OrderHeaderModelBuilder id(CharSequence key, CharSequence... otherKeys);

  OrderHeaderModelBuilder id(Number... ids);

  /**
   * Replaces the layout the model would otherwise use; OrderHeaderModel_ falls back to
   * R.layout.item_order_header.
   */
  OrderHeaderModelBuilder layout(int layoutRes);

  /**
   * The listener types name OrderHeaderModel_ and its ViewHolder, so callbacks receive the
   * concrete model and holder without casts.
   */
  OrderHeaderModelBuilder onBind(
      OnModelBoundListener<OrderHeaderModel_, OrderHeaderModel.ViewHolder> onModelBoundListener);

  OrderHeaderModelBuilder onUnbind(
      OnModelUnboundListener<OrderHeaderModel_, OrderHeaderModel.ViewHolder> onModelUnboundListener);

  OrderHeaderModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<OrderHeaderModel_, OrderHeaderModel.ViewHolder> onModelVisibilityStateChangedListener);

  OrderHeaderModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<OrderHeaderModel_, OrderHeaderModel.ViewHolder> onModelVisibilityChangedListener);

  /**
   * Sets the order header.
   *
   * @return this
   */
  OrderHeaderModelBuilder orderHeader(OrderHeader orderHeader);

  /**
   * Sets the order click listener.
   *
   * @return this
   */
  OrderHeaderModelBuilder clickListener(OrderClickListener clickListener);

  /**
   * Lets the row take a custom number of columns when it is shown in a grid.
   */
  OrderHeaderModelBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
