/*
 * Whole-file helpers on java.nio: read a file as UTF-8 text, or copy one file over another.
 */
package files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import text.Charsets;

public final class FileUtil {
    private FileUtil() {
    }

    public static String readText(File file) throws IOException {
        // Loads every byte into memory before decoding, so file size is bounded only by heap.
        return new String(Files.readAllBytes(file.toPath()), Charsets.UTF_8);
    }

    // Replaces the target when it exists.
    public static void copy(File source, File target) throws IOException {
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
