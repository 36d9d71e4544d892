/*
 * Callback reporting story position changes, returns to a previous group, and finished groups.
 */
package com.midarex.foodak2020.utils.stories.listeners;

public interface OnStoryChangeListener {
    void onStoryPositionChange(int storyGroupPosition, int storyPosition);
    void onReturnToPreviousStoryGroup(int storyGroupPosition);
    void onStoryGroupFinished(int storyGroupPosition);
}
