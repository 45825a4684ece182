package com.ralmevex.android.domain.dto.ComplaintDTOs;

import java.io.Serializable;

/**
 * The problem reported on a call. Nothing on the device reads its content.
 */
public class ProblemDescription implements Serializable {
}
