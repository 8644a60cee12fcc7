package ctrip.android.pkg.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PackageDiffUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A downloaded 7z package unpacks into the work folder with its module folder. */
    @Test
    public void unzip7zPackage() throws Exception {
        File pkg = tmp.newFile("rn_home.7z");
        byte[] html = "<html>home</html>".getBytes(StandardCharsets.UTF_8);
        try (SevenZOutputFile out = new SevenZOutputFile(pkg)) {
            SevenZArchiveEntry entry = new SevenZArchiveEntry();
            entry.setName("rn_home/index.html");
            out.putArchiveEntry(entry);
            out.write(html);
            out.closeArchiveEntry();
        }
        File work = tmp.newFolder("work");

        assertTrue(PackageDiffUtil.unzipFile(pkg.getAbsolutePath(), work.getAbsolutePath()));
        assertEquals("<html>home</html>", new String(Files.readAllBytes(new File(work, "rn_home/index.html").toPath()), StandardCharsets.UTF_8));
    }

    /** A broken 7z or zip package is reported as failed. */
    @Test
    public void unzipBroken7zPackageFails() throws Exception {
        File pkg = tmp.newFile("broken.7z");
        Files.write(pkg.toPath(), "7z-not-an-archive".getBytes(StandardCharsets.UTF_8));

        assertFalse(PackageDiffUtil.unzipFile(pkg.getAbsolutePath(), tmp.newFolder("work").getAbsolutePath()));

        File zip = tmp.newFile("broken.zip");
        Files.write(zip.toPath(), "PK\u0003\u0004-cut-short".getBytes(StandardCharsets.UTF_8));
        assertFalse(PackageDiffUtil.unzipFile(zip.getAbsolutePath(), tmp.newFolder("work2").getAbsolutePath()));
    }
}
