package com.apptimize;

import java.util.List;

// A node of the config tree.
public interface Element {
    List<Element> getAllChildren();

    boolean accept(ElementVisitor visitor);
}
