// Stand-in for the media server SDK's exceptions.
package org.daldano.sdk.api.client.exception

open class ApiClientException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

class InvalidStatusException(val status: Int) : ApiClientException("Invalid HTTP status in response: $status")
