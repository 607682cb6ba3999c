package tw.welvivel.Yating.Transcriber.models;

import a9.b_2;

import kotlin.Metadata;

/**
 * Each constant's annotation string equals its ordinal. Keep that match when inserting or
 * reordering constants.
 */
@Metadata
public enum TranscriptProgressState {
   @b_2(
      "0"
   )
   CONNECTING,
   @b_2(
      "1"
   )
   PROCESSING,
   @b_2(
      "2"
   )
   COMPLETING;

   private TranscriptProgressState() {
   }
}
