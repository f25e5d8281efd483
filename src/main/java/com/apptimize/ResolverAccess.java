package com.apptimize;

// Access tag for AttributeCondition's constructor.
final class ResolverAccess {
    private ResolverAccess() {
    }
}
