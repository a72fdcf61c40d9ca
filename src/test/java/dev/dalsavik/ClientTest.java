/*
 * Client-side checks driven through the test host. They cover the left-click lock that follows
 * freeze payloads, the frost outline and icon drawn while the staff is held, face culling and edge
 * merging, the timed reveal, the staff's burst glow, and the tooltip styling. The frozen helper
 * builds and freezes a structure in a fresh lane. Each rendered frame is a map from render type to
 * an int array, and vertices reads entry 1 of that array as the vertex count.
 */
package dev.dalsavik;

import static dev.dalsavik.TestWorld.host;
import static dev.dalsavik.TestWorld.lane;
import static dev.dalsavik.TestWorld.op;
import static dev.dalsavik.TestWorld.slab;
import static dev.dalsavik.TestWorld.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.foundation.item.ItemDescription;
import com.simibubi.create.foundation.item.TooltipModifier;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientTest {
    @BeforeAll
    static void start() throws Exception {
        TestWorld.start();
        host.tick();
        // Lanes are 50 blocks apart; a render distance of 2 chunks (+1) keeps the others out of range.
        Minecraft.getInstance().options.renderDistance = 2;
    }

    private static ServerSubLevel frozen(BlockPos... blocks) {
        // Uses a random UUID so structures from different tests never collide. The block offsets
        // are relative to the structure, which sits at lane x, y 70, z 0.
        ServerSubLevel sub = host.subLevel(host.overworld(), UUID.randomUUID(), "s", lane(), 70, 0, blocks);
        // A non-sneaking use on an unfrozen structure freezes it together with anything it
        // cascades to.
        use(op, sub, false);
        return sub;
    }

    private static int vertices(Map<String, int[]> frame, String renderType) {
        // A render type missing from the frame counts as zero vertices, so the count assertions
        // never hit a null.
        return frame.containsKey(renderType) ? frame.get(renderType)[1] : 0;
    }

    @Test
    void freezePayloadsKeepTheClientMapThatLocksLeftClicks() {
        ServerSubLevel a = frozen(new BlockPos(0, 0, 0)), free = slab(lane(), 70, 1);
        // The client refuses the left click on the frozen block and allows it on the free one and
        // on plain ground.
        assertFalse(host.clientLeftClick(host.plotPos(a, 0, 0, 0)));
        assertTrue(host.clientLeftClick(host.plotPos(free, 0, 0, 0)));
        assertTrue(host.clientLeftClick(new BlockPos(0, 60, 0)));
        // Logging in again clears and resends the icons, which rebuilds the client's frozen map.
        // The lock must therefore still hold afterwards.
        host.login(op);
        assertFalse(host.clientLeftClick(host.plotPos(a, 0, 0, 0)));
        // A second non-sneaking use thaws the structure, and its thaw payload lifts the lock.
        use(op, a, false);
        assertTrue(host.clientLeftClick(host.plotPos(a, 0, 0, 0)));
    }

    @Test
    void holdingTheStaffDrawsFrostOutlineAndIconOnlyInRange() throws Exception {
        frozen(new BlockPos(0, 0, 0));
        Map<String, int[]> frame = host.renderUntilDrawn("entity_translucent");
        // A lone block: 6 faces, 24 unmerged edges, one icon.
        assertEquals(24, vertices(frame, "entity_translucent"));
        // 24 unmerged edges, two vertices per line segment, give 48.
        assertEquals(48, vertices(frame, "lines"));
        // A single textured quad for the one icon.
        assertEquals(4, vertices(frame, "position_tex_color"));
        ItemStack staff = op.getMainHandItem();
        op.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Without the staff in hand, nothing is drawn on the frost layer.
        assertFalse(host.renderFrame().containsKey("entity_translucent"));
        op.setItemInHand(InteractionHand.MAIN_HAND, staff);
        // Moving 60 blocks back takes the structure outside the 2-chunk render distance set in
        // start.
        op.setPos(op.position().add(0, 0, -60));
        assertFalse(host.renderFrame().containsKey("entity_translucent"));
    }

    @Test
    void facesOnlyBorderAirAndCollinearEdgesMerge() throws Exception {
        frozen(new BlockPos(0, 0, 0), new BlockPos(1, 0, 0));
        Map<String, int[]> frame = host.renderUntilDrawn("entity_translucent");
        // Two joined blocks expose 10 faces, since the two shared faces are culled, and 10 faces
        // of 4 vertices give 40.
        assertEquals(40, vertices(frame, "entity_translucent"));
        // 32 unit edges; on each long face the two long sides merge: 24 lines.
        assertEquals(48, vertices(frame, "lines"));
    }

    @Test
    void revealIsDrawnForSixtyTicksFadingOverTheLastTwenty() throws Exception {
        frozen(new BlockPos(0, 0, 0));
        host.renderUntilDrawn("entity_translucent");
        // Looking straight up means the sneaking use hits nothing, which is what triggers the
        // reveal.
        host.lookAt(op, op.getEyePosition().add(0, 100, 0));
        op.setShiftKeyDown(true);
        host.rightClick(op);
        // The reveal's see-through text layer is read through entry 3 of its array. That entry is
        // 55 right after use, falls to 28 after 50 ticks, and the layer is gone by tick 60.
        assertEquals(55, host.renderFrame().get("text_see_through")[3]);
        for (int i = 0; i < 50; i++) host.tick();
        assertEquals(28, host.renderFrame().get("text_see_through")[3]);
        for (int i = 0; i < 10; i++) host.tick();
        assertFalse(host.renderFrame().containsKey("text_see_through"));
    }

    @Test
    void theStaffRendersItsModelsAndBurstsForThirtyTicksAfterUse() {
        frozen(new BlockPos(0, 0, 0));
        Map<String, int[]> burst = host.renderFrame();
        // Body and orb (6 quads each), then handle, shell and halo glows.
        assertEquals(48, vertices(burst, "item_entity_translucent_cull"));
        // 18 glow quads of 4 vertices each.
        assertEquals(72, vertices(burst, "eyes"));
        for (int i = 0; i < 15; i++) host.tick();
        // Entry 2 of the glow layer is sampled at 0, 15 and 30 ticks after use and must strictly
        // decrease across the three samples.
        int half = host.renderFrame().get("eyes")[2];
        for (int i = 0; i < 15; i++) host.tick();
        int idle = host.renderFrame().get("eyes")[2];
        assertTrue(burst.get("eyes")[2] > half && half > idle, burst.get("eyes")[2] + " > " + half + " > " + idle);
    }

    @Test
    void tooltipShowsTheSummaryInThePaletteAndTheNameInGold() {
        ItemStack staff = op.getMainHandItem();
        List<Component> lines = host.tooltip(staff);
        assertEquals("Freeze Staff", lines.get(0).getString());
        assertEquals(ChatFormatting.GOLD, lines.get(0).getStyle().getColor());
        assertTrue(lines.get(1).getString().startsWith("Right-click a physics structure"));
        // The first sibling of the summary line carries the gold highlight.
        assertEquals(ChatFormatting.GOLD, lines.get(1).getSiblings().get(0).getStyle().getColor());
        // The item's tooltip modifier must use the gold and yellow palette.
        assertEquals(FontHelper.Palette.ofColors(ChatFormatting.GOLD, ChatFormatting.YELLOW),
                ((ItemDescription.Modifier) TooltipModifier.REGISTRY.get(staff.getItem())).palette());
    }
}
