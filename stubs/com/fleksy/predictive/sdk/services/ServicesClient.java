// Stand-in for the Fleksy SDK's ServicesClient (com.fleksy.predictive.sdk.services), which no
// registry serves: the client that LanguagesHelper hands to its ServicesEngine, holding the
// application context.
package com.fleksy.predictive.sdk.services;

import android.content.Context;

public class ServicesClient {
    private final Context context;

    public ServicesClient(Context context) {
        this.context = context;
    }
}
