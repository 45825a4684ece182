/*
 * Contract for fetching and syncing master data such as entity labels, workflows, work locations
 * and dependent lists. Most of its calls take arrays of entity numbers.
 */
package com.ralmevex.android.domain.service;

public interface MasterDataService {

    void syncEntityLabels(int[] entityNum);

    void setWorkflowInactive(int entityId);

    void syncMasterData(int[] entityNums);

    void isMasterDataLoaded();

    void syncProductMaster();

    void getWorkFlows(int[] entityNums);

    void getWorkLocations();

    void getDependentList(int[] dependentNames);

    void getEntityLabels(int[] entityNums);
}
