// Stand-in for Minecraft's Attributes: the block reach a player picks blocks with.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = Holder.direct(new Attribute("attribute.name.player.block_interaction_range", 4.5));
}
