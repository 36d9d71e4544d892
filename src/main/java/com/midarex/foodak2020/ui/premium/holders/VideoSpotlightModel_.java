/*
 * Extends VideoSpotlightModel with fluent setters, four optional lifecycle listeners and the
 * equality Epoxy uses when diffing. A model is configured through the setters, added with addTo,
 * and then bound: handlePreBind checks that nothing changed after adding, the base class binds,
 * and handlePostBind runs the bound listener and checks again. Unbind runs the base unbind before
 * the unbound listener. equals and hashCode compare item and position by value, but listeners and
 * callbacks only by whether they are null.
 */
package com.midarex.foodak2020.ui.premium.holders;

import android.view.View;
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
import com.midarex.foodak2020.models.landingpage.VideoSpotlight;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class VideoSpotlightModel_ extends VideoSpotlightModel
        implements GeneratedModel<VideoSpotlightModel.ViewHolder>,
        VideoSpotlightModelBuilder {
    /**
     * Listener fields; null means no callback. Only their presence affects equals and hashCode.
     */
    private OnModelBoundListener<VideoSpotlightModel_, VideoSpotlightModel.ViewHolder> onModelBoundListener_epoxyGeneratedModel;
    private OnModelUnboundListener<VideoSpotlightModel_, VideoSpotlightModel.ViewHolder> onModelUnboundListener_epoxyGeneratedModel;
    private OnModelVisibilityStateChangedListener<VideoSpotlightModel_, VideoSpotlightModel.ViewHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    private OnModelVisibilityChangedListener<VideoSpotlightModel_, VideoSpotlightModel.ViewHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Adds the model to the controller so that later validation calls can compare the model's
        // current state with its state when added.
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final VideoSpotlightModel.ViewHolder object, final int position) {
        // Fails the bind if a setter ran after addTo, which would leave the diff out of step with
        // what gets drawn.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final VideoSpotlightModel.ViewHolder object, int position) {
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            // Runs after the base bind, so the listener sees a fully bound holder.
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        // Validates after the listener, so a listener that changes the model is also caught.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public VideoSpotlightModel_ onBind(OnModelBoundListener<VideoSpotlightModel_, VideoSpotlightModel.ViewHolder> listener) {
        // onMutation lets Epoxy reject a change made after the model was added to a controller.
        // For that reason every state setter calls it before writing.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(VideoSpotlightModel.ViewHolder object) {
        // Base cleanup runs before the unbound listener is notified.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public VideoSpotlightModel_ onUnbind(OnModelUnboundListener<VideoSpotlightModel_, VideoSpotlightModel.ViewHolder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, final VideoSpotlightModel.ViewHolder object) {
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            // The listener is told before the base class reacts to the new visibility state.
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public VideoSpotlightModel_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<VideoSpotlightModel_, VideoSpotlightModel.ViewHolder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
                                    int visibleHeight, int visibleWidth, final VideoSpotlightModel.ViewHolder object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public VideoSpotlightModel_ onVisibilityChanged(
            OnModelVisibilityChangedListener<VideoSpotlightModel_, VideoSpotlightModel.ViewHolder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public VideoSpotlightModel_ item(VideoSpotlight item) {
        onMutation();
        // Writes the inherited field directly, because item has no setter in the base class.
        this.item = item;
        return this;
    }

    public VideoSpotlight item() {
        return item;
    }

    @Override
    public VideoSpotlightModel_ position(int position) {
        onMutation();
        // Stored through the base setter, and read back through getPosition by the getter below
        // and by equals.
        super.setPosition(position);
        return this;
    }

    public int position() {
        return super.getPosition();
    }

    @Override
    public VideoSpotlightModel_ clickListener(Function1<? super VideoSpotlight, Unit> clickListener) {
        onMutation();
        super.setClickListener(clickListener);
        return this;
    }

    public Function1<? super VideoSpotlight, Unit> clickListener() {
        return super.getClickListener();
    }

    @Override
    public VideoSpotlightModel_ setVideoRecyclerView(Function1<? super View, Unit> setVideoRecyclerView) {
        onMutation();
        super.setSetVideoRecyclerView(setVideoRecyclerView);
        return this;
    }

    public Function1<? super View, Unit> setVideoRecyclerView() {
        return super.getSetVideoRecyclerView();
    }

    /**
     * Like show and hide below, the id overloads delegate to EpoxyModel and narrow the return
     * type, so chaining keeps the VideoSpotlightModel_ type.
     */
    @Override
    public VideoSpotlightModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public VideoSpotlightModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public VideoSpotlightModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public VideoSpotlightModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public VideoSpotlightModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public VideoSpotlightModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public VideoSpotlightModel_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public VideoSpotlightModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public VideoSpotlightModel_ show() {
        super.show();
        return this;
    }

    @Override
    public VideoSpotlightModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public VideoSpotlightModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected VideoSpotlightModel.ViewHolder createNewHolder(ViewParent parent) {
        // The parent is unused. Each call makes a fresh holder that Epoxy then binds to the
        // inflated view.
        return new VideoSpotlightModel.ViewHolder();
    }

    @Override
    public VideoSpotlightModel_ reset() {
        // Returns every field this class writes to its default: null listeners, null item and
        // callbacks, and position 0. super.reset then clears the base model's own state.
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        this.item = null;
        super.setPosition(0);
        super.setClickListener(null);
        super.setSetVideoRecyclerView(null);
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof VideoSpotlightModel_)) return false;
        // The base comparison runs first, so two models that differ in what the base class
        // compares are never equal, whatever their fields here.
        if (!super.equals(o)) return false;
        VideoSpotlightModel_ that = (VideoSpotlightModel_) o;
        // Listeners are compared by presence only. Swapping one non-null lambda for another leaves
        // models equal, so Epoxy does not rebind.
        if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null))
            return false;
        if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null))
            return false;
        if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null))
            return false;
        if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null))
            return false;
        // Null-safe item comparison: both null is equal, and exactly one null is unequal.
        if (item != null ? !item.equals(that.item) : that.item != null) return false;
        if (getPosition() != that.getPosition()) return false;
        if ((getClickListener() == null) != (that.getClickListener() == null)) return false;
        if ((getSetVideoRecyclerView() == null) != (that.getSetVideoRecyclerView() == null))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mirrors equals by folding each listener in as 1 or 0 with the usual 31 multiplier.
        // Example: two models that differ only in position, 2 against 3, differ by 1 at the
        // position step, then by 31 and 961 after the two later steps, so their hashes differ
        // (before int overflow wraps).
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (item != null ? item.hashCode() : 0);
        result = 31 * result + getPosition();
        result = 31 * result + (getClickListener() != null ? 1 : 0);
        result = 31 * result + (getSetVideoRecyclerView() != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Shows only item and position. Listeners and callbacks are left out, and the base class
        // description is appended.
        return "VideoSpotlightModel_{" +
                "item=" + item +
                ", position=" + getPosition() +
                "}" + super.toString();
    }

    @Override
    protected int getDefaultLayout() {
        // Used when no layout was set through layout().
        return R.layout.item_video_spotlight;
    }
}
