/*
 * Page transformer flipping ViewPager2 pages around their vertical center line, hiding pages
 * turned past edge-on.
 */
package com.midarex.foodak2020.utils.stories.viewer.transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

public class FlipHorizontalPageTransformer implements ViewPager2.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        float rotation = 180f * position;
        // Position 0.5 gives 90 degrees, edge-on; past that, e.g. position 0.6 gives 108 degrees,
        // the page becomes fully transparent.
        page.setAlpha(rotation > 90f || rotation < -90f ? 0f : 1f);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(rotation);
    }
}
