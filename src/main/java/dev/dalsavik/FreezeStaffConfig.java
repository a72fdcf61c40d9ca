/*
 * Builds a common config spec once, in a static initializer, with two propagation toggles and a
 * touch margin; FreezeStaffMod registers it.
 */
package dev.dalsavik;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Mod configuration.
 *
 * <p>Controls whether freezing one sub-module also freezes the sub-modules that touch it or are
 * connected to it by rope.
 */
public final class FreezeStaffConfig {

	public static final ModConfigSpec SPEC;

	public static final ModConfigSpec.BooleanValue FREEZE_NEARBY_SUBMODULES;
	/**
	 * The margin defaults to 0.05 blocks and is limited to the range 0 to 16.
	 */
	public static final ModConfigSpec.DoubleValue NEARBY_FREEZE_MARGIN;
	public static final ModConfigSpec.BooleanValue FREEZE_ROPE_CONNECTED_SUBMODULES;

	static {
		ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
		FREEZE_NEARBY_SUBMODULES = builder
			.comment(
				"Freeze other sub-modules whose hitboxes touch the one being frozen.",
				"Propagates through a chain: freezing the bottom of a stack freezes the whole stack."
			)
			.define("freezeNearbySubmodules", true);
		NEARBY_FREEZE_MARGIN = builder
			.comment(
				"How far beyond a sub-module's bounds another one still counts as touching, in blocks.",
				"Only used when freezeNearbySubmodules is true."
			)
			.defineInRange("nearbyFreezeMargin", 0.05, 0.0, 16.0);
		FREEZE_ROPE_CONNECTED_SUBMODULES = builder
			.comment(
				"Freeze other sub-modules connected to this one by a rope.",
				"Propagates along the rope network the same way the hitbox rule does."
			)
			.define("freezeRopeConnectedSubmodules", true);
		// Building must come after every define call, because values defined after build would not
		// be part of SPEC.
		SPEC = builder.build();
	}

	private FreezeStaffConfig() {
	}

}
