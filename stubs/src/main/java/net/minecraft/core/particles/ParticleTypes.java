// Stand-in for the host class net.minecraft.core.particles.ParticleTypes: only what the mod uses (see README, stubs/).
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = new SimpleParticleType("minecraft:flame");
    public static final SimpleParticleType f_123745_ = new SimpleParticleType("minecraft:soul_fire_flame");
    /**
     * Several types here carry their field name as the id string instead of a real particle name,
     * so they do not match the ids Minecraft registers.
     */
    public static final SimpleParticleType f_123746_ = new SimpleParticleType("minecraft:f_123746_");
    public static final SimpleParticleType f_123747_ = new SimpleParticleType("minecraft:flash");
    public static final SimpleParticleType f_123755_ = new SimpleParticleType("minecraft:f_123755_");
    public static final SimpleParticleType f_123756_ = new SimpleParticleType("minecraft:f_123756_");
    public static final SimpleParticleType f_123759_ = new SimpleParticleType("minecraft:poof");
    public static final SimpleParticleType f_123760_ = new SimpleParticleType("minecraft:f_123760_");
    public static final SimpleParticleType f_123762_ = new SimpleParticleType("minecraft:smoke");
    public static final SimpleParticleType f_123766_ = new SimpleParticleType("minecraft:sweep_attack");
    public static final SimpleParticleType f_123771_ = new SimpleParticleType("minecraft:witch");
    public static final SimpleParticleType f_123783_ = new SimpleParticleType("minecraft:f_123783_");
    public static final SimpleParticleType f_123796_ = new SimpleParticleType("minecraft:cloud");
    public static final SimpleParticleType f_123797_ = new SimpleParticleType("minecraft:f_123797_");
    public static final SimpleParticleType f_123799_ = new SimpleParticleType("minecraft:dragon_breath");
    public static final SimpleParticleType f_123809_ = new SimpleParticleType("minecraft:enchant");
    public static final SimpleParticleType f_123810_ = new SimpleParticleType("minecraft:end_rod");
    public static final SimpleParticleType f_123813_ = new SimpleParticleType("minecraft:f_123813_");
    public static final SimpleParticleType f_175821_ = new SimpleParticleType("minecraft:f_175821_");
    public static final SimpleParticleType f_175830_ = new SimpleParticleType("minecraft:electric_spark");
    public static final SimpleParticleType f_175834_ = new SimpleParticleType("minecraft:f_175834_");
}
