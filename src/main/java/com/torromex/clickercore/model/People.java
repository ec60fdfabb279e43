/*
 * Holds a count of people as a double and keeps it free of NaN: the constructors and
 * setValue(double) replace NaN with zero. Arithmetic never changes the receiver. multiply and sum
 * return a new People built from the raw double result, so a NaN result such as 0 times infinity
 * also becomes zero, while infinities are kept.
 */
package com.torromex.clickercore.model;

import com.torromex.clickercore.Common;

@SuppressWarnings("unused")
public class People
{
    private final static String CDR_VALUE = "people_value";

    /*
     * Count of people as double
     */
    private double value;

    public People()
    {
        this.value = 0;
    }

    /**
     * A null source leaves the value at the zero set by this().
     */
    public People(People people)
    {
        this();

        if (people != null)
        {
            this.value = people.value;

            if (Double.isNaN(this.getValue()))
                setValue(new People(0));
        }
    }

    public People(double doubleValue)
    {
        this.value = doubleValue;

        if (Double.isNaN(this.getValue()))
            setValue(0);
    }

    public double getValue()
    {
        return this.value;
    }


    /**
     * Copies the other object's value directly, with no NaN check, so a non-null argument is
     * required.
     */
    public void setValue(People value)
    {
        this.value = value.value;
    }

    public void setValue(double value)
    {
        this.value = value;

        if (Double.isNaN(this.getValue()))
            setValue(new People(0.0));
    }


    public People multiply(People peopleToMultiply)
    {
        double result = this.value * peopleToMultiply.value;
        return new People(result);
    }

    public People multiply(int peopleToMultiply)
    {
        double result = this.value * peopleToMultiply;
        return new People(result);
    }

    public People multiply(long peopleToMultiply)
    {
        double result = this.value * peopleToMultiply;
        return new People(result);
    }

    public People multiply(double peopleToMultiply)
    {
        double result = this.value * peopleToMultiply;
        return new People(result);
    }


    public People sum(People peopleToAdd)
    {
        double result = this.value + peopleToAdd.value;
        return new People(result);
    }

    public People sum(int addToAcc)
    {
        double result = this.value + addToAcc;
        return new People(result);
    }

    public People sum(double addToAcc)
    {
        double result = this.value + addToAcc;
        return new People(result);
    }

    public String toParsedString()
    {
        Common.PeopleStructure tempPeopleStructure = Common.parsePeople(this, false);
        // A positive multiplier from Common.parsePeople gives the form "[multiplier] value";
        // otherwise only the value is printed.
        return (tempPeopleStructure.getMultiplier() > 0)
                ? String.format("[%d] %d", tempPeopleStructure.getMultiplier(), tempPeopleStructure.getValue())
                : String.format("%d", tempPeopleStructure.getValue());
    }
}
