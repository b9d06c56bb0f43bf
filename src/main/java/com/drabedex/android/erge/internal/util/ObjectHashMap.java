package com.drabedex.android.erge.internal.util;

import java.util.HashMap;

/**
 * The text parameters of an API request.
 */
public class ObjectHashMap extends HashMap<String, String> {
}
