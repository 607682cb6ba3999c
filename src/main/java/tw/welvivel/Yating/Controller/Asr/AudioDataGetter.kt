/*
 * A pollable audio source: checked with isReady, started, read until isEof, then closed.
 */
package tw.welvivel.Yating.Controller.Asr

abstract class AudioDataGetter {
    abstract fun isReady(): Boolean
    abstract fun bufferSize(): Int
    abstract fun start()
    abstract fun getData(): ByteArray?
    abstract fun needSleep(): Boolean
    abstract fun isEof(): Boolean
    abstract fun close()
}
