package dev.dalsavik;

import dev.dalsavik.network.ClearFreezeIconsPacket;
import dev.dalsavik.network.RevealFrozenPacket;
import dev.dalsavik.network.StaffFreezePacket;
import dev.dalsavik.register.ModDataComponents;
import dev.dalsavik.register.ModItems;
import dev.dalsavik.register.ModSounds;
import dev.simulated_team.simulated.registrate.SimulatedRegistrate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entrypoint: adds a staff that freezes Sable sub-levels in place.
 */
@Mod(FreezeStaffMod.MOD_ID)
public class FreezeStaffMod {

	public static final String MOD_ID = "dalsavik";
    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/** Create Simulated's creative-tab section, so the staff files next to its blocks. */
	private static final ResourceLocation SIMULATED_SECTION = ResourceLocation.fromNamespaceAndPath("simulated", "simulated");

	/**
	 * Set only when registering with Create Simulated fails, and read by addCreative to choose the
	 * fallback tab.
	 */
	private static boolean useFallbackTab = false;

	/**
	 * The network version, taken from this mod's own packaged version.
	 */
	private static String networkVersion = "0";

	public FreezeStaffMod(IEventBus modEventBus, ModContainer modContainer) {
		// Self-identifying marker: confirm in the log which build is actually running.
		LOGGER.info("[freeze] FreezeStaff loaded \u2014 build with UUID registry + splitting guard + diagnostics");
		// Assigned in the constructor so it is in place when registerPackets runs on the mod bus.
		// Builds with different mod versions therefore report different channel versions.
		networkVersion = modContainer.getModInfo().getVersion().toString();
		// This is a COMMON config, so both client and server read the cascade settings from it.
		modContainer.registerConfig(ModConfig.Type.COMMON, FreezeStaffConfig.SPEC);
		// Register items, sounds, and data components on the NeoForge mod bus.
		ModItems.ITEMS.register(modEventBus);
		ModSounds.SOUNDS.register(modEventBus);
		ModDataComponents.DATA_COMPONENTS.register(modEventBus);

		modEventBus.addListener(this::addCreative);
		modEventBus.addListener(this::registerPackets);
		modEventBus.addListener(this::onCommonSetup);
	}

	/**
	 * The server pushes freeze state so clients can draw frost icons over frozen structures.
	 *
	 * <p>{@code optional()} marks the channel as present-if-available, so a peer without it can
	 * still connect.
	 */
	private void registerPackets(RegisterPayloadHandlersEvent event) {
		// Version mismatches are checked against networkVersion, and optional() still lets a peer
		// without this channel connect.
		PayloadRegistrar registrar = event.registrar(networkVersion).optional();
		registrar.playToClient(StaffFreezePacket.TYPE, StaffFreezePacket.STREAM_CODEC, FreezeStaffClientEvents::handleStaffFreezePacket);
		registrar.playToClient(ClearFreezeIconsPacket.TYPE, ClearFreezeIconsPacket.STREAM_CODEC, FreezeStaffClientEvents::handleClearFreezeIconsPacket);
		registrar.playToClient(RevealFrozenPacket.TYPE, RevealFrozenPacket.STREAM_CODEC, FreezeStaffClientEvents::handleRevealFrozenPacket);
	}

	/**
	 * File the staff in Create Simulated's creative tab.
	 *
	 * <p>Any failure to reach Create Simulated's registrate falls back to the Tools &amp; Utilities
	 * tab rather than taking the game down.
	 */
	private void onCommonSetup(FMLCommonSetupEvent event) {
		// Common setup may run in parallel, so the shared static collections of Create Simulated
		// are only written inside enqueueWork.
		event.enqueueWork(() -> {
			Item staff = ModItems.DALSAVIK.get();
			try {
				ResourceLocation id = BuiltInRegistries.ITEM.getKey(staff);
				SimulatedRegistrate.ITEM_TO_SECTION.put(id, SIMULATED_SECTION);
				SimulatedRegistrate.TAB_ITEMS.add(() -> staff);
			}
			catch (LinkageError | RuntimeException e) {
				useFallbackTab = true;
				LOGGER.warn("[freeze] could not add the staff to Create Simulated's tab; falling back to Tools & Utilities", e);
			}
		});
	}

	private void addCreative(BuildCreativeModeTabContentsEvent event) {
		// The staff is added to Tools & Utilities only when the Create Simulated registration
		// failed.
		if (useFallbackTab && event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
			event.accept(ModItems.DALSAVIK.get());
		}
	}

}
