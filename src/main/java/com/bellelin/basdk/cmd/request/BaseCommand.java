/*
 * Base for request commands: each constructor takes an order number from a shared counter and
 * passes it to setCmdOrder, and the params constructor then calls the subclass populate to set the
 * code, positional values and properties.
 */
package com.bellelin.basdk.cmd.request;

public abstract class BaseCommand extends com.bellelin.basdk.cmd.BaseCommand {

    /**
     * Static, so all request commands share one sequence; nextOrder is its only writer.
     */
    private static int counter = 0;

    private int order = 0;

    public BaseCommand() {
        setCmdOrder(nextOrder());
    }

    /**
     * Every subclass here uses this form, even with null, so populate always runs during
     * construction.
     */
    public BaseCommand(Object params) {
        setCmdOrder(nextOrder());
        // populate runs inside the superclass constructor, before a subclass's field initializers,
        // so subclass fields set in populate must have no initializer or they are reset
        // afterwards.
        populate(params);
    }

    /**
     * Returns counter and then adds one, so orders go 0, 1, 2 and so on; once counter reaches
     * Integer.MAX_VALUE it is reset first, so that call returns 0 and the value never overflows.
     */
    private static int nextOrder() {
        if (counter >= Integer.MAX_VALUE) {
            counter = 0;
        }

        return counter++;
    }

    public abstract void populate(Object params);

    @Override
    public byte[] toBytes() {
        return super.toBytes();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
