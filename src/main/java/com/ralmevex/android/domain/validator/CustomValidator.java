package com.ralmevex.android.domain.validator;

import android.content.Context;

import com.ralmevex.android.domain.model.BaseModel;

/**
 * Abstract class to custom validate an entity label.
 *
 */
public abstract class CustomValidator {

    /**
     * Validate for the given value. such as, check against a business rule.
     * @param model model object for the entity field.
     * @param value value to be validated.
     * @param context context which can be used during validation.
     *
     * @return error message.
     */
    public abstract String validate(BaseModel model,String value, Context context);


    /**
     * Default is false, so every subclass that does not override this reports no line item
     * dependency.
     */
    public boolean checkLineItemDependency(BaseModel model) {
        return false;
    }
}
