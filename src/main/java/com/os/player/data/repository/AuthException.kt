/*
 * Message-only exception; LoginRepository returns it inside a failed Result when the server
 * rejects a login.
 */
package com.os.player.data.repository

class AuthException(message: String): Exception(message)
