/*
 * Builds Looper-bound Handlers, asynchronous when requested, and chooses by API level between the
 * public factory and a hidden constructor; it also builds a main-looper wrapper once, when the
 * object is first initialized.
 */
package app.threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import java.lang.reflect.Constructor
import java.lang.reflect.Method

object HandlerFactory {
    init {
        // Builds the main-looper wrapper once; any failure is swallowed and yields null.
        val mainHandlerWrapper: BaseHandlerWrapper? = runCatching {
            HandlerWrapper(createHandler(Looper.getMainLooper(), true), null, false)
        }.getOrNull()
    }

    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        return if (async) {
            // From API 28, Handler.createAsync is looked up by reflection and invoked as a static
            // method, so the receiver is null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val createAsync: Method = Handler::class.java.getDeclaredMethod(
                    "createAsync", Looper::class.java
                )
                createAsync.invoke(null, looper) as Handler
            } else {
                try {
                    // Below API 28 the (Looper, Callback, boolean) constructor is tried; if it is
                    // absent, the result falls back to a synchronous Handler.
                    val constructor: Constructor<Handler> = Handler::class.java.getDeclaredConstructor(
                        Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
                    )
                    constructor.newInstance(looper, null, true)
                } catch (e: NoSuchMethodException) {
                    Handler(looper)
                }
            }
        } else {
            Handler(looper)
        }
    }
}
