/*
 * Stand-in for com.google.firebase.ktx.Firebase (firebase-common-ktx): plain local replacement,
 * because Firebase cannot start here without Google services. It is only the receiver of the
 * Kotlin accessors such as Firebase.crashlytics.
 */
package com.google.firebase.ktx

object Firebase
