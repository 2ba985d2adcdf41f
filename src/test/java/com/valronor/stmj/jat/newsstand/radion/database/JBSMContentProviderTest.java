/*
 * Drives the app's content provider through the content resolver and checks what each table gives
 * back. The tests cover inserts and queries on plain tables, updates and deletes by selection, and
 * how each table handles a repeated primary key. They also cover the join and raw-SQL paths,
 * unknown URIs and atomic batches. Rows are compared as lists of column values joined by "|", so
 * both column order and row order are part of each check.
 */
package com.valronor.stmj.jat.newsstand.radion.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.valronor.stmj.jat.newsstand.radion.AppTestCase;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JBSMContentProviderTest extends AppTestCase {

    /**
     * Must equal the authority inside JBSMContract's base URI, since uri() and applyBatch address
     * the provider by this string.
     */
    private static final String AUTHORITY = "com.valronor.stmj.jat.newsstand.radion.database.provider";

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = app().getContentResolver();
    }

    private static Uri uri(String path) {
        return Uri.parse("content://" + AUTHORITY + "/" + path);
    }

    /**
     * Takes column and value pairs: ("journal_id", "J1", "journal_title", "Cardiology") gives two
     * columns. An odd count fails with an index out of bounds on the last name. Every value is put
     * as a String, and columns with INTEGER affinity convert numeric text when it is stored.
     */
    private static ContentValues values(String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return values;
    }

    /**
     * Passes the selection straight through, which for the raw-SQL URIs is a whole statement. A
     * null cell joins as the word "null", so ("J2", "Oncology", null, null) becomes
     * "J2|Oncology|null|null".
     */
    private List<String> rows(Uri uri, String selection) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, null, selection, null, null)) {
            while (cursor.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.add(cursor.getString(i));
                }
                rows.add(String.join("|", row));
            }
        }
        return rows;
    }

    @Test
    public void storesAndReturnsJournalsIssuesAndArticles() {
        resolver.insert(JBSMContract.JournalsTable.CONTENT_URI, values("journal_id", "J1", "journal_title", "Cardiology"));
        resolver.insert(JBSMContract.IssueTable.CONTENT_URI, values("issue_id", "I1", "journal_id", "J1", "issue_title", "Vol 1"));
        resolver.insert(JBSMContract.ArticleTable.CONTENT_URI,
                values("article_id", "A1", "issue_id", "I1", "journal_id", "J1", "article_title", "Heart"));
        // config has no constant in JBSMContract, so it is reached by its table name as a path.
        resolver.insert(uri("config"), values("config_key", "theme", "config_value", "dark"));

        assertEquals(List.of("J1|Cardiology"), rows(JBSMContract.JournalsTable.CONTENT_URI, null));
        assertEquals(List.of("I1|J1|Vol 1"), rows(JBSMContract.IssueTable.CONTENT_URI, null));
        assertEquals(List.of("A1|I1|J1|Heart"), rows(JBSMContract.ArticleTable.CONTENT_URI, null));
        assertEquals(List.of("theme|dark"), rows(uri("config"), null));
    }

    @Test
    public void updateAndDeleteChangeExactlyTheSelectedRows() {
        for (String table : new String[]{"journal_themes", "aim_and_scope", "editors_and_board"}) {
            // journal_themes stores its value in theme; the other two tables use content.
            String column = table.equals("journal_themes") ? "theme" : "content";
            resolver.insert(uri(table), values("journal_id", "J1", column, "old"));
            resolver.insert(uri(table), values("journal_id", "J2", column, "old"));

            // Exactly one row changes, because the selection matches J1 only and leaves J2 for the
            // delete below. Each table starts empty, so the tables in the loop don't interfere
            // with each other.
            assertEquals(table, 1, resolver.update(uri(table), values(column, "new"), "journal_id = ?", new String[]{"J1"}));
            assertEquals(table, List.of("J1|new", "J2|old"), rows(uri(table), null));

            assertEquals(table, 1, resolver.delete(uri(table), "journal_id = ?", new String[]{"J2"}));
            assertEquals(table, List.of("J1|new"), rows(uri(table), null));
        }
    }

    @Test
    public void reinsertReplacesAJournalAndKeepsTheFirstArticle() {
        // A second insert with the same key replaces the journal row. For articles, the test
        // expects the first insert to stay and the second to be dropped.
        resolver.insert(JBSMContract.JournalsTable.CONTENT_URI, values("journal_id", "J1", "journal_title", "First"));
        resolver.insert(JBSMContract.JournalsTable.CONTENT_URI, values("journal_id", "J1", "journal_title", "Second"));
        resolver.insert(JBSMContract.ArticleTable.CONTENT_URI, values("article_id", "A1", "article_title", "First"));
        resolver.insert(JBSMContract.ArticleTable.CONTENT_URI, values("article_id", "A1", "article_title", "Second"));

        assertEquals(List.of("J1|Second"), rows(JBSMContract.JournalsTable.CONTENT_URI, null));
        // issue_id and journal_id were never given, so they read back as null.
        assertEquals(List.of("A1|null|null|First"), rows(JBSMContract.ArticleTable.CONTENT_URI, null));
    }

    @Test
    public void joinAndRawSqlUrisRunTheirQueries() {
        resolver.insert(JBSMContract.JournalsTable.CONTENT_URI, values("journal_id", "J1", "journal_title", "Cardiology"));
        resolver.insert(JBSMContract.JournalsTable.CONTENT_URI, values("journal_id", "J2", "journal_title", "Oncology"));
        resolver.insert(JBSMContract.IssueTable.CONTENT_URI, values("issue_id", "I1", "journal_id", "J1", "issue_title", "Vol 1"));
        resolver.insert(JBSMContract.IssueTable.CONTENT_URI, values("issue_id", "I2", "journal_id", "J1", "issue_title", "Vol 2"));
        resolver.insert(JBSMContract.ArticleTable.CONTENT_URI, values("article_id", "A1", "issue_id", "I2", "journal_id", "J1"));
        resolver.insert(uri("file_size"), values("article_id", "A1", "file_size", "2048"));

        // The expected rows match DatabaseQueries' left join. J2 has no issues, so it comes as one
        // row with null issue columns, and rows follow journal order, then issue order.
        assertEquals(Arrays.asList("J1|Cardiology|I1|Vol 1", "J1|Cardiology|I2|Vol 2", "J2|Oncology|null|null"),
                rows(uri("JournalJoinIssuesTbl"), null));
        // For these URIs the selection argument carries the full SQL to run. A1 links to I2, so
        // its issue title is Vol 2.
        assertEquals(List.of("A1|Vol 2"), rows(uri("ArticleJoinIssuesTbl"),
                "SELECT article.article_id, issue.issue_title FROM article JOIN issue ON article.issue_id = issue.issue_id"));
        assertEquals(List.of("A1|2048"), rows(uri("ArticleJoinFileSizeTbl"),
                "SELECT article.article_id, file_size.file_size FROM article JOIN file_size USING (article_id)"));
        // One article was inserted, so the count comes back as the single string "1".
        assertEquals(List.of("1"), rows(uri("article_search_info"), "SELECT COUNT(*) FROM article"));
    }

    @Test
    public void unknownUriFailsInsertAndQueriesNull() {
        // Paths such as aip_date and issue_date are not mapped, so insert throws
        // IllegalArgumentException while query returns null instead of a cursor.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(uri("aip_date"), values("date", "x")));
        assertNull(resolver.query(uri("no_such_table"), null, null, null, null));
    }

    @Test
    public void applyBatchCommitsAllOperationsOrNone() throws Exception {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(JBSMContract.JournalsTable.CONTENT_URI)
                .withValues(values("journal_id", "J1")).build());
        batch.add(ContentProviderOperation.newInsert(JBSMContract.IssueTable.CONTENT_URI)
                .withValues(values("issue_id", "I1", "journal_id", "J1")).build());
        // Both inserts reach the provider in one call; this first batch only checks that mapped
        // operations apply.
        resolver.applyBatch(AUTHORITY, batch);
        assertEquals(1, count(JBSMContract.JournalsTable.CONTENT_URI, null));
        assertEquals(1, count(JBSMContract.IssueTable.CONTENT_URI, null));

        ArrayList<ContentProviderOperation> failing = new ArrayList<>();
        failing.add(ContentProviderOperation.newInsert(JBSMContract.JournalsTable.CONTENT_URI)
                .withValues(values("journal_id", "J2")).build());
        // The unmapped second operation fails after the J2 insert. The check below needs J2 to be
        // absent, so the provider must roll back the whole batch.
        failing.add(ContentProviderOperation.newInsert(uri("issue_date")).withValues(values("issue_id", "I2")).build());
        assertThrows(IllegalArgumentException.class, () -> resolver.applyBatch(AUTHORITY, failing));
        assertEquals(0, count(JBSMContract.JournalsTable.CONTENT_URI, "journal_id = ?", "J2"));
    }
}
