package com.ralmevex.android.domain.dto.ComplaintDTOs;

import java.io.Serializable;

/**
 * The customer of a call, in short. Nothing on the device reads its content.
 */
public class CustomerMinDetails implements Serializable {
}
