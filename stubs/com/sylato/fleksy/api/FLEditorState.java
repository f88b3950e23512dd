// Stand-in for the Fleksy SDK's FLEditorState (com.sylato.fleksy.api), which no registry serves: the type
// that FleksyAPI / FleksyListenerInterface name in their native signatures. The native engine that
// would fill it can't be had and no job calls those members, so it holds nothing.
package com.sylato.fleksy.api;

public class FLEditorState {
}
