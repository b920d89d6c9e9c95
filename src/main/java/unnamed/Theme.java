package unnamed;

/** ColorTable under the name some widgets use. */
public final class Theme extends ColorTable {
}
