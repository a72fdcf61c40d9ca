// Stand-in for Minecraft's Entity: a position in a level.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    protected Level level;
    private Vec3 position;

    public Entity(Level level, Vec3 position) { this.level = level; this.position = position; }

    public Level level() { return level; }
    public Vec3 position() { return position; }
    public void setPos(Vec3 position) { this.position = position; }
    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }
}
