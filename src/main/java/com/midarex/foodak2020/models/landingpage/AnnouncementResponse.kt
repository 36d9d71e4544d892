/*
 * Names BaseResponse specialised to Announcement as an open type, so it can be subclassed.
 */
package com.midarex.foodak2020.models.landingpage

import com.midarex.foodak2020.models.base.BaseResponse

open class AnnouncementResponse: BaseResponse<Announcement>()
