/*
 * Resolves an EventLogger from Koin's root scope, reached through the given Android component.
 */
package com.midarex.foodak2020.ui.cart

import android.content.ComponentCallbacks
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CartActivitySpecialInlinedInjectDefault1(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val function: (() -> ParametersHolder)?) : () -> EventLogger {
    /**
     * The lookup runs on every invoke. The qualifier and the parameter function are passed through
     * unchanged; a null qualifier selects the unqualified definition.
     */
    override fun invoke(): EventLogger = callbacks.getKoin().rootScope.get(EventLogger::class, qualifier, function)
}
