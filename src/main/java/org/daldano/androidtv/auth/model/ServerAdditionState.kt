/*
 * Progress of adding a server, ending in ConnectedState with the id read from its public info.
 */
package org.daldano.androidtv.auth.model

import java.util.UUID

/**
 * The states of adding a server: ConnectingState until its public info is read and saved.
 */
sealed class ServerAdditionState

data object ConnectingState : ServerAdditionState()

data class ConnectedState(val id: UUID) : ServerAdditionState()
