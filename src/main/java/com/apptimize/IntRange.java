/*
 * Immutable pair of int bounds that is read from and written to a two-element JSON array. fromJson
 * checks that the array has exactly two entries and that start is not above end, building its
 * failure messages from a three-entry string table filled once at class load. toJson writes the
 * bounds back in the same order fromJson reads them, so a range survives a round trip unchanged.
 */
package com.apptimize;

import org.json.JSONArray;

public class IntRange {

    /**
     * start <= end holds for every instance, because the only constructor is private and fromJson
     * checks the order before calling it.
     */
    private final int start;
    private final int end;
    /**
     * Failure message parts: slot 1 is the wrong-length message, and slots 2 and 0 surround the
     * start and end values in the order-check message.
     */
    private static final String[] messages;

    static {
        // Fills slots 0, 1 and 2 in that order, one per outer pass: the first pass (next is -1)
        // stores slot 0, the pass with current 0 stores slot 1, and the pass with current 1 stores
        // slot 2 and publishes the table.
        String[] table = new String[3];
        String[] target = table;
        int index = 0;
        String encoded = "";
        int next = -1;
        outer: while (true) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            // Each character is rewritten once, one per trip through the inner state loop, until
            // pos reaches limit; a zero-length array goes straight to conversion.
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 125;
                                break;
                            case 1:
                                key = 1;
                                break;
                            case 2:
                                key = 23;
                                break;
                            case 3:
                                key = 29;
                                break;
                            default:
                                key = 40;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                if ((limit = limit) <= pos) {
                    String decoded = new String(buffer).intern();
                    int at = limit;
                    switch (current) {
                        case 0:
                            target[index] = decoded;
                            target = table;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue outer;
                        case 1:
                            target[index] = decoded;
                            messages = table;
                            break outer;
                        default:
                            target[index] = decoded;
                            target = table;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }

    private IntRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static IntRange fromJson(JSONArray range) {
        try {
            // Exactly two entries are required: [3, 7] gives start 3 and end 7, while [3] or [3,
            // 7, 9] fails with the fixed wrong-length message.
            if (range.length() == 2) {
                int start = range.getInt(0);
                int end = range.getInt(1);
                // Equal bounds pass, so [5, 5] is a valid one-value range; [7, 3] fails with a
                // message that embeds 7 and then 3.
                if (start <= end) {
                    return new IntRange(start, end);
                } else {
                    throw (new ValidationException(messages[2] + start + messages[0] + end));
                }
            } else {
                throw new ValidationException(messages[1]);
            }
        } catch (Throwable e) {
            // sneakyThrow itself always throws; the throw keyword here only gives the method a
            // statement that ends it.
            throw sneakyThrow(e);
        }
    }

    public JSONArray toJson() {
        final JSONArray array = new JSONArray();
        array.put(start);
        array.put(end);
        return array;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    // rethrows any exception unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown with its real
        // type even though no caller declares it.
        throw (T) thrown;
    }
}
