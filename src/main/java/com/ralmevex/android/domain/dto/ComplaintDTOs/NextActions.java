package com.ralmevex.android.domain.dto.ComplaintDTOs;

import java.io.Serializable;

/**
 * The actions that may follow on a call. Nothing on the device reads its content.
 */
public class NextActions implements Serializable {
}
