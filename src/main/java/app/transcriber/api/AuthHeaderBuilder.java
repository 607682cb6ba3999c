package app.transcriber.api;

import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager;

public final class AuthHeaderBuilder {
    // Returns the given prefix (e.g. "Bearer ") followed by the stored account token.
    public static String buildBearerHeader(ASRAccountManager accountManager, String prefix) {
        // The token is read on each call, not cached here.
        String accountToken = accountManager.getAccountToken();
        Intrinsics.checkNotNull(accountToken);
        return Intrinsics.stringPlus(prefix, accountToken);
    }
}
