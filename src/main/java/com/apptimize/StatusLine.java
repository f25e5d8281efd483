package com.apptimize;

import java.net.ProtocolException;

/**
 * A parsed status line: a three-digit code and an optional reason.
 */
public final class StatusLine {
  public final int statusCode;
  public final String reason;

  private static final String[] STRINGS = {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode("")
  };

  public StatusLine(int statusCode, String reason) {
    this.statusCode = statusCode;
    this.reason = reason;
  }

  public static StatusLine parse(String statusLine) {
    if (statusLine == null) {
        return null;
    }

    try {
        int codeStart;

        // Parse the protocol prefix, which may have to be followed by a space.
        if (statusLine.startsWith(STRINGS[5])) {
            codeStart = 9;
            if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                throw new ProtocolException(STRINGS[6] + statusLine);
            }
        } else if (statusLine.startsWith(STRINGS[2])) {
            codeStart = 4;
        } else {
            throw new ProtocolException(STRINGS[1] + statusLine);
        }

        // Parse the response code. Always 3 digits.
        if (statusLine.length() < codeStart + 3) {
            throw new ProtocolException(STRINGS[0] + statusLine);
        }
        int code = 0;
        try {
            code = Integer.parseInt(statusLine.substring(codeStart, codeStart + 3));
        } catch (NumberFormatException e) {
            throw new ProtocolException(STRINGS[4] + statusLine);
        }

        // Parse an optional message. If it exists, it is separated from the
        // response code by a space.
        String message = "";
        if (statusLine.length() > codeStart + 3) {
            if (statusLine.charAt(codeStart + 3) != ' ') {
                throw new ProtocolException(STRINGS[3] + statusLine);
            }
            message = statusLine.substring(codeStart + 4);
        }

        return new StatusLine(code, message);
    } catch (ProtocolException e) {
        // Thrown on without being declared.
        throw sneakyThrow(e);
    }
  }

  @Override public String toString() {
    StringBuilder result = new StringBuilder();
    result.append(statusCode);
    if (reason != null) result.append(' ').append(reason);
    return result.toString();
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /** Decodes an obfuscated string constant. */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
        int key;
        switch (i % 5) {
            case 0: key = 55; break;
            case 1: key = 68; break;
            case 2: key = 7; break;
            case 3: key = 95; break;
            default: key = 74; break;
        }
        chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
