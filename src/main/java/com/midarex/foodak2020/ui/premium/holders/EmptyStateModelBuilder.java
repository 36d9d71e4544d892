/*
 * Defines the chainable configuration contract for an empty-state list item: identity, layout, a
 * literal message or a message resource, an icon, an error, a no-argument action, a span size and
 * four lifecycle listeners. EmptyStateModel_ implements it, so each call stores one value and
 * hands back the same object for the next call.
 */
package com.midarex.foodak2020.ui.premium.holders;

import com.airbnb.epoxy.EpoxyBuildScope;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Builder interface for {@link EmptyStateModel_}. It has setters for each model attribute,
 * and each returns the model being built.
 */
@EpoxyBuildScope
public interface EmptyStateModelBuilder {
  /**
   * The six id overloads accept numbers, strings or a mix of both; the implementing class passes
   * each form unchanged to the base model.
   */
  EmptyStateModelBuilder id(java.lang.Number... ids);

  EmptyStateModelBuilder id(long id);

  EmptyStateModelBuilder id(long id0, long id1);

  EmptyStateModelBuilder id(java.lang.CharSequence key);

  EmptyStateModelBuilder id(java.lang.CharSequence key, long id);

  EmptyStateModelBuilder id(java.lang.CharSequence key, java.lang.CharSequence...otherKeys);

  EmptyStateModelBuilder layout(int layoutRes);

  /**
   * A literal message and a string resource id are separate attributes, and both can be set on the
   * same model.
   */
  EmptyStateModelBuilder emptyMessage(java.lang.String emptyMessage);

  EmptyStateModelBuilder emptyIcon(int emptyIcon);

  EmptyStateModelBuilder emptyMessageRes(int emptyMessageRes);

  EmptyStateModelBuilder error(Throwable error);

  /**
   * The action takes no arguments and returns Unit, so a Kotlin no-argument lambda can be passed
   * directly.
   */
  EmptyStateModelBuilder action(Function0<Unit> action);

  EmptyStateModelBuilder spanSize(int spanSize);

  /**
   * The listener types name the concrete model and holder, so callbacks receive EmptyStateModel_
   * and EmptyStateHolder without casts.
   */
  EmptyStateModelBuilder onBind(OnModelBoundListener<EmptyStateModel_, EmptyStateModel.EmptyStateHolder> listener);

  EmptyStateModelBuilder onUnbind(OnModelUnboundListener<EmptyStateModel_, EmptyStateModel.EmptyStateHolder> listener);

  EmptyStateModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<EmptyStateModel_, EmptyStateModel.EmptyStateHolder> listener);

  EmptyStateModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<EmptyStateModel_, EmptyStateModel.EmptyStateHolder> listener);

  EmptyStateModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
