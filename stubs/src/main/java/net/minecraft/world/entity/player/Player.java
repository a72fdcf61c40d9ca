// Stand-in for Minecraft's Player: hands, sneaking, look direction, reach and block picking.
package net.minecraft.world.entity.player;

import java.util.EnumMap;
import java.util.Map;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends Entity {
    private final String name;
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private boolean shiftKeyDown;
    private Vec3 look = new Vec3(0, 0, 1);

    protected Player(Level level, Vec3 position, String name) {
        super(level, position);
        this.name = name;
    }

    public String getScoreboardName() { return name; }
    public ItemStack getItemInHand(InteractionHand hand) { return hands.getOrDefault(hand, ItemStack.EMPTY); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands.put(hand, stack); }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
    public Vec3 getLookAngle() { return look; }
    public void setLook(Vec3 look) { this.look = look.normalize(); }
    /**
     * Fixed standing eye height; Minecraft lowers it when crouching.
     */
    public Vec3 getEyePosition() { return position().add(0, 1.62, 0); }
    /**
     * Always the attribute's default; Minecraft applies the player's modifiers.
     */
    public double getAttributeValue(Holder<Attribute> attribute) { return attribute.value().getDefaultValue(); }

    public abstract void displayClientMessage(Component message, boolean actionBar);

    /**
     * Walks the look ray in small steps and returns the first block it enters: a level block, or a
     * sub-level's plot block (as Sable's raycast does), whichever comes first.
     */
    public HitResult pick(double range, float partialTick, boolean includeFluids) {
        Vec3 eye = getEyePosition();
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        // The face is always UP and includeFluids and partialTick are ignored, where Minecraft
        // reports the face hit and can stop at fluids.
        for (double d = 0; d <= range; d += 0.05) {
            Vec3 p = eye.add(look.x * d, look.y * d, look.z * d);
            BlockPos pos = BlockPos.containing(p.x, p.y, p.z);
            if (!level.getBlockState(pos).isAir()) return new BlockHitResult(p, Direction.UP, pos, false);
            BlockPos plotPos = container == null ? null : container.plotBlockAt(p);
            if (plotPos != null) return new BlockHitResult(p, Direction.UP, plotPos, false);
        }
        Vec3 end = eye.add(look.x * range, look.y * range, look.z * range);
        return BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end.x, end.y, end.z));
    }
}
