/*
 * Resolves an EventLogger from the given Koin scope each time it is invoked.
 */
package com.midarex.foodak2020.repository

import com.midarex.foodak2020.utils.eventlogger.EventLogger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class EventLoggerLookup(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?

) {
    /**
     * Typed as Any, so callers cast the result before use.
     */
    operator fun invoke(): Any {
        return scope.get<EventLogger>(
            qualifier,
            parameters
        )
    }
}
