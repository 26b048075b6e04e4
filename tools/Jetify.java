// Build step: rewrites an AAR made for the old Android support library to AndroidX with Google's
// Jetifier (as the Android Gradle plugin does), so that it runs on the app's AndroidX classes.
// Usage: java -cp <jetifier-processor and its dependencies> tools/Jetify.java <in.aar> <out.aar>
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Set;

/**
 * Runs Jetifier once, rewriting the archive named by the first argument into the path named by the
 * second.
 */
public class Jetify {
    @SuppressWarnings("deprecation")
    public static void main(String[] args) {
        // Jetifier's default config supplies the built-in mapping from support-library names to
        // AndroidX names.
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, false, false, false, null);
        // With fewer than two arguments this indexing throws before anything is written.
        processor.transform2(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
