package com.apptimize;

public abstract class NamedBase implements ActivityCallback  {
    String name = NameResolver.nameOf(this);

    public String getName() {
        return name;
    }
}
