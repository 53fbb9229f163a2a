// Rewrites AARs built on the old support library (android.support.*) to AndroidX, in place, with the
// served jetifier (com.android.tools.build.jetifier:jetifier-processor). Run by the Maven build (antrun)
// after copy-dependencies and before the AARs are unzipped:
//   java -cp <jetifier-processor and its dependencies> build/Jetify.java some.aar [more.aar ...]
import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

@SuppressWarnings("deprecation")
public class Jetify {
    public static void main(String[] args) throws Exception {
        // Loads the mapping config bundled with jetifier-processor, so no custom rewrite rules are
        // applied.
        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
        // reversedMode, rewritingSupportLib, useFallbackIfTypeIsMissing, allowAmbiguousPackages, stripSignatures, dataBindingVersion
        Processor processor = Processor.Companion.createProcessor3(config, false, false, true, false, false, null);
        for (String arg : args) {
            File aar = new File(arg);
            // Example: libs/foo.aar is written to libs/jetified-foo.aar. A bare file name has a
            // null parent, and File then resolves the output against the working directory.
            File out = new File(aar.getParentFile(), "jetified-" + aar.getName());
            processor.transform2(Collections.singleton(new FileMapping(aar, out)), true, false);
            // REPLACE_EXISTING puts the result over the input AAR. If transform2 throws, the move
            // never runs, the original AAR is kept, and the remaining arguments are not processed.
            Files.move(out.toPath(), aar.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("jetified " + aar);
        }
    }
}
