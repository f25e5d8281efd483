package com.apptimize;

import java.util.Date;

/**
 * A record left by an earlier run: when it was written and its text.
 */
public class ig {
    private final Date date;
    private final String text;

    ig(Date date, String text) {
        this.date = date;
        this.text = text;
    }

    public Date a() {
        return date;
    }

    public String b() {
        return text;
    }
}
