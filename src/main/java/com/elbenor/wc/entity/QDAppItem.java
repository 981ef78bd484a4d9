/*
 * Holds the parsed layout of an application's card message as nested beans. header and body are
 * ordered label lists, footer is one label, and action is a value with its buttons.
 */
package com.elbenor.wc.entity;

import java.util.List;

/**
 * A form card an application sends, read from the message's extData: header and body labels,
 * a footer or action buttons, and the link a tap opens.
 */
public class QDAppItem {

    /**
     * No constructor or setter assigns these fields, so each stays null unless filled
     * reflectively, as by a JSON parser. Callers must check each one for null.
     */
    private List<LabelBean> header;
    private List<LabelBean> body;
    private LabelBean footer;
    private ActionBean action;
    private TargetBean target;

    public List<LabelBean> getHeader() {
        return header;
    }

    public List<LabelBean> getBody() {
        return body;
    }

    public LabelBean getFooter() {
        return footer;
    }

    public ActionBean getAction() {
        return action;
    }

    public TargetBean getTarget() {
        return target;
    }

    /**
     * A label has a title and text plus color, image and size. All of these are kept as strings
     * exactly as received.
     */
    public static class LabelBean {
        private String title;
        private String label;
        private String color;
        private String image;
        private String size;

        public String getTitle() {
            return title;
        }

        public String getLabel() {
            return label;
        }

        public String getColor() {
            return color;
        }

        public String getImage() {
            return image;
        }

        public String getSize() {
            return size;
        }
    }

    public static class ActionBean {
        private String value;
        /**
         * Buttons reuse LabelBean, so each button has the same five string fields as a label.
         */
        private List<LabelBean> btns;

        public String getValue() {
            return value;
        }

        public List<LabelBean> getBtns() {
            return btns;
        }
    }

    /**
     * Only the URL is kept, and it has no setter.
     */
    public static class TargetBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
