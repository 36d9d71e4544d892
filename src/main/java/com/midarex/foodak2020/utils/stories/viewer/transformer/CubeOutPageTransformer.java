/*
 * Page transformer rotating ViewPager2 pages about their outer vertical edge, like a turning cube.
 */
package com.midarex.foodak2020.utils.stories.viewer.transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

public class CubeOutPageTransformer implements ViewPager2.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        // A page left of center pivots on its right edge, others on the left; position 1 gives 90
        // degrees.
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(position * 90f);
    }
}
