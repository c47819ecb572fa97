package com.google.firebase.auth

/**
 * Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here. No screen of
 * this app signs an account in through it, so it holds no current user.
 */
class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FirebaseUser(val uid: String)
