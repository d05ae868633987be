/*
 * Concatenates any number of strings with no separator between them.
 */
package strings;

public final class TextJoin {
    private TextJoin() {
    }

    public static String join(String... parts) {
        return String.join("", parts);
    }
}
