package tw.welvivel.Yating.Transcriber.manager

import retrofit2.Callback
import retrofit2.Call

import retrofit2.Response

import tw.welvivel.Yating.Transcriber.models.ResTranscriptList

class TranscriptListCallback constructor() : Callback<ResTranscriptList> {
    override fun onResponse(call: Call<ResTranscriptList>, response: Response<ResTranscriptList>) {
        if (response.isSuccessful) {
            response.body()?.transcripts?.let { transcripts ->
                transcripts.forEach { transcript ->
                    TranscriptDataManager.storeTranscript(transcript)
                }
            }
            // A successful poll resets the backoff counter used in onFailure.
            TranscriptDataManager.retryCount = 0
        }
        TranscriptDataManager.apply {
            // The next poll is scheduled 10 s after any response, on the ids still unfinished then.
            // updateProgressTranscripts sends nothing once nonFinishedIds is empty.
            handler.postDelayed({ refreshNonFinished(); updateProgressTranscripts() }, 10000L)
        }
    }

    override fun onFailure(call: Call<ResTranscriptList>, t: Throwable) {
        // Backoff is linear: failures 1, 2 and 3 retry after 10 s, 20 s and 30 s. The fourth
        // failure stops polling and caps the count at 4.
        // A failure after polling stopped and started again begins a new back-off.
        if (TranscriptDataManager.retryCount >= 4) TranscriptDataManager.retryCount = 0
        TranscriptDataManager.retryCount++
        val retryInterval = 10000 * TranscriptDataManager.retryCount
        if (TranscriptDataManager.retryCount < 4) {
            TranscriptDataManager.apply {
                handler.postDelayed({ updateProgressTranscripts() }, retryInterval.toLong())
            }
        } else { // retryCount >= 4
            TranscriptDataManager.retryCount = 4
        }
    }
}
