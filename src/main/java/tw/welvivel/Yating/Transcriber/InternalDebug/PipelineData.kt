/*
 * Holds one server configuration; equality and hashing use only address and pipeline, because name
 * is declared in the body.
 */
package tw.welvivel.Yating.Transcriber.InternalDebug

data class PipelineData(var address: String = "", var pipeline: String = "") {
    var name: String = ""        // display in RadioButton side only

    constructor(n: String, a: String, p: String) : this() {
        name = n
        address = a
        pipeline = p
    }

    val displayString: String
        get() = "$name\n$address\n$pipeline"
}
