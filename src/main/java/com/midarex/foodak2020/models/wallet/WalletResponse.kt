/*
 * Binds a BaseResponse body to a BaseListBody of WalletTransaction entries.
 */
package com.midarex.foodak2020.models.wallet

import com.midarex.foodak2020.models.base.BaseListBody
import com.midarex.foodak2020.models.base.BaseResponse

open class WalletResponse : BaseResponse<BaseListBody<WalletTransaction>>()
