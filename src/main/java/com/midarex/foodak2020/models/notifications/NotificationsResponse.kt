/*
 * Binds the generic response wrapper to a list body of Notification entries.
 */
package com.midarex.foodak2020.models.notifications

import com.midarex.foodak2020.models.base.BaseListBody
import com.midarex.foodak2020.models.base.BaseResponse

open class NotificationsResponse : BaseResponse<BaseListBody<Notification>>()
