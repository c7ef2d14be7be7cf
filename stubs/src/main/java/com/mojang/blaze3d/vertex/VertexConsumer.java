// Stand-in for the host class com.mojang.blaze3d.vertex.VertexConsumer: only what the mod uses (see README, stubs/).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
