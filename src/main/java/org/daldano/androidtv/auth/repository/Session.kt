/*
 * The signed-in user, its server and the token used for its requests.
 */
package org.daldano.androidtv.auth.repository

import java.util.UUID

data class Session(
	val userId: UUID,
	val serverId: UUID,
	val accessToken: String,
)
