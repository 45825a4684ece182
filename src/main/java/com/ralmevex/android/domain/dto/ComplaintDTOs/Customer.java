package com.ralmevex.android.domain.dto.ComplaintDTOs;

import java.io.Serializable;

/**
 * The customer of a call. Nothing on the device reads its content.
 */
public class Customer implements Serializable {
}
