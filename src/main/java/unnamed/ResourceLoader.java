/*
 * Reads resources stored beside this class into bytes, decodes them as UTF-8, and splits the text
 * into lines and the lines into delimiter-separated records. Each step calls the one below:
 * splitRecords uses readLines, which uses readText, which uses readResource. A failed read or
 * decode gives null text, which the splitters turn into an empty Vector.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/** Reads the text resources: the language support file, texts, menus and licence. */
public final class ResourceLoader
{
/**
 * Cached after the first lookup, so later reads skip Class.forName.
 */
private static Class loaderClass;

private static byte[] readResource(String resource)
{
    byte[] bytes = null;

    try
    {
        // resources are resolved relative to this class, looked up by its name
        if (loaderClass == null)
        {
            loaderClass = loadClass("unnamed.ResourceLoader");
        }

        // getResourceAsStream gives null for a missing resource; the read below then throws, the
        // catch swallows it, and null is returned.
        InputStream is = loaderClass.getResourceAsStream(resource);
        // The stream is read until its end, whatever available() reports.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = is.read()) != -1)
        {
            out.write(b);
        }
        bytes = out.toByteArray();
        is.close();
    }
    catch (Exception e)
    {
    }

    return bytes;
}

public static String readText(String resource)
{
    String str = null;

    try
    {
        byte[] bytes = readResource(resource);

        // An empty resource is treated like a missing one and gives null.
        if (bytes != null && bytes.length > 0)
        {
            str = new String(bytes, "UTF-8");
        }
    }
    catch (Exception e)
    {
    }

    return str;
}

public static Vector readLines(String resource)
{
    String str = readText(resource);
    Vector vector = new Vector();
    int position = 0;

    if (str != null)
    {
        do
        {
            if (position >= str.length())
            {
                break;
            }

            // Lines end only at CRLF; a lone LF stays inside the line. Example: "a\r\n\r\nb" gives
            // "a", "" and "b", because the empty line is found at a position above zero.
            int end = str.indexOf("\r\n", position);

            if (end > 0)
            {
                String line = str.substring(position, end);
                position = end + 2;
                vector.addElement(line);
            }
            else if (end == 0)
            {
                // A CRLF at the very start of the text adds no line, so "\r\na" gives only "a".
                position = end + 2;
            }
            else
            {
                if (position < str.length())
                {
                    // Text after the last CRLF is kept as a final line; a trailing CRLF adds no
                    // empty line.
                    vector.addElement(str.substring(position));
                }

                break;
            }
        }
        while (true);
    }

    return vector;
}

public static Vector splitRecords(String resource, String delim)
{
    Vector vector = readLines(resource);
    Vector result = new Vector();

    if (vector == null)
    {
        return result;
    }

    for (int i = 0; i < vector.size(); i++)
    {
        Vector records = new Vector();
        String line = (String) vector.elementAt(i);
        int position = 0;
        int end = -1;

        do
        {
            if (position >= line.length())
            {
                break;
            }

            end = line.indexOf(delim, position);
            String substring;

            // a doubled delimiter does not end a record
            while (end >= 0 && (substring = line.substring(end + delim.length())).startsWith(delim))
            {
                String string = new StringBuffer().append(delim).append(delim).toString();
                end = line.indexOf(delim, end + string.length());
            }

            if (end >= 0)
            {
                // A doubled delimiter stays in the record as written: with delim "|", the line
                // "a||b|c" gives "a||b" and "c". An empty line gives an empty record Vector.
                String record = line.substring(position, end);
                position = end + delim.length();
                records.addElement(record);
            }
            else
            {
                if (position < line.length())
                {
                    records.addElement(line.substring(position));
                }

                break;
            }
        }
        while (true);

        result.addElement(records);
    }

    return result;
}

private static Class loadClass(String name)
{
    try
    {
        return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
        // The ClassNotFoundException is rethrown as an Error, which the Exception handler in
        // readResource does not catch.
        throw new NoClassDefFoundError(e.getMessage());
    }
}
}
