// Stand-in for FML's ModContainer: the loaded mod's info and its config files.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.Locale;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo modInfo;
    private final Path configDir;

    public ModContainer(IModInfo modInfo, Path configDir) { this.modInfo = modInfo; this.configDir = configDir; }

    public IModInfo getModInfo() { return modInfo; }
    public String getModId() { return modInfo.getModId(); }

    /** Loads {@code config/<modid>-<type>.toml} into the spec when the file is there. */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        spec.load(configDir.resolve(getModId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"));
    }
}
