package com.apptimize;

public abstract class ActionBuilder<T extends ActionBuilder<T>> extends AbstractBuilder<T, ActionPayload> {
	public ActionBuilder(BuilderContext context) {
		super(context);
	}

	@Override
	public ActionPayload build() {
		return new ActionPayload(this);
	}
}
