/*
 * Holds the Gson that RetrofitClient creates on first use; it is null until then.
 */
package com.obdeto.esports.network;

import com.google.gson.Gson;

public final class GsonHolder {

    /**
     * 默认gson
     */
    static Gson gson;
}
