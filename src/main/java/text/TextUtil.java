package text;

import java.util.ArrayList;
import java.util.List;

public final class TextUtil {
    // Characters per row of record_chunks and snapshot_chunks.
    private static final int CHUNK_CHARS = 131072;

    private TextUtil() {
    }

    // Blank when every character is whitespace or a Unicode space, such as U+00A0.
    public static boolean isBlank(String text) {
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
                return false;
            }
        }
        return true;
    }

    public static String prefix(int count, String text) {
        return text.substring(0, Math.min(count, text.length()));
    }

    // Always at least one piece. A piece never ends between the two halves of a surrogate pair,
    // which SQLite could not store as text.
    public static List<String> splitChunks(String text) {
        List<String> chunks = new ArrayList<>();
        int start = 0;
        do {
            int end = Math.min(start + CHUNK_CHARS, text.length());
            if (end < text.length() && Character.isHighSurrogate(text.charAt(end - 1))) {
                end--;
            }
            chunks.add(text.substring(start, end));
            start = end;
        } while (start < text.length());
        return chunks;
    }
}
