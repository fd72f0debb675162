/*
 * Turns org.json objects into plain maps and reflectively filled beans. fromJson walks each class
 * up to Object, sets each instance field found in the JSON and uses convert to coerce values,
 * recursing for nested objects and bean lists.
 */
package com.galravex.lib.network.utils

import com.urlhttp.annotation.JsonKey
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType

object JsonUtils {

    /** A JSON object text as a map of its top-level values; an invalid text gives an empty map. */
    fun getMap(json: String): HashMap<String, Any> {
        // Values keep their org.json types, including nested JSONObject, JSONArray and
        // JSONObject.NULL.
        val map = HashMap<String, Any>()
        try {
            val obj = JSONObject(json)
            obj.keys().forEach { map[it] = obj.get(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return map
    }

    /** Fills a new bean (no-arg constructor) from a JSON object: each field by its name or its [JsonKey]. */
    fun <T> fromJson(json: JSONObject, cls: Class<T>): T {
        // The constructor is made accessible, so a private one works; a class without a no-arg
        // constructor throws.
        val bean = cls.getDeclaredConstructor().also { it.isAccessible = true }.newInstance()
        var c: Class<*>? = cls
        while (c != null && c != Any::class.java) {
            for (f in c.declaredFields) {
                if (Modifier.isStatic(f.modifiers) || f.isSynthetic) continue
                val key = f.getAnnotation(JsonKey::class.java)?.value ?: f.name
                val v = json.opt(key)
                // Absent keys and JSON null leave the field at the value the constructor gave it.
                if (v == null || v == JSONObject.NULL) continue
                f.isAccessible = true
                // For a generic field only the first type argument is passed on, used as the list
                // item class.
                f.set(bean, convert(v, f.type, (f.genericType as? ParameterizedType)?.actualTypeArguments?.get(0)))
            }
            c = c.superclass
        }
        return bean
    }

    private fun convert(v: Any, type: Class<*>, item: java.lang.reflect.Type?): Any? = when (type) {
        String::class.java -> v.toString()
        // Numbers are truncated and numeric strings parsed: 3.9 gives 3, "12" gives 12, and "abc"
        // gives 0.
        Int::class.javaPrimitiveType, Integer::class.java -> (v as? Number)?.toInt() ?: v.toString().toIntOrNull() ?: 0
        Long::class.javaPrimitiveType, java.lang.Long::class.java -> (v as? Number)?.toLong() ?: v.toString().toLongOrNull() ?: 0L
        Double::class.javaPrimitiveType, java.lang.Double::class.java -> (v as? Number)?.toDouble() ?: v.toString().toDoubleOrNull() ?: 0.0
        Float::class.javaPrimitiveType, java.lang.Float::class.java -> (v as? Number)?.toFloat() ?: v.toString().toFloatOrNull() ?: 0f
        // True for true, "true" or "1"; the number 1.0 reads as "1.0" and gives false.
        Boolean::class.javaPrimitiveType, java.lang.Boolean::class.java -> v == true || v.toString() == "true" || v.toString() == "1"
        else -> when {
            v is JSONArray && List::class.java.isAssignableFrom(type) -> (0 until v.length()).map {
                val e = v.get(it)
                // Objects become beans only with a concrete item class; everything else, numbers
                // included, becomes its text, so [1, 2] gives ["1", "2"].
                if (e is JSONObject && item is Class<*> && item != Any::class.java) fromJson(e, item) else e.toString()
            }
            // A field typed Any skips this branch and receives the JSONObject itself.
            v is JSONObject && type != Any::class.java -> fromJson(v, type)
            else -> v
        }
    }
}
