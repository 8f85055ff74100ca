/*
 * Copies whatever the stream of the given URL yields into a file of the given name in the plugins
 * folder, relative to the working directory, and replaces any file already there.
 */
package stackunderflow.endersync.utils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Download {

    /**
     * Downloads the url into plugins/fileName.
     */
    public static void file(String url, String fileName) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, new File("plugins", fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
