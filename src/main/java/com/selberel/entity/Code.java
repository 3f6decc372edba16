package com.selberel.entity;

/**
 * A choice of a spinner: the id is sent to the server, the name is shown.
 */
public class Code {
    private Integer id;
    private String name;

    public Code(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
