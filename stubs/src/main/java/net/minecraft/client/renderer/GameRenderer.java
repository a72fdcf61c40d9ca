// Stand-in for Minecraft's GameRenderer: the main camera and the position-tex-colour shader.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");
    private final Camera mainCamera = new Camera();

    public static ShaderInstance getPositionTexColorShader() { return POSITION_TEX_COLOR; }

    public Camera getMainCamera() { return mainCamera; }
}
