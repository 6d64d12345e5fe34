package app.visitor;

import app.flow.ColorFlow;

import app.flow.Visitor;

public abstract class AbstractVisitable extends ColorFlow implements Visitor {

    public AbstractVisitable() {}

    public abstract Object createValue();

    /**
     * The subclass visit runs first, then the visitor receives the result of createValue.
     */
    @Override
    public void accept(Visitor visitor) {
        visit(visitor);
        visitor.onValue(createValue());
    }

    public abstract void visit(Visitor visitor);

    public AbstractVisitable(int flags) {}
}
