// Part of the stand-in for the OpenIntents calendar picker, which can't be had here (see
// FlingableMonthView): the constants the in-tree month screens read.
package org.openintents.calendarpicker.constants;

public final class CalendarPickerConstants {

    private CalendarPickerConstants() {
    }

    public static final class Picker {
        private Picker() {
        }

        public static final class IntentExtras {
            private IntentExtras() {
            }

            public static final String EXTRA_EPOCH = "org.openintents.calendarpicker.intent.extra.EPOCH";
        }
    }

    public static final class Colormap {
        private Colormap() {
        }

        public static final class ColormapPalette {
            private ColormapPalette() {
            }

            /** One colour per quantity an event may carry. */
            public static final int[] COLORS = {0xff3366cc, 0xffdc3912, 0xffff9900, 0xff109618, 0xff990099};
        }
    }
}
