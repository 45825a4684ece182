package com.ralmevex.android.domain.dto.ComplaintDTOs;

import java.io.Serializable;

/**
 * The quote of a call. Nothing on the device reads its content.
 */
public class Quote implements Serializable {
}
