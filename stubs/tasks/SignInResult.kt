package tasks

/**
 * Stand-in for the task that the sign-in service's calls return (the service is not rebuilt
 * here). It is always complete, so a listener runs at once.
 */
class SignInResult {
    fun addOnCompleteListener(listener: (SignInResult) -> Unit) = apply { listener(this) }
}
