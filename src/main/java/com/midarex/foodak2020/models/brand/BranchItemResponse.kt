package com.midarex.foodak2020.models.brand

import com.midarex.foodak2020.models.base.BaseResponse

/**
 * The item details of one branch (GET items/details/{itemId}/{branchId}); the body is the item.
 */
class BranchItemResponse : BaseResponse<MenuItem>()
