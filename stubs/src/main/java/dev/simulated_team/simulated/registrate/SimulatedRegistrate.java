// Stand-in for Create Simulated's registrate: its creative-tab section map and tab item list.
package dev.simulated_team.simulated.registrate;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class SimulatedRegistrate {
    public static final Map<ResourceLocation, ResourceLocation> ITEM_TO_SECTION = new ConcurrentHashMap<>();
    public static final List<Supplier<Item>> TAB_ITEMS = new CopyOnWriteArrayList<>();
}
