/*
 * Visitor adapter that sends every typed visit overload to the single abstract visit(Element) and
 * always reports true, so a subclass handles all element kinds in one method.
 */
package com.apptimize;

public abstract class EventHandlerBase implements ElementVisitor {
	public static boolean enabled;

	public abstract void visit(Element element);

	@Override
	public boolean visit(TrackEvent trackEvent) {
		// The cast to Element selects the abstract overload; without it the call would resolve
		// back to this same method and recurse endlessly.
		visit((Element)trackEvent);
		return true;
	}

	@Override
	public boolean visit(ExperimentGroup experimentGroup) {
		visit((Element)experimentGroup);
		return true;
	}

	@Override
	public boolean visit(ConfigElement configElement) {
		visit((Element)configElement);
		return true;
	}

	@Override
	public boolean visit(FeatureFlag featureFlag) {
		visit((Element)featureFlag);
		return true;
	}

	@Override
	public boolean visit(ActionRecord actionRecord) {
		visit((Element)actionRecord);
		return true;
	}

	@Override
	public boolean visit(VariantDecoder variantDecoder) {
		visit((Element)variantDecoder);
		return true;
	}

	@Override
	public boolean visit(StyleRule styleRule) {
		visit((Element)styleRule);
		return true;
	}

	@Override
	public boolean visit(Rule rule) {
		visit((Element)rule);
		return true;
	}
}
