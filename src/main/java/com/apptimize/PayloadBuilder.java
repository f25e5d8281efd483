package com.apptimize;

// Builds the engine's evaluation stats as a keyed message.
class PayloadBuilder extends KeyedBuilderBase<PayloadBuilder> {
    static PayloadBuilder create() {
        return new PayloadBuilder(BuilderContext.KEYED_PAYLOAD);
    }

    private PayloadBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    protected PayloadBuilder self() {
        return this;
    }
}
