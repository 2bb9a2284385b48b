/*
 * Loads the native library once for each class loader, and on every call turns the library flag on
 * through reflection. When the file is already bound to another sandbox's class loader, a
 * temporary copy of it is loaded instead.
 */
package com.prinedex.ncam;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts a test behind the licence check: loads the libncam stand-in (stubs/ncam, path in the
 * system property ncam.stub) and sets MainApplication's libraryLoaded flag, as a successful
 * System.loadLibrary("ncam") would. A plain start loads nothing and keeps the flag false.
 * The flag is static, so it stays set for later tests in the same Robolectric sandbox.
 */
public final class NativeTestSupport {
    /**
     * Static in a class that each Robolectric sandbox loads anew; it guards only System.load and
     * not the flag set below.
     */
    private static boolean loaded;

    private NativeTestSupport() {
    }

    /** Call before MainActivity starts or any native method runs. */
    public static synchronized void load() {
        if (!loaded) {
            String path = System.getProperty("ncam.stub");
            try {
                System.load(path);
            } catch (UnsatisfiedLinkError e) {
                // A library binds to one class loader; another sandbox loads its own copy.
                System.load(copyOf(path));
            }
            loaded = true;
        }
        // The flag is set even when the library is already loaded, because a test may have cleared
        // it, as MainActivityLicenceTest does.
        try {
            Field field = MainApplication.class.getDeclaredField("libraryLoaded");
            field.setAccessible(true);
            field.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of letting it run with the flag unset.
            throw new AssertionError(e);
        }
    }

    private static String copyOf(String path) {
        try {
            // Each copy gets its own temporary name, so each class loader binds a separate file;
            // deleteOnExit removes the file when the JVM exits.
            File copy = File.createTempFile("libncam", ".so");
            copy.deleteOnExit();
            Files.copy(new File(path).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return copy.getAbsolutePath();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
