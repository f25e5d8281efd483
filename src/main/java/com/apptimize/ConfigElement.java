/*
 * An immutable group of child elements, handed to visitors through accept.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// A plain group of config nodes.
public class ConfigElement implements Element {
    private final List<Element> children;

    public ConfigElement(List<? extends Element> children) {
        // The list is copied before it is wrapped, so later changes to the caller's list do not
        // show here.
        this.children = Collections.unmodifiableList(new ArrayList<Element>(children));
    }

    @Override
    public List<Element> getAllChildren() {
        return children;
    }

    @Override
    public boolean accept(ElementVisitor visitor) {
        return visitor.visit(this);
    }
}
