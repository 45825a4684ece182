package com.ralmevex.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Writes the XML the app parses with DOM: no whitespace between elements (some parsers take the
 * first child node as a field), empty values left out, and "&" written as the "&amp;amp;" the app
 * turns back into "&".
 */
final class Xml {

    private final StringBuilder sb = new StringBuilder();
    private final String root;

    Xml(String root) {
        this.root = root;
        sb.append('<').append(root).append('>');
    }

    Xml open(String tag) {
        sb.append('<').append(tag).append('>');
        return this;
    }

    Xml close(String tag) {
        sb.append("</").append(tag).append('>');
        return this;
    }

    Xml el(String tag, Object value) {
        if (value instanceof JsonElement) {
            JsonElement e = (JsonElement) value;
            value = e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        if (value == null || String.valueOf(value).isEmpty()) {
            return this;
        }
        sb.append('<').append(tag).append('>').append(escape(String.valueOf(value))).append("</").append(tag).append('>');
        return this;
    }

    /** Copies the named fields of a record, each under its own name. */
    Xml fields(JsonObject o, String... keys) {
        for (String key : keys) {
            el(key, o.get(key));
        }
        return this;
    }

    /** The customer id element that XmlUtil.getCustomerSaveReturnId reads. */
    Xml attribute(String name, Object value) {
        sb.append("<attribute name=\"").append(name).append("\">").append(value).append("</attribute>");
        return this;
    }

    String end() {
        return sb.append("</").append(root).append('>').toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
