// Stand-in for the host class net.minecraftforge.registries.RegistryObject: only what the mod uses (see README, stubs/).
package net.minecraftforge.registries;

public class RegistryObject<T> implements java.util.function.Supplier<T> {
    public T get() {
        return null;
    }
}
