/*
 * GeneralResponse is an open BaseResponse whose type argument is fixed to Any.
 */
package com.midarex.foodak2020.models.base

open class GeneralResponse : BaseResponse<Any>()
