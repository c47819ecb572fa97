package com.firebase.ui.auth

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import tasks.SignInResult

/**
 * Stand-in for FirebaseUI's AuthUI, the sign-in service's client, which is not rebuilt here. It
 * holds no accounts: delete and signOut only sign the FirebaseAuth stand-in out and return a
 * result that is already complete.
 */
class AuthUI private constructor() {
    fun delete(context: Context) = signOut(context)

    @Suppress("UNUSED_PARAMETER")
    fun signOut(context: Context): SignInResult {
        FirebaseAuth.getInstance().signOut()
        return SignInResult()
    }

    companion object {
        private val instance = AuthUI()

        @JvmStatic
        fun getInstance() = instance
    }
}
