/*
 * Turns menu categories into Epoxy models: setData and setCartItems store the categories, layout
 * mode, carousel position and cart, then request a rebuild, and buildModels reads that stored
 * state. Each category gets a header followed, when horizontal, by one carousel holding its item
 * models, or otherwise by the item models in sequence. Item visibility callbacks set category to
 * the category of whichever item becomes focused visible.
 */
package com.midarex.foodak2020.ui.restaurant.premium.carousel

import android.util.Log
import com.airbnb.epoxy.Carousel
import com.airbnb.epoxy.EpoxyController
import com.airbnb.epoxy.VisibilityState
import com.midarex.foodak2020.models.brand.MenuCategory
import com.midarex.foodak2020.models.cart.OrderItem
import com.midarex.foodak2020.ui.restaurant.premium.MenuItemClickListener

class MenuController(
    var menuItemClickListener: MenuItemClickListener
) : EpoxyController() {
    var categories: List<MenuCategory> = ArrayList()
    var carts: List<OrderItem> = ArrayList()
    var isHorizontal: Boolean = true
    var position: Int = 0
    /**
     * Uninitialized until a build runs with at least one category; reading it earlier throws.
     */
    lateinit var category: MenuCategory
    fun setData(
        categories: List<MenuCategory>,
        isHorizontal: Boolean,
        position: Int
    ) {
        this.categories = categories
        this.isHorizontal = isHorizontal
        this.position = position
        requestModelBuild()
    }

    fun setCartItems(carts: List<OrderItem>) {
        // Stores a shallow copy, so later changes to the caller's list do not reach the models.
        this.carts = ArrayList<OrderItem>().apply {
            addAll(carts)
        }
        requestModelBuild()
    }

    override fun buildModels() {
        if (categories.size > 0) {
            // Resets the current category to the first one on each build, before any visibility
            // callback fires.
            category = categories[0]
        }
        if (isHorizontal) {
            categories.forEach { c ->
                header {
                    title(c.name ?: "").id(c.id)
                }
                // These item models are not added to the controller themselves; they are handed to
                // the category's carousel below.
                val models =
                    c.items?.map {
                        MenuCategoryCarouselModel_()
                            .menuItem(it)
                            .listener(menuItemClickListener)
                            .isHorizontal(isHorizontal)
                            .cartItems(carts)
                            .id(it.id)
                            .onVisibilityStateChanged { _, _, visibility ->
                                // The category of the focused item becomes the current one
                                if (visibility == VisibilityState.FOCUSED_VISIBLE) {
                                    Log.d("buildModels: ", it.name.toString())
                                    category = c
                                }
                            }
                    }
                customCarousel {
                    id(c.name)
                    padding(Carousel.Padding.dp(50, 4, 50, 16, 8))
                    hasFixedSize(true)
                    position(this@MenuController.position)
                    // A category with null items still gets a carousel, just an empty one.
                    this.models(models ?: ArrayList())
                }
            }
        } else {
            categories.forEach { c ->
                header {
                    title(c.name ?: "").id(c.id)

                }
                // Vertical mode adds each item model to the controller directly, so items follow
                // their header as separate rows.
                c.items?.forEach {
                    menuCategoryCarousel {
                        menuItem(it)
                        listener(this@MenuController.menuItemClickListener)
                        isHorizontal(this@MenuController.isHorizontal)
                        cartItems(this@MenuController.carts)
                        id(it.id)
                        onVisibilityStateChanged { _, _, visibility ->
                            if (visibility == VisibilityState.FOCUSED_VISIBLE) {
                                Log.d("buildModels: ", it.name.toString())
                                this@MenuController.category = c
                            }
                        }
                    }
                }
            }
        }
    }
}
