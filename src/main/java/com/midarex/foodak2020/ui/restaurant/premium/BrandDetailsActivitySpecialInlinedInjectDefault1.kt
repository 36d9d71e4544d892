/*
 * Resolves the EventLogger from the Koin root scope of a component, forwarding the optional
 * qualifier and parameter supplier. Being a function value, it does no lookup until invoked, and
 * each invoke runs its own lookup.
 */
package com.midarex.foodak2020.ui.restaurant.premium

import android.content.ComponentCallbacks

import com.midarex.foodak2020.utils.eventlogger.EventLogger

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class BrandDetailsActivitySpecialInlinedInjectDefault1(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val function: (() -> ParametersHolder)?) : () -> EventLogger {
    override fun invoke(): EventLogger {
        return callbacks.getKoin().rootScope.get(
            EventLogger::class, qualifier,
            function
        )
    }
}
