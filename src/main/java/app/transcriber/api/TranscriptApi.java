/*
 * Declares the Retrofit HTTP endpoints for a transcription service: login, app config, quota, ASR
 * server lookup, file and video-link uploads, and listing, reading, editing, renaming, cancelling,
 * deleting and restoring transcripts. Each method returns an unexecuted Retrofit Call, which the
 * caller must execute or enqueue, and each path is resolved against the base URL of whatever
 * Retrofit instance creates the interface. Every endpoint except config and login sends the
 * account bearer token in the Authorization header. The nested helpers can build that header from
 * the account manager. Several methods share one path and differ only in body type, so the body
 * alone tells the server which operation is meant.
 */
package app.transcriber.api;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.POST;

import okhttp3.MultipartBody;

import retrofit2.Call;

import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager;
import tw.welvivel.Yating.Transcriber.models.BodyAll;
import tw.welvivel.Yating.Transcriber.models.BodyFilter;
import tw.welvivel.Yating.Transcriber.models.BodyId;
import tw.welvivel.Yating.Transcriber.models.BodyIds;
import tw.welvivel.Yating.Transcriber.models.BodyQuerySetting;
import tw.welvivel.Yating.Transcriber.models.BodyRequestEditing;
import tw.welvivel.Yating.Transcriber.models.BodyRequestEndEditing;
import tw.welvivel.Yating.Transcriber.models.BodyUpdateContent;
import tw.welvivel.Yating.Transcriber.models.BodyUpdateSpeaker;
import tw.welvivel.Yating.Transcriber.models.BodyUpdateTitle;
import tw.welvivel.Yating.Transcriber.models.BodyUrl;
import tw.welvivel.Yating.Transcriber.models.ResASRUrl;
import tw.welvivel.Yating.Transcriber.models.ResBasic;
import tw.welvivel.Yating.Transcriber.models.ResConfig;
import tw.welvivel.Yating.Transcriber.models.ResLogin;
import tw.welvivel.Yating.Transcriber.models.ResQuota;
import tw.welvivel.Yating.Transcriber.models.ResRequestEditing;
import tw.welvivel.Yating.Transcriber.models.ResTranscriptInfo;
import tw.welvivel.Yating.Transcriber.models.ResTranscriptList;
import tw.welvivel.Yating.Transcriber.models.ResUpload;

public interface TranscriptApi {
    public static final int BEGIN = 0;

    // Default-argument helpers: when bit 0 of the mask is set, the bearer header is built from the account manager.
    public final class DefaultImpls {

        /**
         * The result depends only on mask. The authorization and handler arguments are not
         * forwarded. With mask 1 the header becomes "Bearer " plus the stored token. With mask 0
         * null is passed, and Retrofit leaves a null header off the request. A null stored token
         * makes buildBearerHeader throw before any request is built.
         */
        public static Call deleteById(TranscriptApi transcriptApi, String authorization, BodyId bodyId, int mask, Object handler) {
            return transcriptApi.deleteById((mask & 1) != 0 ? AuthHeaderBuilder.buildBearerHeader(ASRAccountManager.INSTANCE, "Bearer ") : null, bodyId);
        }

        /**
         * Same mask rule as deleteById: bit 0 set builds the bearer header, otherwise null is sent
         * with the filter body.
         */
        public static Call listFiltered(TranscriptApi transcriptApi, String authorization, BodyFilter bodyFilter, int mask, Object handler) {
            return transcriptApi.listFiltered((mask & 1) != 0 ? AuthHeaderBuilder.buildBearerHeader(ASRAccountManager.INSTANCE, "Bearer ") : null, bodyFilter);
        }

        public static Call updateTitle(TranscriptApi transcriptApi, String authorization, BodyUpdateTitle bodyUpdateTitle, int mask, Object handler) {
            // Same mask rule again; only the header choice differs from calling updateTitle
            // directly.
            return transcriptApi.updateTitle((mask & 1) != 0 ? AuthHeaderBuilder.buildBearerHeader(ASRAccountManager.INSTANCE, "Bearer ") : null, bodyUpdateTitle);
        }
    }

    @PATCH("api/v1/db/voice/delete")
    Call<ResBasic> deleteById(@Header("Authorization") String authorization, @Body BodyId bodyId);

