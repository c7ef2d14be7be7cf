// Stand-in for the host class net.minecraft.client.Options: only what the mod uses (see README, stubs/).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public boolean f_92062_;
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}
