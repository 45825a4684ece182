/*
 * Provides one lazily created repository for AdvLeave entities. It adds no queries of its own, so
 * all data access goes through the members inherited from BaseRepository.
 */
package com.ralmevex.android.AdvLeaveAPI.Repository;

import com.ralmevex.android.domain.model.AdvLeave;
import com.ralmevex.android.domain.repository.BaseRepository;

public class AdvLeaveRepository extends BaseRepository<AdvLeave> {

    private static AdvLeaveRepository advLeaveRepository;

    public AdvLeaveRepository() {
        super(AdvLeave.class);
    }

    public static AdvLeaveRepository getInstance() {
        if(advLeaveRepository == null) {
            advLeaveRepository = new AdvLeaveRepository();
        }
        return advLeaveRepository;
    }


}
