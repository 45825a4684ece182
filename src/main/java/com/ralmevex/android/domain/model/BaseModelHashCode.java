/*
 * Serves as a value key of id and type for hashing and equality; two keys match only when their
 * class, id and type all match.
 */
package com.ralmevex.android.domain.model;

import java.util.Date;

public class BaseModelHashCode {
	private long id;

	private String type;

	public BaseModelHashCode(int id, String type) {
		// Non-positive ids fall back to the current time
		this.id = id > 0 ? id : new Date().getTime();
		
		this.type = type;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XOR of its two halves. For id 5 and a null type this
		// gives 31 + 5 = 36, then 31 * 36 = 1116.
		int result = 31 + (int) (id ^ (id >>> 32));
		result = 31 * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = true;
		if (this != obj) {
			if (obj == null) {
				result = false;
			} else if (getClass() != obj.getClass()) {
				result = false;
			} else {
				BaseModelHashCode other = (BaseModelHashCode) obj;
				if (id != other.id) {
					result = false;
				} else if (type == null) {
					if (other.type != null) {
						result = false;
					}
				} else if (!type.equals(other.type)) {
					result = false;
				}
			}
		}
		return result;
	}
}
