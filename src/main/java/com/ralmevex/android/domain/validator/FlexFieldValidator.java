/*
 * Turns one form value into either null, meaning it passes, or a FieldMessage naming the label and
 * the broken rule. validate checks emptiness first, then reads the label's min and max texts as
 * doubles through parse and applies them either to the value itself, for data types isNumeric
 * accepts, or to the trimmed length for Alphanumeric. Any other data type is only checked for
 * being mandatory.
 */
package com.ralmevex.android.domain.validator;

import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.util.CommonUtil;

/**
 * Checks a form value against its entity label: mandatory, and for numeric labels a number within
 * minVal and maxVal; for text labels minVal and maxVal bound the length. Null means valid.
 */
public class FlexFieldValidator {

    private final EntityLabel entityLabel;

    public FlexFieldValidator(EntityLabel entityLabel) {
        this.entityLabel = entityLabel;
    }

    public FieldMessage validate(String value) {
        String label = CommonUtil.getFormattedEntityDisplayLabel(entityLabel);
        // Whitespace-only input counts as empty, so "  " fails a mandatory label and passes an
        // optional one.
        boolean empty = value == null || value.trim().length() == 0;
        if (empty) {
            return entityLabel.isMandatory() ? new FieldMessage(label + " is mandatory") : null;
        }
        // An empty or non-numeric min or max parses to null, and that bound is then skipped.
        Double min = parse(entityLabel.getMinValues());
        Double max = parse(entityLabel.getMaxValues());
        if (isNumeric(entityLabel.getDataType())) {
            Double number = parse(value);
            if (number == null) {
                return new FieldMessage(label + " must be a number");
            }
            if (min != null && number < min) {
                // The message shows the bound text as configured, not the parsed double: with min
                // "10", the value "5" gives "... must be at least 10".
                return new FieldMessage(label + " must be at least " + entityLabel.getMinValues());
            }
            if (max != null && number > max) {
                return new FieldMessage(label + " must be at most " + entityLabel.getMaxValues());
            }
        } else if ("Alphanumeric".equalsIgnoreCase(entityLabel.getDataType())) {
            // Length is counted after trimming, so " ab " against min "3" counts 2 and fails.
            int length = value.trim().length();
            if (min != null && length < min) {
                return new FieldMessage(label + " needs at least " + entityLabel.getMinValues() + " characters");
            }
            if (max != null && length > max) {
                return new FieldMessage(label + " allows at most " + entityLabel.getMaxValues() + " characters");
            }
        }
        return null;
    }

    /** Numeric, Number, Integer, Decimal and the like. */
    public static boolean isNumeric(String dataType) {
        if (dataType == null) {
            return false;
        }
        // "Number" lowercases to "number" and passes the "num" prefix test, while "Integer" must
        // match exactly.
        String type = dataType.toLowerCase();
        return type.startsWith("num") || type.equals("integer") || type.equals("decimal") || type.equals("amount");
    }

    private static Double parse(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
