/*
 * Gives a concrete, subclassable response type whose BaseResponse payload is a BaseListBody of
 * FoodersProfile entries.
 */
package com.midarex.foodak2020.models.foodershub.allfooders

import com.midarex.foodak2020.models.base.BaseListBody
import com.midarex.foodak2020.models.base.BaseResponse
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile

open class AllFoodersResponse : BaseResponse<BaseListBody<FoodersProfile>>()
