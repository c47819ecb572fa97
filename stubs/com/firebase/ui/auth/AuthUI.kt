package com.firebase.ui.auth

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth

/**
 * Stand-in for FirebaseUI's AuthUI, the sign-in service's client, which is not rebuilt here. It
 * holds no accounts: delete and signOut only sign the FirebaseAuth stand-in out and return a
 * task that is already complete.
 */
class AuthUI private constructor() {
    fun delete(context: Context) = signOut(context)

    @Suppress("UNUSED_PARAMETER")
    fun signOut(context: Context): Task<Void> {
        FirebaseAuth.getInstance().signOut()
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = AuthUI()

        @JvmStatic
        fun getInstance() = instance
    }
}
