// Stand-in for Minecraft 1.20.1's MultiBufferSource, only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** One buffer per render type; endBatch keeps what the batch held as drawn. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, VertexConsumer> batch = new LinkedHashMap<>();
        /** The vertices of the last batch ended, so a run can read what was drawn. */
        public List<VertexConsumer.Vertex> drawn = List.of();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return batch.computeIfAbsent(type, key -> new VertexConsumer());
        }

        public void m_109911_() {
            List<VertexConsumer.Vertex> all = new ArrayList<>();
            for (VertexConsumer buffer : batch.values()) all.addAll(buffer.vertices);
            drawn = all;
            batch.clear();
        }
    }
}
