/*
 * Stand-in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore): plain local
 * replacement, because Firestore is not served and cannot start here without Google services. It
 * keeps the documents added to each collection in memory (public field, stand-in only).
 */
package com.google.firebase.firestore;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Collection path → (document id → the object given to add, as given), in order. */
    public final Map<String, Map<String, Object>> collections = Collections.synchronizedMap(new LinkedHashMap<>());

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        synchronized (collections) {
            Map<String, Object> documents = collections.get(collectionPath);
            if (documents == null) {
                documents = Collections.synchronizedMap(new LinkedHashMap<>());
                collections.put(collectionPath, documents);
            }
            return new CollectionReference(documents);
        }
    }
}
