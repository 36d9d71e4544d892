/*
 * Adds a Koin factory to the module it is given, so each lookup of ResourceProvider builds a new
 * instance from one resolved dependency.
 */
package com.midarex.foodak2020.di

import com.midarex.foodak2020.utils.ResourceProvider
import org.koin.core.module.Module

internal object ResourceProviderDefinition : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.run {
            factory {
                ResourceProvider(get())
            }
        }
    }
}
