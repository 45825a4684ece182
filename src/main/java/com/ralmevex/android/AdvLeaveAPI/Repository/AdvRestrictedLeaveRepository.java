/*
 * Provides one lazily created repository for AdvRestrictedLeave entities, built on first
 * getInstance call. It defines no extra queries, so callers use only the members inherited from
 * BaseRepository.
 */
package com.ralmevex.android.AdvLeaveAPI.Repository;

import com.ralmevex.android.domain.model.AdvRestrictedLeave;
import com.ralmevex.android.domain.repository.BaseRepository;

public class AdvRestrictedLeaveRepository extends BaseRepository<AdvRestrictedLeave> {

    private static AdvRestrictedLeaveRepository advRestrictedLeaveRepository;

    public AdvRestrictedLeaveRepository() {
        super(AdvRestrictedLeave.class);
    }

    public static AdvRestrictedLeaveRepository getInstance() {
        if(advRestrictedLeaveRepository == null) {
            advRestrictedLeaveRepository = new AdvRestrictedLeaveRepository();
        }
        return advRestrictedLeaveRepository;
    }


}
