/*
 * Stand-in for the Kotlin accessor Firebase.crashlytics (firebase-crashlytics-ktx; Java name
 * FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE)): plain local replacement, because
 * Firebase cannot start here without Google services. It returns the stand-in FirebaseCrashlytics.
 */
package com.google.firebase.crashlytics.ktx

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase

val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()
