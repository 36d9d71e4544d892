/*
 * Shows groups of stories in a StoriesDialog, set up through the nested Builder. The Builder
 * writes every setting into one BuilderData. build passes that BuilderData and the fragment class
 * to a new viewer, which creates its dialog from the same object, so the viewer and the dialog
 * share it. Each show overload ends in one that does nothing when the story list is empty.
 * updateStories, close, dismiss and the position calls are passed on to that dialog.
 */
package com.midarex.foodak2020.utils.stories;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.midarex.foodak2020.utils.stories.config.BaseStoryGroup;
import com.midarex.foodak2020.utils.stories.listeners.OnStoryChangeListener;
import com.midarex.foodak2020.utils.stories.viewer.adapter.BaseStoriesFragment;
import com.midarex.foodak2020.utils.stories.viewer.builder.BuilderData;
import com.midarex.foodak2020.utils.stories.viewer.dialog.StoriesDialog;

import java.util.ArrayList;
import java.util.Arrays;

/*
    After creating the instance, call one of the following methods to show the stories:
    show(FragmentTransaction): shows the stories immediately using the specified FragmentTransaction to show its containing fragment
    show(FragmentManager): shows the stories immediately using the specified FragmentManager, animated
    show(boolean, FragmentManager): shows the stories using the specified FragmentManager and animates it using the specified boolean flag
    show(boolean, FragmentTransaction): shows the stories using the specified FragmentTransaction to show its containing fragment and animates it using the specified boolean flag
*/

public class StoriesViewer<T extends BaseStoriesFragment, G extends BaseStoryGroup> {

    private Context context;
    /**
     * The same BuilderData instance the dialog holds; show reads its story list to decide whether
     * anything is displayed.
     */
    private BuilderData<G> builderData;
    private StoriesDialog<T, G> dialog;

    protected StoriesViewer(Context context, BuilderData<G> builderData, Class<T> tClass) {
        this.context = context;
        this.builderData = builderData;
        // The dialog is created once per viewer, so repeated show, update and close calls all act
        // on this one dialog instance.
        this.dialog = new StoriesDialog<>(builderData, tClass);
    }

    /**
     * The one-argument show overloads always animate; pass false to the two-argument forms to skip
     * animation.
     */
    public void show(FragmentManager fragmentManager) {
        show(true, fragmentManager);
    }

    public void show(FragmentTransaction fragmentTransaction) {
        show(true, fragmentTransaction);
    }

    public void show(boolean animate, FragmentManager fragmentManager) {
        // An empty group list makes show a silent no-op rather than an error; "StoriesDialog" is
        // the tag the dialog is shown under in the fragment manager.
        if (!builderData.getStories().isEmpty()) {
            dialog.show(animate, fragmentManager, "StoriesDialog");
        }
    }

    /**
     * Same empty-list guard as the FragmentManager overload, but the dialog is added through the
     * caller's transaction.
     */
    public void show(boolean animate, FragmentTransaction fragmentTransaction) {
        if (!builderData.getStories().isEmpty()) {
            dialog.show(animate, fragmentTransaction, "StoriesDialog");
        }
    }

