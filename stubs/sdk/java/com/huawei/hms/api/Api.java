// Stand-in for Huawei HMS (com.huawei.hms.api): an API a client connects to.
package com.huawei.hms.api;

public class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
