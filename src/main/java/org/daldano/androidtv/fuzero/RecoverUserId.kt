/*
 * Creates a Jellyfin API client for FUZERO_SERVER_URL using the session's access token, then
 * returns the id that getCurrentUser reports for that token; request failures propagate to the
 * caller.
 */
package org.daldano.androidtv.fuzero

import java.util.UUID
import org.daldano.androidtv.BuildConfig
import org.daldano.androidtv.auth.repository.Session
import org.daldano.sdk.Jellyfin
import org.daldano.sdk.api.client.extensions.userApi
import org.koin.core.context.GlobalContext

internal suspend fun recoverUserId(expected: Session): UUID {
    val api = GlobalContext.get().get<Jellyfin>()
        .createApi(baseUrl = BuildConfig.FUZERO_SERVER_URL, accessToken = expected.accessToken)
    return api.userApi.getCurrentUser().content.id
}
