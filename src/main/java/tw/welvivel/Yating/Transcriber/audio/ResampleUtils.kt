/*
 * Declares an empty ResampleUtils class with no members.
 */
package tw.welvivel.Yating.Transcriber.Audio

class ResampleUtils
