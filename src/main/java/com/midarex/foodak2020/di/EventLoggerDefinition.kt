/*
 * Produces an EventLogger from the Android Context found in the Koin scope; WidgetsModule binds it
 * as a factory, so each request gets a new logger.
 */
package com.midarex.foodak2020.di

import android.content.Context
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EventLoggerDefinition : Function2<Scope, DefinitionParameters, EventLogger> {
    override fun invoke(scope: Scope, params: DefinitionParameters): EventLogger =
        EventLogger(scope.get<Context>())
}
