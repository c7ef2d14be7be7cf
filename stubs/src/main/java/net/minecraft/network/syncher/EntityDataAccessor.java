// Stand-in for the host class net.minecraft.network.syncher.EntityDataAccessor: only what the mod uses (see README, stubs/).
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    private final int id;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        this.id = id;
    }

    public int m_135015_() {
        return id;
    }
}
