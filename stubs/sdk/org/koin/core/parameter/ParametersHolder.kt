// Stand-in for Koin 3's org.koin.core.parameter.ParametersHolder, which the app names; the build
// uses Koin 2.0.1, where the same thing is DefinitionParameters.
package org.koin.core.parameter

typealias ParametersHolder = DefinitionParameters
