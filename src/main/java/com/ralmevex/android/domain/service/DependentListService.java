/*
 * Contract for DependentList lookups by parent id, child id, list name or a mix of these.
 * getAllByParentIdAndName returns every match; the others return one entry.
 */
package com.ralmevex.android.domain.service;

import com.ralmevex.android.domain.model.DependentList;

import java.util.List;

public interface DependentListService {

    DependentList getByParentId(int parentId);

    List<DependentList> getAllByParentIdAndName(int parentId, String dependentListName);

    DependentList getByChildId(int childId);

    DependentList getByParentIdNameAndChildId(int parentId, int childId, String dependentListName);
}
