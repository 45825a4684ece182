/*
 * Declares two server fetches, support levels by field manager id and support ids by level id,
 * neither returning a value.
 */
package com.ralmevex.android.domain.service;

public interface VirtualAssistanceService {


    void getSupportIdsFromServer(int levelId);

    void getSupportLevelsFromServer(int fieldMngrId);
}
