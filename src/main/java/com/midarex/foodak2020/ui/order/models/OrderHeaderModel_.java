/*
 * Concrete Epoxy model for an order header row, layering chainable setters, optional lifecycle
 * listeners, a holder factory and a default layout on top of OrderHeaderModel. Each setter calls
 * onMutation() before it writes, so Epoxy can object to edits made after the model was added to a
 * controller. handlePreBind and handlePostBind then confirm that the state still matches what was
 * added. equals and hashCode compare the order header by value but compare listeners only by
 * whether they are set, and diffing relies on both methods.
 */
package com.midarex.foodak2020.ui.order.models;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.midarex.foodak2020.R;
import com.midarex.foodak2020.ui.order.OrderClickListener;

public class OrderHeaderModel_ extends OrderHeaderModel implements GeneratedModel<OrderHeaderModel.ViewHolder>, OrderHeaderModelBuilder {
  /**
   * Optional callbacks that stay null until their setter runs; reset() clears all four.
   */
  private OnModelBoundListener<OrderHeaderModel_, OrderHeaderModel.ViewHolder> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<OrderHeaderModel_, OrderHeaderModel.ViewHolder> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<OrderHeaderModel_, OrderHeaderModel.ViewHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<OrderHeaderModel_, OrderHeaderModel.ViewHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Adds the model with the controller's validation, so later checks can compare the current
    // state against the state at add time.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final OrderHeaderModel.ViewHolder object,
      final int position) {
    // Throws when a setter ran after addTo, because the view would otherwise show data that
    // diffing never saw.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final OrderHeaderModel.ViewHolder object, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      // The bound listener runs before the second check, so a listener that edits the model is
      // reported with the message for changes during the bind call.
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public OrderHeaderModel_ onBind(
      OnModelBoundListener<OrderHeaderModel_, OrderHeaderModel.ViewHolder> onModelBoundListener) {
    // onMutation runs before the field changes, which gives Epoxy the chance to reject edits to a
    // model that is already added.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = onModelBoundListener;
    return this;
  }

  @Override
  public void unbind(OrderHeaderModel.ViewHolder object) {
    // Base cleanup runs before the unbound listener, whereas the two visibility callbacks below
    // call their listener first and super afterwards.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public OrderHeaderModel_ onUnbind(
      OnModelUnboundListener<OrderHeaderModel_, OrderHeaderModel.ViewHolder> onModelUnboundListener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = onModelUnboundListener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, final OrderHeaderModel.ViewHolder object) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public OrderHeaderModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<OrderHeaderModel_, OrderHeaderModel.ViewHolder> onModelVisibilityStateChangedListener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = onModelVisibilityStateChangedListener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final OrderHeaderModel.ViewHolder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public OrderHeaderModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<OrderHeaderModel_, OrderHeaderModel.ViewHolder> onModelVisibilityChangedListener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = onModelVisibilityChangedListener;
    return this;
  }

  /**
   * Sets the order header.
   *
   * @return this
   */
  @Override
  public OrderHeaderModel_ orderHeader(OrderHeader orderHeader) {
    onMutation();
    this.orderHeader = orderHeader;
    return this;
  }

  public OrderHeader orderHeader() {
    return orderHeader;
  }

  @Override
  public OrderHeaderModel_ clickListener(OrderClickListener clickListener) {
    onMutation();
    // The click listener lives in the superclass, so both the setter and the getter go through its
    // accessors instead of a field here.
    super.setClickListener(clickListener);
    return this;
  }

  public OrderClickListener clickListener() {
    return super.getClickListener();
  }

  @Override
  public OrderHeaderModel_ id(long id) {
    // This override, like the other id, layout, spanSizeOverride and show/hide overrides, only
    // narrows the return type to OrderHeaderModel_ so that chained calls keep the concrete type.
    super.id(id);
    return this;
  }

  @Override
  public OrderHeaderModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public OrderHeaderModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public OrderHeaderModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public OrderHeaderModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public OrderHeaderModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public OrderHeaderModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public OrderHeaderModel_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public OrderHeaderModel_ show() {
    super.show();
    return this;
  }

  @Override
  public OrderHeaderModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public OrderHeaderModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected OrderHeaderModel.ViewHolder createNewHolder(ViewParent parent) {
    // Returns an empty holder; its views are bound to the inflated layout after this returns.
    return new OrderHeaderModel.ViewHolder();
  }

  @Override
  protected int getDefaultLayout() {
    // Used whenever layout(int) has not been called.
    return R.layout.item_order_header;
  }

  @Override
  public OrderHeaderModel_ reset() {
    // Clears every field this class sets, including the click listener stored in the superclass,
    // and then lets the base reset clear its own state.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    orderHeader = null;
    super.setClickListener(null);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof OrderHeaderModel_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    OrderHeaderModel_ that = (OrderHeaderModel_) o;
    // Listeners are compared by presence only, so two models with different non-null listeners are
    // still equal, and a fresh lambda on each build does not force a rebind.
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    // The header is compared with its own equals, so two null headers match while a null and a
    // non-null header do not.
    if (orderHeader != null ? !orderHeader.equals(that.orderHeader) : that.orderHeader != null) {
      return false;
    }
    if ((getClickListener() == null) != (that.getClickListener() == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // This follows equals: each listener adds 1 or 0, so models that are equal also share a hash,
    // and because every step multiplies by 31, the same term in a different position gives a
    // different result.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (orderHeader != null ? orderHeader.hashCode() : 0);
    result = 31 * result + (getClickListener() != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints the header and click listener before the base description and leaves out the four
    // lifecycle listeners.
    return "OrderHeaderModel_{"
        + "orderHeader=" + orderHeader
        + ", clickListener=" + getClickListener()
        + "}"
        + super.toString();
  }
}
