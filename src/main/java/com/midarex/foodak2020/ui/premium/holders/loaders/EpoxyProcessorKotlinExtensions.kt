/*
 * Adds one builder-style function for each loader model, for use inside an Epoxy model-building
 * block. Each function creates the generated model subclass, runs the caller's lambda on it
 * through its builder interface to set attributes, and then adds the model to the collector.
 */
package com.midarex.foodak2020.ui.premium.holders.loaders

import com.airbnb.epoxy.ModelCollector

fun ModelCollector.brandLoader(
    modelInitializer: BrandLoaderModelBuilder.() -> Unit
) {
    // apply runs the initializer before add, so the model's attributes are already set when the
    // collector receives it.
    add(BrandLoaderModel_().apply(modelInitializer))
}

fun ModelCollector.filterItemLoader(
    modelInitializer: FilterItemLoaderModelBuilder.() -> Unit
) {
    add(FilterItemLoaderModel_().apply(modelInitializer))
}

fun ModelCollector.itemLoader(
    modelInitializer: ItemLoaderModelBuilder.() -> Unit
) {
    add(ItemLoaderModel_().apply(modelInitializer))
}

fun ModelCollector.sectionItemLoader(
    modelInitializer: SectionItemLoaderModelBuilder.() -> Unit
) {
    add(SectionItemLoaderModel_().apply(modelInitializer))
}

fun ModelCollector.sectionsLoader(
    modelInitializer: SectionsLoaderModelBuilder.() -> Unit
) {
    add(SectionsLoaderModel_().apply(modelInitializer))
}

fun ModelCollector.squareItemLoader(
    modelInitializer: SquareItemLoaderModelBuilder.() -> Unit
) {
    add(SquareItemLoaderModel_().apply(modelInitializer))
}

fun ModelCollector.storyLoader(
    modelInitializer: StoryLoaderModelBuilder.() -> Unit
) {
    add(StoryLoaderModel_().apply(modelInitializer))
}

fun ModelCollector.storyUserLoader(
    modelInitializer: StoryUserLoaderModelBuilder.() -> Unit
) {
    add(StoryUserLoaderModel_().apply(modelInitializer))
}
