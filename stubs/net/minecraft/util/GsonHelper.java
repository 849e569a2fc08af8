// Stand-in for Minecraft 1.20.1's GsonHelper: typed reads of JSON members that throw on a wrong or
// missing member.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {}

    /**
     * Error messages here are shorter than Minecraft's, which also name the JSON type found.
     */
    private static JsonElement member(JsonObject json, String name) {
        if (!json.has(name)) throw new JsonSyntaxException("Missing " + name);
        return json.get(name);
    }

    private static JsonElement primitive(JsonObject json, String name, String kind) {
        JsonElement e = member(json, name);
        if (!e.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + name + " to be a " + kind);
        return e;
    }

    public static String m_13906_(JsonObject json, String name) {
        JsonElement e = primitive(json, name, "string");
        // A number or boolean is refused here, whereas Minecraft's GsonHelper reads any JSON
        // primitive as a string.
        if (!e.getAsJsonPrimitive().isString()) throw new JsonSyntaxException("Expected " + name + " to be a string");
        return e.getAsString();
    }

    public static String m_13851_(JsonObject json, String name, String fallback) {
        return json.has(name) ? m_13906_(json, name) : fallback;
    }

    public static JsonArray m_13933_(JsonObject json, String name) {
        JsonElement e = member(json, name);
        if (!e.isJsonArray()) throw new JsonSyntaxException("Expected " + name + " to be a JsonArray");
        return e.getAsJsonArray();
    }

    public static JsonArray m_13832_(JsonObject json, String name, JsonArray fallback) {
        return json.has(name) ? m_13933_(json, name) : fallback;
    }

    public static int m_13824_(JsonObject json, String name, int fallback) {
        if (!json.has(name)) return fallback;
        JsonElement e = primitive(json, name, "number");
        if (!e.getAsJsonPrimitive().isNumber()) throw new JsonSyntaxException("Expected " + name + " to be an int");
        return e.getAsInt();
    }

    public static double m_144742_(JsonObject json, String name, double fallback) {
        if (!json.has(name)) return fallback;
        JsonElement e = primitive(json, name, "number");
        if (!e.getAsJsonPrimitive().isNumber()) throw new JsonSyntaxException("Expected " + name + " to be a double");
        return e.getAsDouble();
    }

    public static boolean m_13855_(JsonObject json, String name, boolean fallback) {
        if (!json.has(name)) return fallback;
        JsonElement e = primitive(json, name, "boolean");
        if (!e.getAsJsonPrimitive().isBoolean()) throw new JsonSyntaxException("Expected " + name + " to be a boolean");
        return e.getAsBoolean();
    }
}
