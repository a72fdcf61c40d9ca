// Stand-in for NeoForge SPI's IModInfo: a mod's id and version from its mods.toml.
package net.neoforged.neoforgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo {
    String getModId();

    ArtifactVersion getVersion();
}
