// Stand-in for the host class net.minecraftforge.fml.DistExecutor: only what the mod uses (see README, stubs/).
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public class DistExecutor {
    /** Host: the dist of this run; CLIENT when a client is present. */
    public static Dist dist = Dist.DEDICATED_SERVER;

    public static void unsafeRunWhenOn(Dist target, Supplier<Runnable> toRun) {
        if (dist == target) {
            toRun.get().run();
        }
    }
}
