/*
 * Runs Jetifier's default configuration over each path given on the command line, writing the
 * converted archive beside it as name.jetified and copying that back over the input. The .jetified
 * file is left in place, so it marks the input as done.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

/** Rewrites each AAR given, compiled against the old support library, to AndroidX in place. */
public class Jetify {
    public static void main(String[] args) throws Exception {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, false, false, false, null);
        for (String name : args) {
            File in = new File(name);
            File done = new File(name + ".jetified");
            // On a later run the marker exists, so an input that was already converted is not
            // transformed a second time.
            if (done.exists()) {
                continue;
            }
            processor.transform2(Collections.singleton(new FileMapping(in, done)), true, false);
            Files.copy(done.toPath(), in.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
