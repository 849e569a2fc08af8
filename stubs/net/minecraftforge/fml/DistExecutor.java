// Stand-in for Forge 47's DistExecutor. The host is an integrated client, so Dist is CLIENT.
package net.minecraftforge.fml;

import java.util.concurrent.Callable;
import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public final class DistExecutor {
    public static Dist dist = Dist.CLIENT;

    private DistExecutor() {}

    public static void unsafeRunWhenOn(Dist side, Supplier<Runnable> task) {
        if (side == dist) task.get().run();
    }

    public static <T> T unsafeCallWhenOn(Dist side, Supplier<Callable<T>> task) {
        if (side != dist) return null;
        try {
            return task.get().call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
