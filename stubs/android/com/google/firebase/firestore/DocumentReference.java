// Stand-in for Cloud Firestore (com.google.firebase.firestore), not served by any registry.
// One document id in an in-memory collection: set stores the object under it, replacing any
// earlier one; get returns what is stored (null if nothing), for tests to read it back.
package com.google.firebase.firestore;

import java.util.Map;

public final class DocumentReference {

    private final Map<String, Object> documents;
    private final String id;

    DocumentReference(Map<String, Object> documents, String id) {
        this.documents = documents;
        this.id = id;
    }

    public void set(Object data) {
        documents.put(id, data);
    }

    public Object get() {
        return documents.get(id);
    }
}
