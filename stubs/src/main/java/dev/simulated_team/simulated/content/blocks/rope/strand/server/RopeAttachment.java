// Stand-in for Create Simulated's RopeAttachment: the sub-level a rope end is fixed to (null for the world).
package dev.simulated_team.simulated.content.blocks.rope.strand.server;

import java.util.UUID;

public record RopeAttachment(UUID subLevelID) {
}
