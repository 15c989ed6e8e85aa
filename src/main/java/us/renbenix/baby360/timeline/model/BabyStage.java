package us.renbenix.baby360.timeline.model;

/**
 * A stage row of the timeline list; the adapter shows it as an empty row (TYPE_STAGE).
 */
public class BabyStage {
}
