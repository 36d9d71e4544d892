/*
 * Base for brand-describing SectionData items; subclasses supply the brand fields, which
 * toBrandObject copies into a new Brand.
 */
package com.midarex.foodak2020.models.landingpage

import com.midarex.foodak2020.models.brand.Brand

abstract class BrandSectionItem : SectionData() {

    abstract val brandId: Long
    abstract val brandName: String?
    abstract val brandImage: String?
    abstract val brandLogo: String?
    abstract val cuisineName: String?

    fun toBrandObject(): Brand {
        // brandName and brandImage each fill two slots; every argument besides the four brand
        // fields is a constant null, zero or false.
        return Brand(brandId, brandName, null,
                brandName, brandImage, brandImage,
                cuisineName, 0.0, 0, null,
                null, null, null, null,
                false, false, false, false,
                false, null, null, false)
    }

}
