package app.bridge;

import java.io.File;
import java.io.FileFilter;

import text.StringUtil;

public final class SaveFileFilter implements FileFilter {
    public final int mode;

    public SaveFileFilter(int mode) {
        this.mode = mode;
    }

    // Mode 0 accepts save files of at most 40 MiB; any other mode accepts recovery files.
    @Override
    public final boolean accept(File file) {
        switch (mode) {
            case 0:
                // The size cap is 40 × 1024 × 1024 = 41943040 bytes. The "mls_" prefix test is
                // case-sensitive.
                return file.isFile() && file.getName().startsWith("mls_") && StringUtil.endsWith(file.getName(), ".json", false) && file.length() <= 41943040;
            default:
                return file.isFile() && file.getName().startsWith("recovery-");
        }
    }
}
