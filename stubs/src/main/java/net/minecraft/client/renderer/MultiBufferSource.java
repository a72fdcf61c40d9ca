// Stand-in for Minecraft's MultiBufferSource: one builder per render type, drawn (and recorded) on endBatch.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

import host.Frame;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return building.computeIfAbsent(renderType, t -> new BufferBuilder(new ByteBufferBuilder(256), t.mode(), t.format()));
        }

        public void endBatch(RenderType renderType) {
            BufferBuilder builder = building.remove(renderType);
            MeshData mesh = builder == null ? null : builder.build();
            // Records the draw with the host Frame instead of uploading the mesh to the GPU as
            // Minecraft does.
            if (mesh != null) Frame.draw(renderType.toString(), mesh.vertexCount(), mesh.maxColour(), 1f);
        }

        public void endBatch() { List.copyOf(building.keySet()).forEach(this::endBatch); }
    }
}
