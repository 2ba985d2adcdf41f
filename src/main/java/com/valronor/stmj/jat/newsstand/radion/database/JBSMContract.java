/*
 * Builds the content URIs that clients pass to the content resolver to reach the app's provider.
 * Each nested class holds one URI, formed by appending a table name as a path segment to the
 * provider's authority.
 */
package com.valronor.stmj.jat.newsstand.radion.database;

import android.net.Uri;

/**
 * The content URIs of JBSMContentProvider's tables, as its UriMatcher maps them.
 */
public final class JBSMContract {

    /**
     * This authority must match the one the provider declares; otherwise the resolver finds no
     * provider for these URIs.
     */
    private static final Uri BASE_CONTENT_URI =
            Uri.parse("content://com.valronor.stmj.jat.newsstand.radion.database.provider");

    private JBSMContract() {
    }

    public static final class JournalsTable {
        /**
         * Each URI is built once, when its class is first loaded.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("journal").build();
    }

    public static final class IssueTable {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("issue").build();
    }

    public static final class ArticleTable {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("article").build();
    }

    public static final class AuthenticationTable {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("AuthenticationTbl").build();
    }

    public static final class SequentialDownloadTable {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("sequential_download").build();
    }

    public static final class ParallelDownloadTable {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("parallel_download").build();
    }
}
