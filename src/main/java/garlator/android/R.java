package garlator.android;

/**
 * Resource IDs used by this library.
 */
public final class R {

    public static final class string {
        public static final int installAppPreference_disabledLabel = 2131034116;

        public static final int actionPreference_disabledLabel = 2131034112;
    }

    public static final class id {
        public static final int list_header = 2131165238;
        public static final int list_item_title = 2131165239;
        public static final int arrowIcon = 2131165244;
    }
    
    public static final class layout {
        public static final int list_header = 2130903051;
        public static final int list_item = 2130903052;
        public static final int multiline_spinner_dropdown_item = 2130903055;
        public static final int multiline_spinner_item = 2130903056;
        public static final int preference_widget_arrow = 2130903057;
    }
}
