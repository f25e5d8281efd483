package com.apptimize;

import java.util.Date;

/**
 * A record left by an earlier run: when it was written and its text.
 */
public class RunRecord {
    private final Date date;
    private final String text;

    RunRecord(Date date, String text) {
        this.date = date;
        this.text = text;
    }

    public Date getDate() {
        return date;
    }

    public String getText() {
        return text;
    }
}
