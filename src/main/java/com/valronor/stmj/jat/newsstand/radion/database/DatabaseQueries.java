package com.valronor.stmj.jat.newsstand.radion.database;

public final class DatabaseQueries {

    private DatabaseQueries() {
    }

    /**
     * Each journal with its issues, one row per issue; a journal without issues comes once, with
     * null issue columns.
     */
    public static String getQueryForJournalIssueJoin() {
        // Ordering by journal_id and then issue_id keeps each journal's rows together, with its
        // issues in id order.
        return "SELECT journal.journal_id, journal.journal_title, issue.issue_id, issue.issue_title"
                + " FROM journal LEFT JOIN issue ON journal.journal_id = issue.journal_id"
                + " ORDER BY journal.journal_id, issue.issue_id";
    }
}
