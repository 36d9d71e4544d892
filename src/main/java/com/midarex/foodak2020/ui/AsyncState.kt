/*
 * Models a load lifecycle: Init, Loading, Loaded with a result, or Failed with an error and an
 * optional callback.
 */
package com.midarex.foodak2020.ui

sealed class AsyncState<out T> {
  object Init: AsyncState<Nothing>()
  object Loading: AsyncState<Nothing>()
  data class Loaded<out T>(val result: T): AsyncState<T>()
  data class Failed(val failed: Throwable, val action: (() -> Unit)? = null): AsyncState<Nothing>()
}
