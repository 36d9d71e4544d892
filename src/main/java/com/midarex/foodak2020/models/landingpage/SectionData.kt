/*
 * Shared Parcelable contract for section items, used as SectionDataResponse's bound and
 * SubItemsBodyQuery's input.
 */
package com.midarex.foodak2020.models.landingpage

import android.os.Parcelable

abstract class SectionData : Parcelable {
    abstract val id: Long
    abstract val name: String?
    abstract val nameEn: String?
    abstract val active: Boolean
    abstract val sequence: Int
    abstract val landingPage: LandingPageSection?
}
