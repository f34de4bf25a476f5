/*
 * Parses and prints JSON with a recursive-descent reader. read runs value() from the start of the
 * text; value() picks an object, array, string, literal or number by the first character after
 * white space. The result is kept only when nothing but white space follows it. Any runtime
 * exception during parsing becomes an IllegalArgumentException that gives the character position
 * reached. write renders maps, lists and strings recursively, and anything else with
 * String.valueOf.
 */
package com.parse.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The small JSON reader and writer of the Parse server stand-in (JDK only). Objects are read as
 * LinkedHashMap, arrays as ArrayList, numbers as Long or Double.
 */
final class Json {

    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object read(String text) {
        Json json = new Json(text);
        try {
            Object value = json.value();
            if (json.peek() == 0) {
                return value;
            }
        } catch (RuntimeException e) {
            // a truncated or malformed text: reported below
        }
        throw new IllegalArgumentException("bad JSON near character " + json.i);
    }

    static String write(Object v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof Map || v instanceof List) {
            boolean map = v instanceof Map;
            for (Object o : map ? ((Map<?, ?>) v).entrySet() : (List<?>) v) {
                b.append(b.length() == 0 ? "" : ",");
                if (map) {
                    Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
                    b.append(write(String.valueOf(e.getKey()))).append(':');
                    o = e.getValue();
                }
                b.append(write(o));
            }
            return map ? "{" + b + "}" : "[" + b + "]";
        }
        if (v instanceof String) {
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            return "\"" + b + "\"";
        }
        return String.valueOf(v);
    }

    /** The next character after white space, not consumed; 0 at the end. */
    private char peek() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return i < s.length() ? s.charAt(i) : 0;
    }

    /** Consumes a ',' (true) or the given end character (false); anything else is an error. */
    private boolean more(char end) {
        char c = peek();
        if (c != ',' && c != end) {
            throw new IllegalArgumentException();
        }
        i++;
        return c == ',';
    }

    private Object value() {
        char c = peek();
        i++;
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            if (peek() == '}') {
                i++;
            } else {
                do {
                    String key = (String) value();
                    if (peek() != ':') {
                        throw new IllegalArgumentException();
                    }
                    i++;
                    map.put(key, value());
                } while (more('}'));
            }
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            if (peek() == ']') {
                i++;
            } else {
                do {
                    list.add(value());
                } while (more(']'));
            }
            return list;
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (char d; (d = s.charAt(i++)) != '"'; b.append(d)) {
                if (d == '\\') {
                    d = s.charAt(i++);
                    if (d == 'u') {
                        d = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if ("bfnrt".indexOf(d) >= 0) {
                        d = "\b\f\n\r\t".charAt("bfnrt".indexOf(d));
                    }
                }
            }
            return b.toString();
        }
        i--;
        for (String word : new String[]{"true", "false", "null"}) {
            if (s.startsWith(word, i)) {
                i += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
            i++;
        }
        String number = s.substring(start, i);
        return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : Double.valueOf(number);
    }
}
