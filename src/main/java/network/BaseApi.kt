package network

/** Marks a Retrofit service interface of the app's backend. */
interface BaseApi
