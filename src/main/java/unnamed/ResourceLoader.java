package unnamed;

/** The resource reader ct under the name the screens use (readText, readLines, splitRecords). */
public final class ResourceLoader extends ct {
}
