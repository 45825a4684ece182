package com.ralmevex.android.domain.model;

import com.google.b.a.c_2;

/**
 * Holds a single SuccessRes, which stays null until it is set or filled in.
 */
public class Responce {
    @c_2(a = "Map")
    private SuccessRes successRes;

    public SuccessRes getSuccessRes() {
        return successRes;
    }

    public void setSuccessRes(SuccessRes successRes) {
        this.successRes = successRes;
    }

}
