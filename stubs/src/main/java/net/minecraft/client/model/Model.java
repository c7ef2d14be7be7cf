// Stand-in for the host class net.minecraft.client.model.Model: only what the mod uses (see README, stubs/).
package net.minecraft.client.model;

public abstract class Model {
}
