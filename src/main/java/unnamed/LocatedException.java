/*
 * Exception whose message joins optional text, parser position and cause, such as "bad tag
 * (position:…) caused by: …"; printStackTrace prints that message, then the cause's trace.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

public final class LocatedException extends Exception
{
 
    public LocatedException(String s, XmlPullParser xmlpullparser, Throwable throwable)
    {
        super((s != null ? s + " " : "") + (xmlpullparser != null ? "(position:" + xmlpullparser.getPositionDescription() + ") " : "") + (throwable != null ? "caused by: " + throwable : ""));
        cause = throwable;
    }

    public final void printStackTrace()
    {
        if(cause == null)
            super.printStackTrace();
        else
            synchronized(System.err)
            {
                System.err.println(super.getMessage() + "; nested exception is:");
                cause.printStackTrace();
            }
    }

    private Throwable cause;
}
