/*
 * Caches asset typefaces in a static map keyed by path, for the life of the process.
 */
package support;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each asset font once per process.
 */
public class TypefaceCache {

	private static final Map<String, Typeface> cache = new HashMap<>();

	/**
	 * Synchronized, so concurrent callers asking for the same path load it only once; the key is
	 * the exact path string, so two spellings of one file are loaded twice.
	 */
	public static synchronized Typeface get(Context context, String path) {
		Typeface typeface = cache.get(path);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), path);
			cache.put(path, typeface);
		}
		return typeface;
	}

}
