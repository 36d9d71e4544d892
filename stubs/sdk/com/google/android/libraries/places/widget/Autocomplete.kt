// Stand-in for the Places SDK's Autocomplete (com.google.android.libraries.places; the served
// Places 6 no longer has this API): builds the intent of the stand-in AutocompleteActivity and
// reads the Place or the error Status from its result.
package com.google.android.libraries.places.widget

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode

object Autocomplete {
    internal const val FIELDS = "places.fields"
    internal const val NAME = "places.name"
    internal const val LAT = "places.lat"
    internal const val LNG = "places.lng"
    internal const val STATUS = "places.status"

    class IntentBuilder(private val mode: AutocompleteActivityMode, private val fields: List<Place.Field>) {
        fun build(context: Context): Intent = Intent(context, AutocompleteActivity::class.java)
            .putExtra(FIELDS, fields.map { it.name }.toTypedArray())
    }

    @JvmStatic
    fun getPlaceFromIntent(intent: Intent) = Place(
        intent.getStringExtra(NAME),
        if (intent.hasExtra(LAT)) LatLng(intent.getDoubleExtra(LAT, 0.0), intent.getDoubleExtra(LNG, 0.0)) else null
    )

    @JvmStatic
    fun getStatusFromIntent(intent: Intent): Status = intent.getParcelableExtra(STATUS)!!
}
