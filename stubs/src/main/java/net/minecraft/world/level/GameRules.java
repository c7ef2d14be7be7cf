// Stand-in for the host class net.minecraft.world.level.GameRules: only what the mod uses (see README, stubs/).
package net.minecraft.world.level;

public class GameRules {
    public static class Key<T extends GameRules.Value<T>> {
    }
    public static abstract class Value<T extends GameRules.Value<T>> {
    }
    public static class BooleanValue extends GameRules.Value<GameRules.BooleanValue> {
    }
    public static class Type<T extends GameRules.Value<T>> {
    }
    public enum Category {
        ;
    }
}
