package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Localization subsystem of the application, also contains the function to wrap text
 * (split text string into lines) as well as to replace substrings.
 */
public final class TextUtils {

  /**
   * Translations hashtable is used to map from message keys into
   * strings in the current language.
   */
  private static Hashtable translations = new Hashtable();

  /**
   * Method to translate string from language-neutral form to the string
   * in the current language.
   * If the string is not in the "language-neutral" format,
   * i.e. does not start with "|:" it is returned as is.
   * @param message message to be translated 
   * @return translated message (or the original message if already in the current language)
   */
  public static String translate(String message) {
    // A null message gives "" rather than null, so callers can concatenate the result directly.
    if (translations == null || message == null) {
      return "";
    }
    if (message.startsWith("|:")) {
      // Keys are stored without the "|:" prefix; for example "|:common_ago" is looked up as
      // "common_ago". A missing key gives "" and never the key itself.
      if (translations.get(message.substring(2)) != null) {
        return (String) translations.get(message.substring(2));
      } else {
        return "";
      }
    } else {
      return message;
    }
  }

  /** The same as translate. */
  public static String getText(String message) {
    return translate(message);
  }

  /**
   * Loads language from the given file. The current translations are cleared
   * first, so if the file does not exist or is empty no translations remain.
   * @param lang language code used in the file name
   */
  public static void loadLanguage(String lang) {
    try {
      // Cleared before loading, so a missing or unreadable file leaves no translations, and every
      // "|:" key then translates to "".
      translations.clear();
      Vector res = ResourceLoader.splitRecords("/lang_" + lang + ".txt", "=");
      if (res != null && res.size() > 0) {
        for (int i = 0; i < res.size(); i++) {
          Vector temp = (Vector) res.elementAt(i);
          if (temp.size() > 1) {
            // Each record is split at "="; a doubled "==" in the value is then turned back into a
            // single "=".
            translations.put(temp.elementAt(0), replaceAll((String) temp.elementAt(1), "==", "="));
          } else {
            translations.put(temp.elementAt(0), "");
          }
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Replace string <code>from</code> with string
   * <code>to</code> in string <code>text</code>.
   * @param text string where replacement to occur
   * @param from entity to be replaced
   * @param to replacement value
   * @return resulting string
   */
  public static String replaceAll(String text, String from, String to) {
    // Empty input gives null rather than "", which loadLanguage stores as the value of that key.
    if (text == null || text.length() == 0) {
      return null;
    }

    StringBuffer sb = new StringBuffer();
    int start;
    // Scanning continues after each inserted replacement, so text produced by "to" is never
    // replaced again. For example "a==b" with "==" to "=" gives "a=b".
    while ((start = text.indexOf(from)) >= 0) {
      sb.append(text.substring(0, start)).append(to);
      text = text.substring(start + from.length());
    }

    if (text != null) {
      sb.append(text);
    }
    return sb.toString();
  }

  /**
   * Extracts value by key from the string in format #key1=value1#key2=value2#.
   * The key is matched case-insensitively; a doubled ## inside a value is
   * skipped when looking for the end of the value.
   * @param text text to extract from
   * @param key key to look for
   * @return value of the key or null, if entry for the key is not found
   */
  public static String findParam(String text, String key) {
    if (text == null || key == null || text.length() == 0 || key.length() == 0) {
      return null;
    }

    String res;
    for (int index = -1; index < text.length();) {
      // The search starts at index -1 on the first pass, which indexOf treats as 0. The key is
      // matched anywhere in the text, not only right after a '#'.
      index = text.toLowerCase().indexOf(key.toLowerCase(), index);
      if (index < 0) {
        return null;
      }
      if (text.length() > index + key.length()) {
        // A hit not followed by '=' is a partial match, such as a key inside a longer name or a
        // value; scanning moves on to the next '#'.
        if (text.charAt(index + key.length()) == '=') {
          index += key.length() + 1;
          // With no closing '#', end is -1, the test below fails and the loop searches again from
          // after the '='.
          int end = text.indexOf("#", index);

          // skip escape sequence (##) if any
          while (end >= 0 && end + 1 < text.length() && text.charAt(end + 1) == '#' &&
            end + 2 < text.length()) {
            end = text.indexOf("#", end + 2);
          }
          // An empty value such as "#key=#" is reported as null, the same as a missing key.
          if (index <= end) {
            res = text.substring(index, end);
            if (res != null && res.length() == 0) {
              return null;
            }
            return res;
          }
          continue;
        }
        index = text.indexOf("#", index);
        if (index < 0) {
          // no further entries to look at
          return null;
        }
      } else {
        // key at the very end of the text has no value
        return null;
      }
    }
    return null;
  }

  /**
   * Splits the text into lines that fit the given widths. The first line may be
   * up to widthFirst wide, the following lines up to widthSecond.
   * Lines are broken after spaces, ASCII punctuation or characters from U+4E00 up;
   * a word that does not fit is moved to the next line or, if there is no space
   * before it, broken where it overflows.
   * @param aText text to be wrapped
   * @param font font used to measure text width
   * @param widthSecond maximum width of the lines after the first one
   * @param widthFirst maximum width of the first line
   * @return vector of lines
   */
  public static Vector wrapText(String aText,
    NativeHandle font, int widthSecond, int widthFirst) {
    Vector lines = new Vector();    //Vector to store lines
    String sourceText = aText;      //Just an alias for aText
    // The loop runs one step past the last character, so the remaining text is always added as the
    // final line.
    int originalLength = aText.length();
    int maxWidth = widthFirst;      //Current max line width
    boolean resetFirstPass = false;

    try {
      //Line start index in the source text
      int lineStart = 0;
      for (int i = 0; i <= originalLength; i++) {
        if (i >= sourceText.length()) {
          lines.addElement(sourceText.substring(lineStart, i));  //Add last line
          // All text has been treated - return lines
          return lines;
        }

        //Check whether the current character makes the line exceed maxWidth
        if (font.findIndex(sourceText.substring(lineStart, i)) <= maxWidth
          && font.findIndex(sourceText.substring(lineStart, i + 1)) > maxWidth) {
          // Not even the first character fits the first line: that line stays empty and the
          // text starts on the next one, as below for a first word that does not fit.
          if (i == 0 && lines.size() == 0) {
            lines.addElement("");
            maxWidth = widthSecond;
            i--;
            continue;
          }
          // The previous character counts as part of a word unless it is a space, ASCII
          // punctuation or a character from U+4E00 up; in those cases the line is cut right at i.
          if ((sourceText.charAt(i - 1) < '\u4e00' || sourceText.charAt(i - 1) > 171941)
            && (sourceText.charAt(i - 1) < '\0' || sourceText.charAt(i - 1) > '/' || sourceText.charAt(i - 1) == ' ')
            && (sourceText.charAt(i - 1) < '[' || sourceText.charAt(i - 1) > '`')
            && (sourceText.charAt(i - 1) < '{' || sourceText.charAt(i - 1) > '\u007f')
            && (sourceText.charAt(i - 1) < ':' || sourceText.charAt(i - 1) > '@')) {
            //The previous character belongs to a word: step back to a space
            int lineStartContinuation = i;
            boolean newLine = false;

            // Walks back to the nearest space so the overflowing word moves whole onto the next
            // line.
            while (sourceText.charAt(i) != ' ' && sourceText.charAt(i - 1) != ' ' && !newLine) {
              if (--i > lineStart) {
                continue;
              }
              // If the first line has no space at all, an empty first line is added and the text
              // is wrapped again from the start using the wider widthSecond.
              if (maxWidth != widthSecond && maxWidth == widthFirst && !resetFirstPass) {
                lines.addElement("");
                maxWidth = widthSecond;
                i = 1;
                newLine = true;
                continue;
              }
              // If that retry also finds no space, the word is cut at the overflow point.
              if (lines.size() <= 0 || !((String) lines.elementAt(0)).equals("")) {
                //No space in the line: break the word where it overflows
                i = lineStartContinuation;
                break;
              }
              //Start over from the beginning of the text
              resetFirstPass = true;
              lineStart = 0;
              i = 1;
              lines.removeAllElements();
              maxWidth = widthFirst;
              newLine = true;
            }
            if (!newLine) {
              if (sourceText.charAt(i) == ' ') {
                lines.addElement(sourceText.substring(lineStart, i));
                maxWidth = widthSecond;
                //Skip the space
                i++;
                lineStart = i;
                continue;
              }
              lines.addElement(sourceText.substring(lineStart, i));
              maxWidth = widthSecond;
              lineStart = i;
            }
            continue;
          }
          //Break after a punctuation mark or a character from U+4E00 up
          lines.addElement(sourceText.substring(lineStart, i));
          maxWidth = widthSecond;
          lineStart = i;
        }
      }
    } catch (Exception e) {
      //An Exception is thrown if the index range specified to the substring 
      //method is not between 0 and the string length in String and StringBuffer
    }

    return lines;
  }

  public static String nullToEmpty(String str){
	  // The literal text "null" from the server is treated the same as a missing value.
	  if (str == null || str.equals("null")){
		  str = "";
	  }
	  return str;
  }
    public static boolean isValidEmail(String email)
    {
        String DOMAIN_ALLOWED = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_-.0123456789";
        
        boolean status = false;

        try{
            // With no '@', substring(0, -1) throws and the catch returns false, so the indexOf
            // check below only matters after this has passed.
            String localPart = email.substring(0,email.indexOf('@'));
            String domainPart = email.substring(email.indexOf('@')+1);
            // The top-level part is the text after the last '.' of the domain; a domain ending in
            // '.' leaves it empty and the address is rejected.
            String topLevelPart = domainPart.substring(domainPart.lastIndexOf('.')+1);

            if (email.indexOf('@') != -1 && domainPart.lastIndexOf('.') != -1)
            {
                if (!localPart.equals("") && !domainPart.equals("") && !topLevelPart.equals(""))
                {
                    // The '@' is left out, so the local and domain parts are checked against the
                    // same allowed character set; any other character fails.
                    String domain = localPart+domainPart;

                    for (int count=0;count<domain.length();count++)
                    {
                        status = false;
                        for (int count2=0;count2<DOMAIN_ALLOWED.length();count2++)
                        {
                            if (domain.charAt(count) == DOMAIN_ALLOWED.charAt(count2))
                            {
                                status = true;
                                break;
                            }
                         }
                         if (status == false)
                         {
                             break;
                         }
                    }
                    if (status == false)
                    {
                        return false;
                    }
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
