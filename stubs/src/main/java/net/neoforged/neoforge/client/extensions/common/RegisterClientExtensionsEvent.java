// Stand-in for NeoForge's RegisterClientExtensionsEvent: client extensions per item.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

public class RegisterClientExtensionsEvent extends Event {
    private final Map<Item, IClientItemExtensions> items = new HashMap<>();

    /**
     * Later registrations replace earlier ones; NeoForge throws on duplicates.
     */
    public void registerItem(IClientItemExtensions extensions, Item... forItems) { for (Item item : forItems) items.put(item, extensions); }
    public Map<Item, IClientItemExtensions> getItems() { return items; }
}
