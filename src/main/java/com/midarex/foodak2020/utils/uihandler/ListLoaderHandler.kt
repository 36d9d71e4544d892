package com.midarex.foodak2020.utils.uihandler

import android.view.View

class ListLoaderHandler(
    private val progressViews: List<View>
) {

    /**
     * @param shouldShow true for loading.
     * @param focusViews pass views to show or hide instead of the default progress views.
     */
    fun showLoading(shouldShow: Boolean, vararg focusViews: View) {

        // Any focus views replace the default progress views. The defaults are toggled only when
        // no focus views are passed.
        focusViews.apply {
            if (isNotEmpty()) {
                for (v in this) {
                    v.visibility =
                        if (shouldShow)
                            View.VISIBLE
                        else
                            View.GONE
                }
            } else {
                progressViews.forEach {
                    it.visibility =
                        if (shouldShow)
                            View.VISIBLE
                        else
                            View.GONE
                }
            }
        }
    }

    /**
     * @param shouldShow true for loading.
     * @param focusViews pass views to leave untouched; the remaining default progress views are shown or hidden.
     */
    fun showLoadingExcluding(shouldShow: Boolean, vararg focusViews: View) {
        // Focus views that are not among the progress views have no effect. Passing none toggles
        // every progress view.
        progressViews.filter { !focusViews.contains(it) }.forEach {
            it.visibility =
                if (shouldShow)
                    View.VISIBLE
                else
                    View.GONE
        }
    }
}
