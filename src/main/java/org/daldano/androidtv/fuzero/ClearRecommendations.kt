/*
 * Exposes clearFuzeroRecommendations as a suspend function value taking the Application.
 */
package org.daldano.androidtv.fuzero

import android.app.Application

val clearRecommendations: suspend (Application) -> Unit = { application ->
    clearFuzeroRecommendations(application)
}
