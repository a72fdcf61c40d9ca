// Stand-in for FML's IConfigSpec: a spec that reads its values from a config file.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Reads the file if it exists; missing, mistyped or out-of-range values keep their defaults. */
    void load(Path file);
}
