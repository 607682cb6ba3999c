package tw.welvivel.Yating.Controller.Asr

/**
 * file state for file getter
 */
data class FileGetterState(val time: Double = 0.0,
                val blDone : Boolean = false,
                val blOpened: Boolean = true)
