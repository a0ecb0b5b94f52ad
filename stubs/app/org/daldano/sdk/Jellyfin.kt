// Stand-in for the media server's SDK (not served by any registry): only the members this app calls,
// doing real HTTP against the server at baseUrl.
package org.daldano.sdk

import org.daldano.sdk.api.client.ApiClient

class Jellyfin {
	fun createApi(baseUrl: String? = null, accessToken: String? = null) = ApiClient(baseUrl, accessToken)
}
