// Stand-in for Minecraft's Camera: position and rotation, set by the host each frame.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private final Quaternionf rotation = new Quaternionf();

    public Vec3 getPosition() { return position; }
    public Quaternionf rotation() { return rotation; }
    public void setPosition(Vec3 position) { this.position = position; }
}
