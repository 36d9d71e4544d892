/*
 * Gives each holder model a builder-style function, so list-building code can declare items by
 * name inside a ModelCollector block. Each function creates a new instance of the matching
 * underscore-suffixed model class. It then runs the caller's lambda on that instance through its
 * builder interface and adds the result to the collector. Calling one twice adds two separate
 * models.
 */
package com.midarex.foodak2020.ui.premium.holders

import com.airbnb.epoxy.ModelCollector

/**
 * Inline, so the lambda body is copied into the caller. For this model the lambda must set item,
 * because bind reads that lateinit field.
 */
public inline fun ModelCollector.appetite(modelInitializer: AppetiteModelBuilder.() -> Unit) {
    add(
        AppetiteModel_().apply {
            // This runs before add, so every attribute the lambda sets is already on the model
            // when the collector receives it.
            modelInitializer()
        }
    )
}

public inline fun ModelCollector.brand(modelInitializer: BrandModelBuilder.() -> Unit) {
    add(
        BrandModel_().apply {
            modelInitializer()
        }
    )
}

/**
 * As with appetite, item must be set here. Taps on the card go to whatever clickListener the
 * lambda supplied.
 */
public inline fun ModelCollector.country(modelInitializer: CountryModelBuilder.() -> Unit) {
    add(
        CountryModel_().apply {
            modelInitializer()
        }
    )
}

/**
 * Attributes the lambda leaves unset keep the model's defaults, such as a span size of 1 and a
 * message resource of -1.
 */
public inline fun ModelCollector.emptyState(modelInitializer: EmptyStateModelBuilder.() -> Unit) {
    add(
        EmptyStateModel_().apply {
            modelInitializer()
        }
    )
}

public inline fun
    ModelCollector.featuredNewBrand(modelInitializer: FeaturedNewBrandModelBuilder.() -> Unit) {
    add(
        FeaturedNewBrandModel_().apply {
            modelInitializer()
        }
    )
}

public inline fun ModelCollector.filter(modelInitializer: FilterModelBuilder.() -> Unit) {
    add(
        FilterModel_().apply {
            modelInitializer()
        }
    )
}

public inline fun
    ModelCollector.findYourAppetite(modelInitializer: FindYourAppetiteModelBuilder.() -> Unit) {
    add(
        FindYourAppetiteModel_().apply {
            modelInitializer()
        }
    )
}

public inline fun ModelCollector.imageSpotlight(modelInitializer: ImageSpotlightModelBuilder.() -> Unit) {
    add(
        ImageSpotlightModel_().apply {
            modelInitializer()
        }
    )
}

public inline fun
    ModelCollector.restaurantBanner(modelInitializer: RestaurantBannerModelBuilder.() -> Unit) {
    add(
        RestaurantBannerModel_().apply {
            modelInitializer()
        }
    )
}

public inline fun ModelCollector.sectionHeader(modelInitializer: SectionHeaderModelBuilder.() -> Unit) {
    add(
        SectionHeaderModel_().apply {
            modelInitializer()
        }
    )
}

public inline fun ModelCollector.space(modelInitializer: SpaceModelBuilder.() -> Unit) {
    add(
        SpaceModel_().apply {
            modelInitializer()
        }
    )
}

public inline fun ModelCollector.story(modelInitializer: StoryModelBuilder.() -> Unit) {
    add(
        StoryModel_().apply {
            modelInitializer()
        }
    )
}

public inline fun ModelCollector.storyUser(modelInitializer: StoryUserModelBuilder.() -> Unit) {
    add(
        StoryUserModel_().apply {
            modelInitializer()
        }
    )
}

public inline fun ModelCollector.subPageItem(modelInitializer: SubPageItemModelBuilder.() -> Unit) {
    add(
        SubPageItemModel_().apply {
            modelInitializer()
        }
    )
}

public inline fun
    ModelCollector.tasteFromTheWorld(modelInitializer: TasteFromTheWorldModelBuilder.() -> Unit) {
    add(
        TasteFromTheWorldModel_().apply {
            modelInitializer()
        }
    )
}

public inline fun ModelCollector.topBrand(modelInitializer: TopBrandModelBuilder.() -> Unit) {
    add(
        TopBrandModel_().apply {
            modelInitializer()
        }
    )
}

/**
 * The functions appear in alphabetical order of name. This last one, like the others, adds exactly
 * one model per call.
 */
public inline fun ModelCollector.videoSpotlight(modelInitializer: VideoSpotlightModelBuilder.() -> Unit) {
    add(
        VideoSpotlightModel_().apply {
            modelInitializer()
        }
    )
}