    /**
     * deleteForeverAll and deleteForeverByIds hit the same path; whether a BodyAll or a BodyIds is
     * serialised is the only difference the server sees.
     */
    @PATCH("api/v1/db/voice/delete_forever")
    Call<ResBasic> deleteForeverAll(@Header("Authorization") String authorization, @Body BodyAll bodyAll);

    @PATCH("api/v1/db/voice/delete_forever")
    Call<ResBasic> deleteForeverByIds(@Header("Authorization") String authorization, @Body BodyIds bodyIds);

    /**
     * endEditing, updateContent and updateSpeaker all PATCH this same update path, so the body
     * class decides what gets changed; endEditing pairs with requestEditing below.
     */
    @PATCH("api/v1/db/voice/update")
    Call<ResBasic> endEditing(@Header("Authorization") String authorization, @Body BodyRequestEndEditing bodyRequestEndEditing);

    /**
     * Carries no Authorization header, so it can be called before any account token exists.
     */
    @GET("api/v1/app/config/android")
    Call<ResConfig> getAndroidConfig();

    @GET("api/v1/pipeline/server")
    Call<ResASRUrl> getAsrServer(@Header("Authorization") String authorization);

    /**
     * A POST with no body: the token in the header is the only input identifying whose quota is
     * returned.
     */
    @POST("api/v1/db/user/quota")
    Call<ResQuota> getQuota(@Header("Authorization") String authorization);

    @POST("api/v1/db/voice/info")
    Call<ResTranscriptInfo> getTranscriptInfo(@Header("Authorization") String authorization, @Body BodyId bodyId);

    /**
     * The fixed headers name the identity provider and the device type, and the provider's ID
     * token goes in Idp-id-token rather than Authorization, since no account token exists yet at
     * login.
     */
    @Headers({"Idp-name: google", "client-device: android"})
    @PATCH("api/v2/user/login")
    Call<ResLogin> loginWithGoogle(@Header("Idp-id-token") String idToken);

    @POST("api/v1/db/voice/list/filter")
    Call<ResTranscriptList> listFiltered(@Header("Authorization") String authorization, @Body BodyFilter bodyFilter);

    /**
     * The type string is substituted into the path, e.g. type "x" requests api/v1/db/voice/list/x;
     * Retrofit URL-encodes it by default.
     */
    @POST("api/v1/db/voice/list/{type}")
    Call<ResTranscriptList> listByType(@Header("Authorization") String authorization, @Path("type") String type, @Body BodyQuerySetting bodyQuerySetting);

    @PATCH("api/v1/db/voice/cancel")
    Call<ResBasic> cancelTranscript(@Header("Authorization") String authorization, @Body BodyId bodyId);

    /**
     * restoreAll and restoreByIds share a path the same way the delete_forever pair does: the body
     * type chooses everything versus the listed ids.
     */
    @PATCH("api/v1/db/voice/restore")
    Call<ResBasic> restoreAll(@Header("Authorization") String authorization, @Body BodyAll bodyAll);

    @PATCH("api/v1/db/voice/restore")
    Call<ResBasic> restoreByIds(@Header("Authorization") String authorization, @Body BodyIds bodyIds);

    @PATCH("api/v1/db/voice/editing")
    Call<ResRequestEditing> requestEditing(@Header("Authorization") String authorization, @Body BodyRequestEditing bodyRequestEditing);

    /**
     * Multipart form: part carries the file content and lang is sent as a separate form part named
     * "lang".
     */
    @Multipart
    @POST("api/v1/upload/file")
    Call<ResUpload> uploadFile(@Header("Authorization") String authorization, @Part MultipartBody.Part part, @Part("lang") String lang);

    @POST("api/v1/upload/yt")
    Call<ResUpload> uploadYoutube(@Header("Authorization") String authorization, @Body BodyUrl bodyUrl);

    @PATCH("api/v1/db/voice/update")
    Call<ResBasic> updateContent(@Header("Authorization") String authorization, @Body BodyUpdateContent bodyUpdateContent);

    @PATCH("api/v1/db/voice/update/name")
    Call<ResBasic> updateTitle(@Header("Authorization") String authorization, @Body BodyUpdateTitle bodyUpdateTitle);

    @PATCH("api/v1/db/voice/update")
    Call<ResBasic> updateSpeaker(@Header("Authorization") String authorization, @Body BodyUpdateSpeaker bodyUpdateSpeaker);
}
