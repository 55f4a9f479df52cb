package com.valdedex.engage.mediation.mediationInteface;

/**
 * Told when a mediation rules request ends.
 */
public interface R1MediationRulesFetch {

    void onRulesFetched();

    void onRulesFetchedError();
}
