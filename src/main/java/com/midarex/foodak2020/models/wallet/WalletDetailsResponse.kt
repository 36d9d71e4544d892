/*
 * Binds a BaseResponse body to a single WalletDetails object.
 */
package com.midarex.foodak2020.models.wallet

import com.midarex.foodak2020.models.base.BaseResponse

open class WalletDetailsResponse : BaseResponse<WalletDetails>()
