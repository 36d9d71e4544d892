/*
 * Callback with one no-argument method, called to signal a dismissal.
 */
package com.midarex.foodak2020.utils.stories.listeners;

public interface OnDismissListener {
    void onDismiss();
}
