/*
 * Lists three progress stages, which Gson reads from the JSON values "0", "1" and "2" via
 * @SerializedName.
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

public enum TranscriptProgressState {
   @SerializedName(
      "0"
   )
   CONNECTING,
   @SerializedName(
      "1"
   )
   PROCESSING,
   @SerializedName(
      "2"
   )
   COMPLETING;

   private TranscriptProgressState() {
   }
}
