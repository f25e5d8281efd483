package com.apptimize;

// Visits config nodes by kind; false stops a search.
public interface ElementVisitor {
    boolean visit(TrackEvent trackEvent);

    boolean visit(ExperimentGroup experimentGroup);

    boolean visit(ConfigElement configElement);

    boolean visit(FeatureFlag featureFlag);

    boolean visit(ActionRecord actionRecord);

    boolean visit(VariantDecoder variantDecoder);

    boolean visit(StyleRule styleRule);

    boolean visit(Rule rule);
}
