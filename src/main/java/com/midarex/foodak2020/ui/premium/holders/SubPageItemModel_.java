/*
 * Concrete Epoxy model for a sub-page list item. It adds chainable setters, optional lifecycle and
 * visibility listeners, and state checks on top of SubPageItemModel. Each content setter calls
 * onMutation before writing, then returns this so calls chain. State is recorded when the model is
 * added to a controller and checked again before and after binding. equals and hashCode compare
 * content fully but compare listeners only by whether they are set, and this decides when Epoxy's
 * diffing treats the model as changed.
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
import com.midarex.foodak2020.models.landingpage.SubPageItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SubPageItemModel_ extends SubPageItemModel
        implements GeneratedModel<SubPageItemModel.SubPageItemHolder>, SubPageItemModelBuilder {
    /**
     * These four optional listeners are null until set. Each is invoked only when non-null, and
     * equals and hashCode look only at whether it is set.
     */
    private OnModelBoundListener<SubPageItemModel_, SubPageItemModel.SubPageItemHolder> onModelBoundListener_epoxyGeneratedModel;
    private OnModelUnboundListener<SubPageItemModel_, SubPageItemModel.SubPageItemHolder> onModelUnboundListener_epoxyGeneratedModel;
    private OnModelVisibilityStateChangedListener<SubPageItemModel_,
            SubPageItemModel.SubPageItemHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    private OnModelVisibilityChangedListener<SubPageItemModel_,
            SubPageItemModel.SubPageItemHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        // The parent adds the model first, and addWithDebugValidation then records its state as
        // the baseline for the later validateStateHasNotChangedSinceAdded calls.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder,
                              final SubPageItemModel.SubPageItemHolder object, final int position) {
        // Runs before the holder is filled and compares against the state captured in addTo. A
        // setter called after the model was added is reported here with this message.
        validateStateHasNotChangedSinceAdded(
                "The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final SubPageItemModel.SubPageItemHolder object, int position) {
        // The bound listener runs before the second check, so a listener that changes the model is
        // caught by the check that follows it.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public SubPageItemModel_ onBind(
            OnModelBoundListener<SubPageItemModel_, SubPageItemModel.SubPageItemHolder> listener) {
        // onMutation comes before the write, so a disallowed change is flagged before any state is
        // altered; the other setters follow the same order.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(SubPageItemModel.SubPageItemHolder object) {
        // The parent's unbind runs first, and only then is the unbound listener told.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public SubPageItemModel_ onUnbind(
            OnModelUnboundListener<SubPageItemModel_, SubPageItemModel.SubPageItemHolder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, final SubPageItemModel.SubPageItemHolder object) {
        // The listener is notified before the parent's own handling; onVisibilityChanged below
        // uses the same order.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel
                    .onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public SubPageItemModel_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<SubPageItemModel_, SubPageItemModel.SubPageItemHolder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight,
                                    int visibleWidth, final SubPageItemModel.SubPageItemHolder object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel
                    .onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public SubPageItemModel_ onVisibilityChanged(
            OnModelVisibilityChangedListener<SubPageItemModel_, SubPageItemModel.SubPageItemHolder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * Reads through super.getPremium, while subpageItem further down is read and written as a
     * field directly.
     */
    public boolean premium() {
        return super.getPremium();
    }

    @Override
    public SubPageItemModel_ premium(boolean premium) {
        onMutation();
        super.setPremium(premium);
        return this;
    }

    public SubPageItem subpageItem() {
        return subpageItem;
    }

    @Override
    public SubPageItemModel_ subpageItem(SubPageItem subpageItem) {
        onMutation();
        this.subpageItem = subpageItem;
        return this;
    }

    public Function1<? super SubPageItem, Unit> clickListener() {
        return super.getClickListener();
    }

    @Override
    public SubPageItemModel_ clickListener(Function1<? super SubPageItem, Unit> clickListener) {
        onMutation();
        super.setClickListener(clickListener);
        return this;
    }

    public int spanSize() {
        return super.getSpanSize();
    }

    @Override
    public SubPageItemModel_ spanSize(int spanSize) {
        onMutation();
        super.setSpanSize(spanSize);
        return this;
    }

    /**
     * These id overloads, layout, spanSizeOverride, show and hide only delegate to EpoxyModel and
     * narrow the return type to SubPageItemModel_. This keeps chains on this class's setters, and
     * none of them calls onMutation here.
     */
    @Override
    public SubPageItemModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public SubPageItemModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public SubPageItemModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public SubPageItemModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public SubPageItemModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public SubPageItemModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public SubPageItemModel_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public SubPageItemModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public SubPageItemModel_ show() {
        super.show();
        return this;
    }

    @Override
    public SubPageItemModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public SubPageItemModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected SubPageItemModel.SubPageItemHolder createNewHolder(ViewParent parent) {
        // The parent argument is not used; each call returns a new, empty SubPageItemHolder.
        return new SubPageItemModel.SubPageItemHolder();
    }

    @Override
    public SubPageItemModel_ reset() {
        // Clears the listeners, subpageItem and the click listener to null, sets premium to false
        // and sets the span size to 0, all before the parent reset, so a reused model carries
        // nothing from its earlier setup. Unlike the setters, no onMutation call is made.
        this.onModelBoundListener_epoxyGeneratedModel = null;
        this.onModelUnboundListener_epoxyGeneratedModel = null;
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        super.setPremium(false);
        this.subpageItem = null;
        super.setClickListener(null);
        super.setSpanSize(0);
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // instanceof rejects null and any other model class, and super.equals then compares the
        // base model fields before this class's own.
        if (!(o instanceof SubPageItemModel_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        SubPageItemModel_ that = (SubPageItemModel_) o;
        // Listeners compare only by null-ness. Two models holding different non-null lambdas still
        // count as equal, so creating a fresh lambda on each build does not by itself make the
        // model look changed.
        if ((onModelBoundListener_epoxyGeneratedModel == null)
                != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((onModelUnboundListener_epoxyGeneratedModel == null)
                != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)
                != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null)
                != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if (getPremium() != that.getPremium()) {
            return false;
        }
        // subpageItem is the only content object compared with equals. Two null items match, while
        // a null and a non-null item do not.
        if (subpageItem != null ? !subpageItem.equals(that.subpageItem) : that.subpageItem != null) {
            return false;
        }
        if ((getClickListener() == null) != (that.getClickListener() == null)) {
            return false;
        }
        if (getSpanSize() != that.getSpanSize()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each step is result = 31 * result + part, in the same field order as equals, and
        // listeners add 1 or 0. With a parent hash of 0, no listeners, premium true, no item, no
        // click listener and span size 2, the last four steps give 1, 31, 961 and 29793.
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (getPremium() ? 1 : 0);
        result = 31 * result + (subpageItem != null ? subpageItem.hashCode() : 0);
        result = 31 * result + (getClickListener() != null ? 1 : 0);
        result = 31 * result + getSpanSize();
        return result;
    }

    @Override
    public String toString() {
        // Listeners and the click callback are left out, and the parent's string is appended after
        // the closing brace.
        return "SubPageItemModel_{"
                + "premium=" + getPremium()
                + ", subpageItem=" + subpageItem
                + ", spanSize=" + getSpanSize()
                + "}" + super.toString();
    }
}
