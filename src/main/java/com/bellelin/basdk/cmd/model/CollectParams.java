package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class CollectParams {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
