/*
 * Pairs an address load state, which starts at Init, with a saveAddressInHeader flag that defaults
 * to false.
 */
package com.midarex.foodak2020.ui.address

import com.midarex.foodak2020.models.address.Address
import com.midarex.foodak2020.ui.AsyncState

data class AddressState(
  val state: AsyncState<Address> = AsyncState.Init,
  val saveAddressInHeader: Boolean = false
)
