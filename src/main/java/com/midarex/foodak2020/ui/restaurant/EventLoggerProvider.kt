/*
 * Resolves an EventLogger from Koin's root scope on each call, so the result is not bound to a
 * component scope; the qualifier and parameters pass through unchanged.
 */
package com.midarex.foodak2020.ui.restaurant

import android.content.ComponentCallbacks

import com.midarex.foodak2020.utils.eventlogger.EventLogger

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class EventLoggerProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?): () -> EventLogger{
    override fun invoke(): EventLogger = callbacks.getKoin().rootScope.get(qualifier, parameters)
}
