package com.pelnenix.bearing.net.httpclient;

import android.net.Uri;

import com.pelnenix.bearing.client.eventguide.model.EventBasedContentProvider;

/**
 * ContentProvider with URI and database setup information for the http retry table
 */
public final class HttpRetryContentProvider extends EventBasedContentProvider {

    /**
     * Builds URIs under this provider's own authority, passing "httpRetry" as the fixed argument.
     * Rows live in table http_retry, keyed by column oid.
     */
    public static Uri.Builder getUri(String resource) {
        return getUri("com.pelnenix.appLlEDURLT5S.httpretry.provider", resource, "httpRetry");
    }

    @Override
    public String getOidColumn() {
        return "oid";
    }

    @Override
    public String getTableName() {
        return "http_retry";
    }
}
