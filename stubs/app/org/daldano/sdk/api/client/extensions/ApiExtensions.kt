// Stand-in for the media server SDK's API accessors.
package org.daldano.sdk.api.client.extensions

import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.operations.SystemApi
import org.daldano.sdk.api.operations.UserApi

val ApiClient.userApi get() = UserApi(this)
val ApiClient.systemApi get() = SystemApi(this)
