/*
 * AuthClient reads the e-mail and both tokens here at construction and on each freshAccessToken
 * call, and writes them after each sign-in or refresh; it never touches guestId.
 */
package ev.mana.core.auth

/**
 * Where the Mana account's tokens and e-mail are kept between starts; null means not set.
 */
interface TokenStore {
    suspend fun accessToken(): String?
    suspend fun refreshToken(): String?
    suspend fun email(): String?
    suspend fun guestId(): String?
    suspend fun setAccessToken(value: String?)
    suspend fun setRefreshToken(value: String?)
    suspend fun setEmail(value: String?)
    suspend fun setGuestId(value: String?)

    /** Removes the signed-in values. */
    suspend fun wipe()
}
