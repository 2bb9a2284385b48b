package com.prinedex.ncam;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

class PngFilenameFilter implements FilenameFilter {
    final MainActivity activity;

    PngFilenameFilter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(File dir, String filename) {
        // Pattern.matches needs the whole name to match, so 12345678-123456.png passes but
        // x12345678-123456.png fails; dir is ignored.
        return Pattern.matches("\\d{8}-\\d{6}\\.png", filename);
    }
}
