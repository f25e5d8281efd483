/*
 * Gathers styles into the caller's list while visiting: groups append their own styles, rules add
 * their variant value, and every visit returns true.
 */
package com.apptimize;

import java.util.List;

class StyleCollector extends StyleVisitor
{
    final List styles;
    final TrackEvent trackEvent;

    StyleCollector(TrackEvent trackEvent, List styles)
    {
        this.trackEvent = trackEvent;
        this.styles = styles;
    }

    @Override
    public boolean visitGroup(EventBase group)
    {
        group.appendStyles(styles);
        return true;
    }

    @Override
    public boolean visitRule(StyleRule item)
    {
        styles.add(item.getVariantValue());
        return true;
    }

}
