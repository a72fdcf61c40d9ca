package dev.dalsavik.content;

import dev.dalsavik.FreezeStaffConfig;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachment;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decides which <em>other</em> sub-levels the Freeze Staff affects together with a clicked one.
 *
 * Two independent modes contribute neighbours:
 * <ul>
 *   <li><strong>Touch</strong> — sub-levels whose bounding boxes intersect the current one's box,
 *       expanded by {@link FreezeStaffConfig#NEARBY_FREEZE_MARGIN}.
 *       Gated by {@link FreezeStaffConfig#FREEZE_NEARBY_SUBMODULES}.
 *   <li><strong>Rope</strong> — sub-levels attached to the same rope strand.
 *       Gated by {@link FreezeStaffConfig#FREEZE_ROPE_CONNECTED_SUBMODULES}.
 * </ul>
 *
 * Neighbours are followed transitively: if A touches B and B is roped to C, starting from A
 * brings in B and then C.
 *
 * <p>If Simulated's rope API cannot be used, rope mode is switched off via
 * {@link #ropesUnavailable} and touch mode keeps working.
 */
public final class FreezeCascade {

    private FreezeCascade() {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("dalsavik");

    /**
     * Set once the rope API is first found to be unusable, so later calls skip it
     * and the warning is logged only once.
     */
    private static boolean ropesUnavailable = false;

    /**
     * Collects the neighbours of {@code origin}, accepting every candidate.
     */
    public static List<ServerSubLevel> collect(ServerLevel level, ServerSubLevel origin) {
        return collect(level, origin, sub -> true);
    }

    /**
     * Breadth-first walk over every enabled mode, starting at {@code origin}.
     *
     * <p>With both modes off, or no sub-level container, the result is empty. Candidates that
     * are removed, belong to another level or fail {@code accept} are neither returned nor
     * expanded further.
     *
     * @param level the owning server level
     * @param origin the clicked sub-level (excluded from the returned list)
     * @param accept filter applied to every candidate
     * @return the collected sub-levels in BFS order
     */
    public static List<ServerSubLevel> collect(ServerLevel level, ServerSubLevel origin, Predicate<ServerSubLevel> accept) {
        final boolean byTouch = FreezeStaffConfig.FREEZE_NEARBY_SUBMODULES.get();
        final boolean byRope = FreezeStaffConfig.FREEZE_ROPE_CONNECTED_SUBMODULES.get();

        if (!byTouch && !byRope) {
            return List.of();
        }

        final SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return List.of();
        }

        final double margin = FreezeStaffConfig.NEARBY_FREEZE_MARGIN.get();
        // Built once per call, before the walk, so every rope strand is read once however many
        // sub-levels are expanded. It is empty when rope mode is off.
        final Map<UUID, Set<UUID>> ropeLinks = byRope ? ropeLinks(level) : Map.of();

        // Refresh bounding boxes so the intersection queries below see current positions.
        if (byTouch) {
            // Every sub-level is refreshed, not just the origin, because any of them may be
            // returned by the intersection queries below.
            for (SubLevel candidate : container.getAllSubLevels()) {
                refreshBounds(candidate);
            }
        }

        final List<ServerSubLevel> found = new ArrayList<>();
        final Set<UUID> seen = new HashSet<>();
        // The origin is marked as seen up front. Its own box always intersects the probe, so
        // without this it would come back as its own neighbour.
        seen.add(origin.getUniqueId());

        final Deque<ServerSubLevel> queue = new ArrayDeque<>();
        queue.add(origin);

        while (!queue.isEmpty()) {
            final ServerSubLevel current = queue.poll();

            if (byTouch) {
                // The current box is grown by the margin on every side. With a margin of 0, only
                // boxes that actually overlap count as touching.
                final BoundingBox3d probe = current.boundingBox().expand(margin, new BoundingBox3d());

                for (SubLevel candidate : container.queryIntersecting(probe)) {
                    visit(candidate, level, accept, seen, found, queue);
                }
            }

            if (byRope) {
                for (UUID linked : ropeLinks.getOrDefault(current.getUniqueId(), Set.of())) {
                    // A linked uuid may have no sub-level here. visit then gets null and drops it,
                    // because instanceof is false for null.
                    visit(container.getSubLevel(linked), level, accept, seen, found, queue);
                }
            }
        }

        return found;
    }

    /**
     * Updates the plot's and the sub-level's bounding boxes; failures are logged and ignored.
     */
    private static void refreshBounds(SubLevel sub) {
        if (sub == null || sub.isRemoved()) {
            return;
        }
        try {
            final LevelPlot plot = sub.getPlot();
            if (plot != null) {
                plot.updateBoundingBox();
            }
            sub.updateBoundingBox();
        } catch (RuntimeException ex) {
            LOGGER.debug("[freeze] could not refresh bounds for {}", sub.getUniqueId(), ex);
        }
    }

    /**
     * Adds one candidate to the result and the queue if it is a live server sub-level of
     * {@code level}, passes {@code accept} and has not been seen yet.
     */
    private static void visit(
            SubLevel candidate,
            ServerLevel level,
            Predicate<ServerSubLevel> accept,
            Set<UUID> seen,
            List<ServerSubLevel> found,
            Deque<ServerSubLevel> queue
    ) {
        // Rejected candidates are not added to seen, so a sub-level reachable through several
        // neighbours is tested again each time.
        if (!(candidate instanceof ServerSubLevel sub) || sub.isRemoved() || sub.getLevel() != level) {
            return;
        }
        // A sub-level that fails accept is never expanded, so the walk does not pass through it to
        // reach sub-levels beyond it.
        if (!accept.test(sub)) {
            return;
        }
        // Set.add is false for a uuid already seen, so each sub-level is returned and queued at
        // most once, and cycles end the walk.
        if (seen.add(sub.getUniqueId())) {
            found.add(sub);
            queue.add(sub);
        }
    }

    /**
     * The rope graph for {@code level}: sub-level uuid → uuids of the sub-levels sharing a rope
     * strand with it, built from each strand's {@link RopeAttachment}s. Attachments without a
     * sub-level uuid are ignored.
     */
    private static Map<UUID, Set<UUID>> ropeLinks(ServerLevel level) {
        // Once set, this stays set for the rest of the process. Rope mode is not retried.
        if (ropesUnavailable) {
            return Map.of();
        }

        try {
            final ServerLevelRopeManager manager = ServerLevelRopeManager.getOrCreate(level);
            if (manager == null) {
                return Map.of();
            }

            final Map<UUID, Set<UUID>> links = new HashMap<>();
            for (ServerRopeStrand strand : manager.getAllStrands()) {
                // Distinct sub-levels this strand is attached to
                final List<UUID> ends = new ArrayList<>(2);
                for (RopeAttachment attachment : strand.getAttachments()) {
                    final UUID id = attachment.subLevelID();
                    if (id != null && !ends.contains(id)) {
                        ends.add(id);
                    }
                }
                // Link every pair of attached sub-levels
                for (UUID from : ends) {
                    for (UUID to : ends) {
                        if (!from.equals(to)) {
                            links.computeIfAbsent(from, id -> new HashSet<>()).add(to);
                        }
                    }
                }
            }
            return links;
        } catch (LinkageError | RuntimeException ex) {
            ropesUnavailable = true;
            LOGGER.warn("[freeze] rope-connected freezing disabled — Simulated's rope API is not usable here", ex);
            return Map.of();
        }
    }

}
