package com.ralmevex.android.domain.dto.ComplaintDTOs;

import java.io.Serializable;

/**
 * The appointment time of a call. Nothing on the device reads its content.
 */
public class AppointmentTime implements Serializable {
}
