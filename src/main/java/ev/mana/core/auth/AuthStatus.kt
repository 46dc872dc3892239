/*
 * Only AuthClient.adopt publishes SignedIn. Failed carries the thrown error, and TwoFactorRequired
 * comes back from signIn with nothing stored.
 */
package ev.mana.core.auth

/** State of the Mana account on this device, and the answer of a sign-in. */
sealed interface AuthStatus {
    data object SignedOut : AuthStatus
    data class SignedIn(val email: String) : AuthStatus
    data class Failed(val error: Throwable) : AuthStatus

    /** The account needs a second factor before it gets tokens. */
    data object TwoFactorRequired : AuthStatus
}
