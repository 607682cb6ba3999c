package app.export

/**
 * One block of the TXT export: a sentence's text, with its heading unless noTitle (merged into
 * the block before it). text grows as later merged sentences are appended.
 */
class TextSegment(@JvmField var text: String, @JvmField val noTitle: Boolean)
