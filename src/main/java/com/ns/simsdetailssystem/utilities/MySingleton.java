/*
 * Builds one shared instance on the first getInstance call, which runs MyVolley.init with the
 * application context, and then hands requests to MyVolley's queue; contexts passed to later calls
 * are ignored.
 */
package com.ns.simsdetailssystem.utilities;

import android.content.Context;

import com.android.volley.Request;

public class MySingleton {
    private static MySingleton mInstance;

    private MySingleton(Context context) {
        MyVolley.init(context.getApplicationContext());
    }

    public static synchronized MySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        MyVolley.getRequestQueue().add(request);
    }
}
