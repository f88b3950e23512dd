// Stand-in for the Fleksy SDK's DataCaptureEventPayload (com.sylato.fleksy.api.shared), which no
// registry serves: the type that FleksyListenerInterface.onDataCaptureEventOccurred names. Only the
// native engine would create one, so it holds nothing.
package com.sylato.fleksy.api.shared;

public class DataCaptureEventPayload {
}
