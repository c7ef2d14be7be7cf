// Stand-in for the host class net.minecraftforge.client.event.RenderPlayerEvent: only what the mod uses (see README, stubs/).
package net.minecraftforge.client.event;

import net.minecraftforge.event.entity.player.PlayerEvent;

public class RenderPlayerEvent extends PlayerEvent {
    public static class Pre extends RenderPlayerEvent {
    }
    public static class Post extends RenderPlayerEvent {
    }
}
