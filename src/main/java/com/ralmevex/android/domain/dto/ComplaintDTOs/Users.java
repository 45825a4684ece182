package com.ralmevex.android.domain.dto.ComplaintDTOs;

import java.io.Serializable;

/**
 * The engineers of a call. Nothing on the device reads its content.
 */
public class Users implements Serializable {
}
