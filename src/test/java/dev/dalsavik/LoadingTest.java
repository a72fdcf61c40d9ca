/*
 * Loads the mod once and checks what it registers. This covers the staff item with a stack size of
 * 1, both sounds, the last-use data component, the config defaults, and the three optional payload
 * channels. It also checks that the staff is filed under the simulated section rather than the
 * vanilla tools tab, that its client model and extensions are in place, and that the command is
 * registered.
 */
package dev.dalsavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalsavik.client.FreezeStaffItemRenderer;
import dev.dalsavik.content.FreezeStaffItem;
import dev.dalsavik.network.ClearFreezeIconsPacket;
import dev.dalsavik.network.RevealFrozenPacket;
import dev.dalsavik.network.StaffFreezePacket;
import dev.simulated_team.simulated.registrate.SimulatedRegistrate;

import host.Host;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

class LoadingTest {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("dalsavik", path);
    }

    @Test
    void modLoadsWithItsRegistriesConfigPayloadsAndTabFiling() throws Exception {
        Host host = TestWorld.start();
        Item staff = BuiltInRegistries.ITEM.get(id("dalsavik"));
        assertInstanceOf(FreezeStaffItem.class, staff);
        assertEquals(1, staff.getDefaultMaxStackSize());
        assertNotNull(BuiltInRegistries.SOUND_EVENT.get(id("item.dalsavik.freeze")));
        assertNotNull(BuiltInRegistries.SOUND_EVENT.get(id("item.dalsavik.unfreeze")));
        assertNotNull(BuiltInRegistries.DATA_COMPONENT_TYPE.get(id("last_use_tick")));
        assertTrue(FreezeStaffConfig.FREEZE_NEARBY_SUBMODULES.get());
        assertEquals(0.05, FreezeStaffConfig.NEARBY_FREEZE_MARGIN.get());
        // The channel version is the mod's version from mods.toml, filled in by the build.
        for (var type : List.of(StaffFreezePacket.TYPE, ClearFreezeIconsPacket.TYPE, RevealFrozenPacket.TYPE)) {
            // Each payload type is described by its id, version and optional flag, and all three
            // must match.
            assertEquals(type.id() + " version 1.0.0 optional", NetworkRegistry.describe(type));
        }
        assertEquals(ResourceLocation.fromNamespaceAndPath("simulated", "simulated"), SimulatedRegistrate.ITEM_TO_SECTION.get(id("dalsavik")));
        // The staff must be the first item in the section's tab list.
        assertSame(staff, SimulatedRegistrate.TAB_ITEMS.get(0).get());
        // Nothing is filed into the vanilla tools tab.
        assertTrue(host.creativeTabs.get(CreativeModeTabs.TOOLS_AND_UTILITIES).isEmpty());
        // The subscriber classes are on their buses: client models and extensions (mod bus), commands (game bus).
        assertNotSame(ModelManager.MISSING, Minecraft.getInstance().getModelManager().getModel(FreezeStaffItemRenderer.BODY_MODEL));
        assertNotNull(host.clientExtensions.get(staff));
        // With nothing frozen, status returns 0.
        assertEquals(0, host.command(TestWorld.op, "/freezestaff status"));
    }
}
