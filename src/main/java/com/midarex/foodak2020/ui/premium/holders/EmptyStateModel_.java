/*
 * Implements the empty-state list item on top of EmptyStateModel: chainable setters store each
 * attribute in the base class, no-argument getters read it back, and four optional listener fields
 * receive bind, unbind and visibility callbacks. Every attribute setter and listener setter calls
 * onMutation() first, and the bind path checks that the model's state is unchanged since addTo, so
 * a model must be fully configured before it is added and left alone afterwards. equals and
 * hashCode compare attribute values but treat the listeners and the action only as present or
 * absent. reset restores defaults so one instance can be configured again.
 */
package com.midarex.foodak2020.ui.premium.holders;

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

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Epoxy-generated model for {@link EmptyStateModel}, using the {@code layout_empty} layout.
 */
public class EmptyStateModel_ extends EmptyStateModel implements GeneratedModel<EmptyStateModel.EmptyStateHolder>, EmptyStateModelBuilder {
  /**
   * Each listener field is null until its setter runs and is set back to null by reset; only its
   * presence counts in equals and hashCode.
   */
  private OnModelBoundListener<EmptyStateModel_, EmptyStateModel.EmptyStateHolder> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<EmptyStateModel_, EmptyStateModel.EmptyStateHolder> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<EmptyStateModel_, EmptyStateModel.EmptyStateHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<EmptyStateModel_, EmptyStateModel.EmptyStateHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  /**
   * The base call adds the model first, and addWithDebugValidation then ties it to the controller
   * so that the checks in handlePreBind and handlePostBind compare against the state at add time.
   */
  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder,
      final EmptyStateModel.EmptyStateHolder object, final int position) {
    // If a setter ran after addTo, this check reports it with this message before any view is
    // bound.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final EmptyStateModel.EmptyStateHolder object, int position) {
    // The bound listener runs before the check below, so that check also catches a listener that
    // changes the model while it is being bound.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EmptyStateModel_ onBind(
      OnModelBoundListener<EmptyStateModel_, EmptyStateModel.EmptyStateHolder> listener) {
    // onMutation runs before the field is written, so setting a listener on a model that was
    // already added is checked before it takes effect; passing null removes the listener.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(EmptyStateModel.EmptyStateHolder object) {
    // The base unbind runs before the listener, so the listener sees the holder only after the
    // base class has handled it.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public EmptyStateModel_ onUnbind(
      OnModelUnboundListener<EmptyStateModel_, EmptyStateModel.EmptyStateHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, final EmptyStateModel.EmptyStateHolder object) {
    // Here the listener runs before the base handler, the opposite order from unbind.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public EmptyStateModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EmptyStateModel_, EmptyStateModel.EmptyStateHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final EmptyStateModel.EmptyStateHolder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      // The listener and the base class receive the same four measurements, in that order.
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EmptyStateModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EmptyStateModel_, EmptyStateModel.EmptyStateHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public EmptyStateModel_ emptyMessage(String emptyMessage) {
    // Every attribute setter follows this pattern: onMutation, then the base setter, then return
    // this so calls can chain.
    onMutation();
    super.setEmptyMessage(emptyMessage);
    return this;
  }

  public String emptyMessage() {
    // The no-argument overloads read straight from the base class, so emptyMessage("x") followed
    // by emptyMessage() returns "x".
    return super.getEmptyMessage();
  }

  @Override
  public EmptyStateModel_ emptyIcon(int emptyIcon) {
    onMutation();
    super.setEmptyIcon(emptyIcon);
    return this;
  }

  public int emptyIcon() {
    return super.getEmptyIcon();
  }

  @Override
  public EmptyStateModel_ emptyMessageRes(int emptyMessageRes) {
    onMutation();
    super.setEmptyMessageRes(emptyMessageRes);
    return this;
  }

  public int emptyMessageRes() {
    return super.getEmptyMessageRes();
  }

  @Override
  public EmptyStateModel_ error(Throwable error) {
    onMutation();
    super.setError(error);
    return this;
  }

  public Throwable error() {
    return super.getError();
  }

  @Override
  public EmptyStateModel_ action(Function0<Unit> action) {
    onMutation();
    super.setAction(action);
    return this;
  }

  public Function0<Unit> action() {
    return super.getAction();
  }

  @Override
  public EmptyStateModel_ spanSize(int spanSize) {
    onMutation();
    super.setSpanSize(spanSize);
    return this;
  }

  public int spanSize() {
    return super.getSpanSize();
  }

  @Override
  public EmptyStateModel_ id(long id) {
    // The id, layout, spanSizeOverride, show and hide overrides only delegate and narrow the
    // return type to EmptyStateModel_; they do not call onMutation here.
    super.id(id);
    return this;
  }

  @Override
  public EmptyStateModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EmptyStateModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EmptyStateModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EmptyStateModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public EmptyStateModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EmptyStateModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EmptyStateModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public EmptyStateModel_ show() {
    super.show();
    return this;
  }

  @Override
  public EmptyStateModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EmptyStateModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EmptyStateHolder createNewHolder(ViewParent parent) {
    // parent is not used; each call returns a new, separate EmptyStateHolder.
    return new EmptyStateHolder();
  }

  @Override
  protected int getDefaultLayout() {
    // layout_empty is the item layout unless layout(int) supplies another resource.
    return R.layout.layout_empty;
  }

  @Override
  public EmptyStateModel_ reset() {
    // Listeners are cleared first, then the attributes, and super.reset() runs last after all of
    // this model's own state is back at defaults.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    // Defaults are null for message, error and action, zero for icon and span size, and -1 for
    // message resource; listeners are dropped too.
    super.setEmptyMessage(null);
    super.setEmptyIcon(0);
    super.setEmptyMessageRes(-1);
    super.setError(null);
    super.setAction(null);
    super.setSpanSize(0);
    super.reset();
    // Returning this lets a reset start a new chain, as in model.reset().emptyIcon(icon).
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    // The subclass check rejects any other model type, and the base comparison runs before any
    // field of this class is read.
    if (!(o instanceof EmptyStateModel_)) return false;
    if (!super.equals(o)) return false;
    EmptyStateModel_ that = (EmptyStateModel_) o;
    // Listeners are compared only by whether each is null, so two models holding different lambdas
    // of the same kind count as equal and swapping one listener for another does not show as a
    // difference.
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
    // Message and error use equals, with null on both sides counting as a match; a Throwable whose
    // class does not override equals matches only the same instance.
    if (getEmptyMessage() != null ? !getEmptyMessage().equals(that.getEmptyMessage()) : that.getEmptyMessage() != null) {
      return false;
    }
    if (getEmptyIcon() != that.getEmptyIcon()) {
      return false;
    }
    if (getEmptyMessageRes() != that.getEmptyMessageRes()) {
      return false;
    }
    if (getError() != null ? !getError().equals(that.getError()) : that.getError() != null) {
      return false;
    }
    // The action is compared like the listeners, by presence only.
    if ((getAction() == null) != (that.getAction() == null)) {
      return false;
    }
    if (getSpanSize() != that.getSpanSize()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Mirrors equals: listeners and the action add 1 or 0, the other attributes add their values,
    // and each later line multiplies everything before it by 31. For example, four lines follow
    // emptyIcon, so raising it by 1 changes the result by 31^4 = 923521, while raising spanSize by
    // 1 changes it by exactly 1; int overflow wraps around.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (getEmptyMessage() != null ? getEmptyMessage().hashCode() : 0);
    result = 31 * result + getEmptyIcon();
    result = 31 * result + getEmptyMessageRes();
    result = 31 * result + (getError() != null ? getError().hashCode() : 0);
    result = 31 * result + (getAction() != null ? 1 : 0);
    result = 31 * result + getSpanSize();
    return result;
  }

  @Override
  public String toString() {
    // The action and the listeners are left out, and the base model's text follows the closing
    // brace.
    return "EmptyStateModel_{" +
        "emptyMessage=" + getEmptyMessage() +
        ", emptyIcon=" + getEmptyIcon() +
        ", emptyMessageRes=" + getEmptyMessageRes() +
        ", error=" + getError() +
        ", spanSize=" + getSpanSize() +
        "}" + super.toString();
  }
}
