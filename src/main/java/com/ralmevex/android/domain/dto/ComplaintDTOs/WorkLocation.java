package com.ralmevex.android.domain.dto.ComplaintDTOs;

import java.io.Serializable;

/**
 * The work location of a call. Nothing on the device reads its content.
 */
public class WorkLocation implements Serializable {
}
