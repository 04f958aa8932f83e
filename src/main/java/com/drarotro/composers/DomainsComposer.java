package com.drarotro.composers;

import com.drarotro.models.DomainModel;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory domains by name (nothing in the app fills it yet); emptied when the server or the
 * user changes.
 */
public class DomainsComposer {

    private static DomainsComposer instance;

    private final Map<String, DomainModel> domainsComposed = new HashMap<>();

    private DomainsComposer() {
    }

    public static DomainsComposer getInstance() {
        // Made on first use; the map then lasts as long as the process.
        if (instance == null) {
            instance = new DomainsComposer();
        }
        return instance;
    }

    public void clearAll() {
        domainsComposed.clear();
    }
}
