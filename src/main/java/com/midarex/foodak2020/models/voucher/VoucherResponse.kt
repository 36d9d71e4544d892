/*
 * Binds a BaseResponse body to a BaseListBody of Voucher items.
 */
package com.midarex.foodak2020.models.voucher

import com.midarex.foodak2020.models.base.BaseListBody
import com.midarex.foodak2020.models.base.BaseResponse

open class VoucherResponse : BaseResponse<BaseListBody<Voucher>>()
