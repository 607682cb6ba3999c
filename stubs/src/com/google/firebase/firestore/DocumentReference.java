/*
 * Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore): plain local
 * replacement, because Firestore is not served and cannot start here without Google services. It
 * only names a document kept by the stand-in FirebaseFirestore.
 */
package com.google.firebase.firestore;

public class DocumentReference {
    private final String id;

    DocumentReference(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
