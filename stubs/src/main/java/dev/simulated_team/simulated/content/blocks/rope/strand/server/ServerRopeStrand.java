// Stand-in for Create Simulated's ServerRopeStrand: a rope with its attachments.
package dev.simulated_team.simulated.content.blocks.rope.strand.server;

import java.util.List;

public record ServerRopeStrand(List<RopeAttachment> attachments) {
    public List<RopeAttachment> getAttachments() { return attachments; }
}
