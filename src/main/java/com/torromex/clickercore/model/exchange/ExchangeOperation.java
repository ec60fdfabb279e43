/*
 * Immutable record of one buy or sell: the rate used, the People amount paid or received, and the
 * dollar amount; ExchangeState keeps these in its log and saves them as JSON.
 */
package com.torromex.clickercore.model.exchange;

import com.torromex.clickercore.model.People;

class ExchangeOperation {

    public final OperationType operationType;
    public final double currentCourse;
    public final People peopleAmount;
    public final People dollarAmount;

    public ExchangeOperation(OperationType operationType, double course, People peopleAmount, People dollarAmount) {
        this.operationType = operationType;
        this.currentCourse = course;
        this.peopleAmount = peopleAmount;
        this.dollarAmount = dollarAmount;
    }

    /**
     * Each stored code equals the constant's declaration position, which
     * ExchangeState.initWithCoder relies on when it maps a code back through values(); reordering
     * the constants or changing the codes would change decoded types.
     */
    public enum OperationType {

        OPERATION_TYPE_BUY(0),
        OPERATION_TYPE_SELL(1);

        private final int value;

        OperationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
