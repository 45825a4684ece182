package com.ralmevex.android.domain.dto.ComplaintDTOs;

import java.io.Serializable;

/**
 * An invoice of a call. Nothing on the device reads its content.
 */
public class Invoice implements Serializable {
}
