// Stand-in for the Fleksy SDK's ServicesClient (com.fleksy.predictive.sdk.services), which no
// registry serves: the client that LanguagesHelper hands to its ServicesEngine, holding the
// application context, which nothing of this stand-in reads.
package com.fleksy.predictive.sdk.services;

import android.content.Context;

public class ServicesClient {
    public ServicesClient(Context context) {
    }
}
