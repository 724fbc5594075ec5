/*
 * Pairs an access controller with a tag reader in two final fields that only the constructor sets.
 */
package com.galvotix.access.sdk;

/**
 * Holds the controller and reader the cradle LED belongs to.
 */
public class LedController {

    public final AccessController accessController;
    public final TagReader tagReader;

    public LedController(AccessController accessController, TagReader tagReader) {
        this.accessController = accessController;
        this.tagReader = tagReader;
    }
}
