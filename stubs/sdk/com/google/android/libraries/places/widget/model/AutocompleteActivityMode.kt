// Stand-in for the Places SDK's AutocompleteActivityMode (com.google.android.libraries.places; the
// served Places 6 no longer has this API). The stand-in screen looks the same in both modes.
package com.google.android.libraries.places.widget.model

enum class AutocompleteActivityMode { OVERLAY, FULLSCREEN }
