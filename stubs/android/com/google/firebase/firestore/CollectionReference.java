// Stand-in for Cloud Firestore (com.google.firebase.firestore), not served by any registry.
// One in-memory collection: hands out references to its documents by id.
package com.google.firebase.firestore;

import java.util.Map;

public final class CollectionReference {

    private final Map<String, Object> documents;

    CollectionReference(Map<String, Object> documents) {
        this.documents = documents;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(documents, documentPath);
    }
}
