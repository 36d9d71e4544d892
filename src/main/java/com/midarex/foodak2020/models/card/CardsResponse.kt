/*
 * Types a response whose body is a list of Card entries.
 */
package com.midarex.foodak2020.models.card

import com.midarex.foodak2020.models.base.BaseListBody
import com.midarex.foodak2020.models.base.BaseResponse

open class CardsResponse : BaseResponse<BaseListBody<Card>>()
