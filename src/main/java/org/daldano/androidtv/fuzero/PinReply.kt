/*
 * Parsed PIN state; ticket is set only after create or verify.
 */
package org.daldano.androidtv.fuzero

class PinReply(
    val configured: Boolean,
    val revision: Int,
    val unlocked: Boolean,
    val ticket: String? = null,
)
