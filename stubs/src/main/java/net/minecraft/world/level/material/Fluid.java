// Stand-in for Minecraft's Fluid: a fluid type by name.
package net.minecraft.world.level.material;

public class Fluid {
    private final String name;
    private final FluidState defaultState = new FluidState(this);

    public Fluid(String name) { this.name = name; }

    public FluidState defaultFluidState() { return defaultState; }
    @Override public String toString() { return name; }
}
