// Stand-in for the host class net.minecraftforge.fml.common.Mod: only what the mod uses (see README, stubs/).
package net.minecraftforge.fml.common;

public @interface Mod {
    public @interface EventBusSubscriber {
        public enum Bus {
            ;
        }
    }
}
