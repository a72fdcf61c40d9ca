// Stand-in for Minecraft's ModelManager: a registered model whose JSON is on the class path is a unit cube; any other is the missing model.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

public class ModelManager {
    public static final BakedModel MISSING = (state, side, random) -> List.of();
    private final Set<ModelResourceLocation> additional = new CopyOnWriteArraySet<>();

    public void addAdditional(ModelResourceLocation location) { additional.add(location); }

    public BakedModel getModel(ModelResourceLocation location) {
        String json = "assets/" + location.id().getNamespace() + "/models/" + location.id().getPath() + ".json";
        if (!additional.contains(location) || ModelManager.class.getClassLoader().getResource(json) == null) return MISSING;
        return (state, side, random) -> side == null ? List.of() : List.of(new BakedQuad(face(side), side));
    }

    /** The four corners of the unit cube's face on {@code side}. */
    private static float[] face(Direction side) {
        List<Float> out = new ArrayList<>();
        int axis = side.getAxis().ordinal();
        float fixed = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1 : 0;
        int[][] corners = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (int[] c : corners) {
            float[] p = new float[3];
            p[axis] = fixed;
            p[(axis + 1) % 3] = c[0];
            p[(axis + 2) % 3] = c[1];
            for (float f : p) out.add(f);
        }
        float[] v = new float[12];
        for (int i = 0; i < 12; i++) v[i] = out.get(i);
        return v;
    }
}
