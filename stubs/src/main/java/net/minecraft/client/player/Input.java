// Stand-in for the host class net.minecraft.client.player.Input: only what the mod uses (see README, stubs/).
package net.minecraft.client.player;

public class Input {
    public float f_108566_;
    public float f_108567_;
    public boolean f_108568_;
    public boolean f_108569_;
    public boolean f_108570_;
    public boolean f_108571_;
}
