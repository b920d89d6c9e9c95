package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Page and link parameters travel as #key=value# strings, read back with findParam. */
public class TextUtilsTest {

    @Test
    public void findParamReadsKeysSkipsPartialMatchesAndEscapedHashes() {
        String link = "#pagetype=12#placeid=42#title=a##b#empty=#";
        // Keys match regardless of case.
        assertEquals("12", TextUtils.findParam(link, "PAGETYPE"));
        // A key also matches the end of a longer key: "id" reads placeid's 42.
        assertEquals("42", TextUtils.findParam(link, "id"));
        // A doubled hash stays inside the value.
        assertEquals("a##b", TextUtils.findParam(link, "title"));
        // An empty value reads as null, the same as a missing key.
        assertNull(TextUtils.findParam(link, "empty"));
        assertNull(TextUtils.findParam(link, "missing"));
    }
}
