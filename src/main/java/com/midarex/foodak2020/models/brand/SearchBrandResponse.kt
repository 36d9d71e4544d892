/*
 * Specializes BaseResponse to a SearchBody payload; being open, it can be subclassed further.
 */
package com.midarex.foodak2020.models.brand

import com.midarex.foodak2020.models.base.BaseResponse

open class SearchBrandResponse : BaseResponse<SearchBody>()
