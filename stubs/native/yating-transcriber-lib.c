/*
 * Stand-in for the app's native library libyating-transcriber-lib.so, which is not in the
 * recovered source. App.onCreate loads it on every start; the current program calls nothing in
 * it. Its one function, stringFromJNI (the older version's hidden ASR service key, called only by
 * the older Utils.kt), is not here: such a call fails with UnsatisfiedLinkError. This file holds
 * no code; android-prep.sh builds it for the host JVM that runs Robolectric, and the pom puts it
 * on the tests' java.library.path.
 */
