/*
 * Percent-encodes text in two ways. encode copies ASCII as is, with space as '+', and escapes only
 * non-ASCII characters through a chosen charset. encodeValue escapes every UTF-8 byte outside the
 * safeChars table. Both write uppercase %XX pairs through toHexDigit.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public final class UrlEncoder {

  private static boolean[] safeChars;

  static {
    // The safe set is ASCII digits and letters plus space, '-', '_', '.' and '*'.
    safeChars = new boolean[256];

    for (int i = 0; i < 256; i++) {
      boolean b;
      b = false;
      if (i>=0x30 && i<=0x39) b = true;
      else if (i>=0x41 && i<=0x5a) b = true;
      else if (i>=0x61 && i<=0x7a) b = true;
      safeChars[i] = b;
    }

    safeChars[' '] = true;
    safeChars['-'] = true;
    safeChars['_'] = true;
    safeChars['.'] = true;
    safeChars['*'] = true;
  }

  public static String encode(String s, String charsetName) throws UnsupportedEncodingException {
    int ch;
    StringBuffer sb;
    ByteArrayOutputStream out;

    sb = new StringBuffer(s.length());
    out = new ByteArrayOutputStream(10);

    OutputStreamWriter writer = new OutputStreamWriter(out, charsetName);
    // set after plain characters so the next escaped run starts with a fresh writer
    boolean needToChange = false;

    for (int i = 0; i < s.length(); i++) {
        ch = s.charAt(i);
        // Chars below 0x80, '&' and '=' included, are copied without escaping.
        if (ch < 0x80) {
            if (ch == ' ') ch = '+';
            sb.append((char) ch);
            needToChange = true;
        } else {
            try {
                if (needToChange) {
                    writer = new OutputStreamWriter(out, charsetName);
                    needToChange = false;
                }
                writer.write(ch);
                // a high surrogate followed by a low surrogate is written as one character
                if ((ch >= 0xd800) && (ch <= 0xdbff)) {
                    if ((i+1) < s.length()) {
                        int d = (int)s.charAt(i+1);
                        if ((d >= 0xdc00) && (d <= 0xdfff)) {
                             writer.write(d);
                             i++;
                        }
                    }
                }

                // Flushing moves the encoded bytes into out before they are read. With UTF-8, 'é'
                // becomes %C3%A9 and the pair for U+1F600 becomes %F0%9F%98%80.
                writer.flush();
            } catch(IOException e) {
                // a character that cannot be written is dropped
                out.reset();
                continue;
            }

            byte[] ba = out.toByteArray();
            for (int j = 0; j < ba.length; j++) {
                sb.append('%');
                // Masking after the shift removes sign extension: byte 0xC3 is -61, -61 >> 4 is
                // -4, and & 0xf gives 12, written 'C'.
                char ch1 = toHexDigit((ba[j] >> 4) & 0xf, 16);
                sb.append(ch1);
                ch1 = toHexDigit(ba[j] & 0xf, 16);
                sb.append(ch1);
            }
            // Emptied so the next character's bytes start from zero.
            out.reset();
        }
    }

    return sb.toString();
  }

  /**
   * One query value as UTF-8 bytes: the safe characters but the space pass through, every other
   * byte becomes %XX, so '&', '=', '+' and ' ' cannot end or change the value.
   */
  static String encodeValue(String value) throws UnsupportedEncodingException {
    // String.valueOf turns a null value into the text null before encoding.
    byte[] bytes = String.valueOf(value).getBytes("UTF-8");
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      // The mask keeps the index in 0..255. '~' (0x7E) is not safe and becomes %7E.
      int b = bytes[i] & 0xff;
      if (safeChars[b] && b != ' ') {
        sb.append((char) b);
      } else {
        sb.append('%');
        sb.append(toHexDigit(b >> 4, 16));
        sb.append(toHexDigit(b & 0xf, 16));
      }
    }
    return sb.toString();
  }

  private static char toHexDigit(int n, int unused) {
    char ch = 0;
    // Values outside 0..15 give char 0, and the second argument is ignored.
    if (n < 16 && n >= 0) {
        if (n < 10)
            ch = (char)('0' + n);
        else
            ch = (char)('A' + n - 10);
    }
    return ch;
  }
}
