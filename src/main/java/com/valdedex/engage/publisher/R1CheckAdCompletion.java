package com.valdedex.engage.publisher;

import java.util.ArrayList;

/**
 * Receives the result of a completion check: the placement (track) ids whose offers were
 * completed and the sum of the rewards earned.
 */
public interface R1CheckAdCompletion {

    void getCompletedEngagePlacementIds(ArrayList<String> completedIds);

    void getEarnedRewards(int rewards);
}
