package com.britetro.mydreamtv.model;

/** A named panel entry of the server list. */
public class Server {

    private final String name;

    public Server(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