    public void close() {
        dialog.close();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Copies the array into a new ArrayList and delegates, so an empty array also closes the
     * dialog instead of updating it.
     */
    public void updateStories(@NonNull T[] stories) {
        updateStories(new ArrayList<T>(Arrays.asList(stories)));
    }

    /**
     * An empty list closes the dialog rather than being passed on, so the dialog never gets an
     * empty update from here.
     */
    public void updateStories(@NonNull ArrayList<T> stories) {
        if (!stories.isEmpty()) {
            dialog.updateStories(stories);
        } else {
            dialog.close();
        }
    }

    public int currentStoryGroupPosition() {
        return dialog.getCurrentGroupPosition();
    }

    /**
     * Returns the position read back from the dialog after setting it, rather than echoing
     * newPosition.
     */
    public int setCurrentStoryGroupPosition(int newPosition) {
        dialog.setCurrentGroupPosition(newPosition);
        return dialog.getCurrentGroupPosition();
    }

    public void updateTransitionImage(@Nullable ImageView imageView) {
        dialog.updateTransitionImage(imageView);
    }

    /**
     * Fluent builder: each with-method writes into data and returns this so calls chain; build or
     * show finishes the chain.
     */
    public static class Builder<T extends BaseStoriesFragment, G extends BaseStoryGroup> {
        private final Context context;
        private final FragmentManager fragmentManager;
        private final BuilderData<G> data;
        private final Class<T> tClass;

        /**
         * The array is copied into a growable ArrayList before delegating to the list constructor.
         */
        public Builder(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull G[] stories, Class<T> tClass) {
            this(context, fragmentManager, new ArrayList<>(Arrays.asList(stories)), tClass);
        }

        public Builder(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull ArrayList<G> stories, Class<T> tClass) {
            this.context = context;
            this.fragmentManager = fragmentManager;
            data = new BuilderData<>(stories);
            this.tClass = tClass;
        }

        public Builder<T, G> withGroupStartPosition(int groupStartPosition) {
            data.setGroupStartPosition(groupStartPosition);
            return this;
        }

        public Builder<T, G> withStoryStartPosition(int storyStartPosition) {
            data.setStoryStartPosition(storyStartPosition);
            return this;
        }

        public Builder<T, G> withBackgroundColor(int backgroundColor) {
            data.setBackgroundColor(backgroundColor);
            return this;
        }

        /**
         * Resolves the color resource against the builder's context, then stores the resolved
         * color int through withBackgroundColor.
         */
        public Builder<T, G> withBackgroundColorResource(@ColorRes int backgroundColorRes) {
            return withBackgroundColor(ContextCompat.getColor(context, backgroundColorRes));
        }

        public Builder<T, G> withOverlayView(@Nullable View overlayView) {
            data.setOverlayView(overlayView);
            return this;
        }

        public Builder<T, G> withImagesMargin(@DimenRes int imageMarginRes) {
            // getDimension returns a density-scaled float in pixels; Math.round takes the nearest
            // whole pixel, so 7.5 becomes 8.
            data.setImageMarginPixels(Math.round(context.getResources().getDimension(imageMarginRes)));
            return this;
        }

        public Builder<T, G> withImageMarginPixels(int imageMarginPixels) {
            data.setImageMarginPixels(imageMarginPixels);
            return this;
        }

        /**
         * The single dimension is resolved once and used for all four sides.
         */
        public Builder<T, G> withContainerPadding(@DimenRes int containerPadding) {
            int containerPaddingPixels = Math.round(context.getResources().getDimension(containerPadding));
            return withContainerPaddingPixels(containerPaddingPixels, containerPaddingPixels, containerPaddingPixels, containerPaddingPixels);
        }

        public Builder<T, G> withContainerPadding(@DimenRes int paddingStart, @DimenRes int paddingTop, @DimenRes int paddingEnd, @DimenRes int paddingBottom) {
            return withContainerPaddingPixels(
                    Math.round(context.getResources().getDimension(paddingStart)),
                    Math.round(context.getResources().getDimension(paddingTop)),
                    Math.round(context.getResources().getDimension(paddingEnd)),
                    Math.round(context.getResources().getDimension(paddingBottom))
            );
        }

        /**
         * The array order is start, top, end, bottom, the same as in the four-argument overload,
         * so one value fills every slot.
         */
        public Builder<T, G> withContainerPaddingPixels(int containerPaddingStartPixels) {
            data.setContainerPaddingPixels(new int[]{containerPaddingStartPixels, containerPaddingStartPixels, containerPaddingStartPixels, containerPaddingStartPixels});
            return this;
        }

        public Builder<T, G> withContainerPaddingPixels(int containerPaddingStartPixels, int containerPaddingTopPixels, int containerPaddingEndPixels, int containerPaddingBottomPixels) {
            data.setContainerPaddingPixels(new int[]{containerPaddingStartPixels, containerPaddingTopPixels, containerPaddingEndPixels, containerPaddingBottomPixels});
            return this;
        }

        public Builder<T, G> allowSwipeToDismiss(boolean allow) {
            data.setSwipeToDismissAllowed(allow);
            return this;
        }

        /**
         * Stores the image view as the transition view; null is accepted.
         */
        public Builder<T, G> withTransitionFrom(@Nullable ImageView imageView) {
            data.setTransitionView(imageView);
            return this;
        }

        /*
            Used for producing the final config object, which can be used for showing the stories
        */
        public StoriesViewer<T, G> build() {
            return new StoriesViewer<T, G>(context, data, tClass);
        }

        /*
            Create the config object and show it immediately
        */
        public StoriesViewer<T, G> show() {
            return show(true);
        }

        /*
            Create the config object and show it immediately, set first parameter to 'true' to animate it
        */
        public StoriesViewer<T, G> show(boolean animate) {
            // Builds with the settings gathered so far and shows through the builder's
            // FragmentManager. It returns the viewer so the caller can later update, reposition or
            // close it.
            StoriesViewer<T, G> storiesConfig = build();
            storiesConfig.show(animate, fragmentManager);
            return storiesConfig;
        }

        public Builder<T, G> withStoryChangeListener(@Nullable OnStoryChangeListener storyChangeListener) {
            data.setStoryChangeListener(storyChangeListener);
            return this;
        }
    }
}
