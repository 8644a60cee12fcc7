/*
 * Applies a bsdiff patch in pure Java through jbsdiff, holding the old file and the patch in
 * memory.
 */
package ctrip.android.bsd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.Patch;

/**
 * bspatch: applies a bsdiff patch to oldFile and writes newFile (which may be oldFile itself).
 * Returns 0 on success, non-zero on failure, like the bspatch tool.
 */
public class BsdJNI {

    public static int bspatch(String oldFile, String newFile, String patchFile) {
        try {
            // Both files are read fully before the output is opened, because opening it truncates
            // newFile, which may be oldFile itself.
            byte[] old = Files.readAllBytes(new File(oldFile).toPath());
            byte[] patch = Files.readAllBytes(new File(patchFile).toPath());
            try (OutputStream out = new FileOutputStream(newFile)) {
                Patch.patch(old, patch, out);
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }
}
