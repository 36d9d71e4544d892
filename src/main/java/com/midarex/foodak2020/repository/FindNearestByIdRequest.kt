/*
 * Fetches the nearest brand by id, and narrows to a branch only when one is given.
 */
package com.midarex.foodak2020.repository

import com.midarex.foodak2020.models.brand.BrandResponse
import retrofit2.Response

/**
 * A null branchId picks the endpoint without a branch.
 */
suspend fun RepositoryImpl.findNearestByIdRequest(branchId: Long?, id: Long): Response<BrandResponse> = if (branchId == null) {
    service.findBrandNearestById(getCallHeaders().toMap(), id)
} else {
    service.findBrandNearestByIdWithBranch(getCallHeaders().toMap(), id, branchId)
}
