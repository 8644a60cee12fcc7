/*
 * Carries one member operation, chosen from the four enum values, and exposes it read-only through
 * a getter.
 */
package com.ctrip.implus.kit.events;

public class MemberOperationEvent {

    public enum Operation {
        FINISH_CONV,
        INVITE,
        DELETE,
        TRANSFER
    }
    /**
     * Private with no setter, so it stays fixed after construction.
     */
    private Operation operation;

    public MemberOperationEvent(Operation operation) {
        this.operation = operation;
    }

    public Operation getOperation() {
        return operation;
    }
}
