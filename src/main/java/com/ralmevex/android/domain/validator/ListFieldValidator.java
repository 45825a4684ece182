/*
 * Rejects a null, empty or whitespace-only value when the entity label is mandatory, returning the
 * label's formatted display name plus " is mandatory"; otherwise returns null, so optional labels
 * accept anything.
 */
package com.ralmevex.android.domain.validator;

import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.util.CommonUtil;

/**
 * Field validator for mandatory field.
 *
 */
public class ListFieldValidator implements FieldValidator {

    private EntityLabel entityLabel;

    public ListFieldValidator(EntityLabel entityLabel) {
        this.entityLabel = entityLabel;
    }

    @Override
    public String validate(String value) {
        String displayLabel = CommonUtil.getFormattedEntityDisplayLabel(entityLabel);
        if (entityLabel.isMandatory() && (value == null || value.trim().length() == 0)) {
            return displayLabel + " is mandatory";
        }
        return null;
    }
}
