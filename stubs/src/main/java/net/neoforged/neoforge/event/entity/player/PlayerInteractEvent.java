// Stand-in for NeoForge's PlayerInteractEvent: block right- and left-clicks, both cancellable.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends PlayerEvent {
    private final BlockPos pos;

    /**
     * The hand is dropped, so there is no getHand(), unlike NeoForge's event.
     */
    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos) {
        super(player);
        this.pos = pos;
    }

    public BlockPos getPos() { return pos; }
    public Level getLevel() { return getEntity().level(); }

    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        private final BlockHitResult hitVec;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec) {
            super(player, hand, pos);
            this.hitVec = hitVec;
        }

        public BlockHitResult getHitVec() { return hitVec; }
    }

    public static class LeftClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        private final Action action;

        /**
         * The face is dropped; NeoForge's event offers getFace().
         */
        public LeftClickBlock(Player player, BlockPos pos, Direction face, Action action) {
            super(player, InteractionHand.MAIN_HAND, pos);
            this.action = action;
        }

        public Action getAction() { return action; }

        public enum Action { START, STOP, ABORT, CLIENT_HOLD }
    }
}
